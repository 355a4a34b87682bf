// Stand-in for the Baidu ad SDK's NativeResponse (a feed ad): holds the creative and ECPM level its
// caller made it with, keeps the bidding results it is told, and reports exposure and clicks of
// the views registered for interaction.
package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeResponse {

    public interface AdShakeViewListener {
        void onDismiss();
    }

    public interface AdInteractionListener {
        void onADExposureFailed(int code);

        void onAdClick();

        void onADExposed();

        void onADStatusChanged();

        void onAdUnionClick();
    }

    private final String title;
    private final String desc;
    private final String iconUrl;
    private final String ecpmLevel;
    private String imageUrl;
    private List<String> multiPicUrls;
    private String videoUrl;
    private View shakeView;
    private boolean needDownloadApp;
    private String biddingSuccess;
    private String biddingFail;

    public NativeResponse(String title, String desc, String iconUrl, String ecpmLevel) {
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.ecpmLevel = ecpmLevel;
    }

    public NativeResponse setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public NativeResponse setMultiPicUrls(List<String> multiPicUrls) {
        this.multiPicUrls = multiPicUrls;
        return this;
    }

    public NativeResponse setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        return this;
    }

    /** The view renderShakeView gives; a response made without one gives none. */
    public NativeResponse setShakeView(View shakeView) {
        this.shakeView = shakeView;
        return this;
    }

    public NativeResponse setNeedDownloadApp(boolean needDownloadApp) {
        this.needDownloadApp = needDownloadApp;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getECPMLevel() {
        return ecpmLevel;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getMultiPicUrls() {
        return multiPicUrls;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isNeedDownloadApp() {
        return needDownloadApp;
    }

    public View renderShakeView(int width, int height, AdShakeViewListener listener) {
        return shakeView;
    }

    public void biddingSuccess(String price) {
        biddingSuccess = price;
    }

    public void biddingFail(String reason) {
        biddingFail = reason;
    }

    /** What biddingSuccess was given, or null. */
    public String getBiddingSuccess() {
        return biddingSuccess;
    }

    /** What biddingFail was given, or null. */
    public String getBiddingFail() {
        return biddingFail;
    }

    /**
     * A click on any click or creative view reports a click; the container's first time on screen
     * reports the exposure.
     */
    public void registerViewForInteraction(View container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        List<View> views = new ArrayList<>();
        if (clickViews != null) {
            views.addAll(clickViews);
        }
        if (creativeViews != null) {
            views.addAll(creativeViews);
        }
        for (View view : views) {
            view.setOnClickListener(v -> listener.onAdClick());
        }
        if (container == null) {
            return;
        }
        if (container.isAttachedToWindow()) {
            listener.onADExposed();
            return;
        }
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                listener.onADExposed();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
