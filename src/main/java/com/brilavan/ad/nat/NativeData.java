package com.brilavan.ad.nat;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * The creative of a native ad, and the listeners through which its network hears of it being shown.
 */
public class NativeData {

    /** Told by the view when the ad is shown, with its view and the views that take clicks. */
    public interface NativeShowListener {
        void onShow(NativeAdView nativeAdView, List<View> clickViews, FrameLayout.LayoutParams params);
    }

    /** Told of the ad's show width and of its download state. */
    public interface Listener {
        void onShow(int width);

        void onError(int errorcode, String msg);

        void onClickOpen();

        void onClickInstall();
    }

    private String title;
    private String desc;
    private String iconUrl;
    private String buttonText;
    private String renderType;
    private List<String> imageList;
    private Bitmap adLogo;
    private Bitmap imageBitmap;
    private View mediaView;
    private NativeShowListener showListener;
    private Listener listener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getRenderType() {
        return renderType;
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    /** The first image of the list, or null when there is none. */
    public String getImageUrl() {
        return imageList == null || imageList.isEmpty() ? null : imageList.get(0);
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public void setAdLogo(Bitmap adLogo) {
        this.adLogo = adLogo;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public View getMediaView() {
        return mediaView;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public NativeShowListener getShowListener() {
        return showListener;
    }

    public void setShowListener(NativeShowListener showListener) {
        this.showListener = showListener;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
