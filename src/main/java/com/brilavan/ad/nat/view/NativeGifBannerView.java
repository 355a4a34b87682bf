/*
 * Shows a banner ad inflated from native_gif_banner, with a GIF border loaded through Glide, a
 * media container and a close button that calls closeAd. setShowLayoutParams chooses the banner
 * height from the ad style and makes the width six times that height. It also widens the shared
 * "banner" container from AdManager when the container is narrower. The container's old width is
 * kept in parentWidth, and closeAd puts it back before running the base close.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.appcleaner.applock.msg_style.R;
import com.bumptech.glide.Glide;
import com.brilavan.ad.common.AdManager;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.nat.binder.NativeViewBinder;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.display.DensityUtils;

public class NativeGifBannerView extends BaseNativeView {
    private static final String TAG = "NativeGifBannerView";

    private View bannerLayout;
    private RatioFrameLayout mMediaViewContainer;// 大图或视频的容器
    private ImageView closeView;
    private ImageView gifBorderView;
    /**
     * Container width to restore on close; null means the container was not changed.
     */
    private Integer parentWidth;

    public NativeGifBannerView(@NonNull Context context, NativeAd nativeAdData) {
        super(context, nativeAdData);
    }

    @Override
    protected String adType() {
        return "banner";
    }

    @Override
    public void closeAd() {
        // parentWidth is set only when setShowLayoutParams widened the container, and may be
        // MATCH_PARENT or WRAP_CONTENT. Otherwise it stays null and the width is left untouched.
        ViewGroup viewGroup = AdManager.getInstance().getAdContainer("banner");
        if (viewGroup != null && parentWidth != null) {
            ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
            layoutParams.width = parentWidth;
            viewGroup.setLayoutParams(layoutParams);
            // Cleared so a later close does not restore a second time.
            parentWidth = null;
        }
        super.closeAd();
    }

    @Override
    protected void createView() {
        bannerLayout = LayoutInflater.from(getContext()).inflate(R.layout.native_gif_banner, null);
        addView(bannerLayout);

        mMediaViewContainer = bannerLayout.findViewById(R.id.fl_mediaViewContainer);
        closeView = bannerLayout.findViewById(R.id.close_view);
        LinearLayout logoView = bannerLayout.findViewById(R.id.logo_view);
        gifBorderView = bannerLayout.findViewById(R.id.banner_bg);

        NativeViewBinder nativeViewBinder = new NativeViewBinder(bannerLayout);
        nativeViewBinder.setMediaViewId(R.id.fl_mediaViewContainer);
        nativeViewBinder.setLogoViewId(R.id.logo_view);
        builder = nativeViewBinder;

        mMediaViewContainer.setRatio(1.6f);
        mMediaViewContainer.setScreenOrientation(0);
        Glide.with(getContext()).load(R.drawable.native_msg_gif_bg).into(gifBorderView);

        setGGLogo(logoView);

        // The whole banner and the media area are clickable; closeView is not in this list, so
        // taps on it go only to its own listener.
        mClickViewlist.add(bannerLayout);
        mClickViewlist.add(mMediaViewContainer);

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView img_big = new ImageView(getContext());
        img_big.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img_big.setImageBitmap(bitmap);// 设置大图

        // The image fills the container's height and takes its own width, unlike media views,
        // which fill both directions.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mMediaViewContainer.addView(img_big, layoutParams);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.mMediaViewContainer.addView(mediaView, layoutParams);
    }

    @Override
    protected boolean setShowLayoutParams() {
        // Styles 7 and 8 pick a taller banner and set the close button to a quarter or a fifth of
        // that height; any other style keeps the 50 dp default and leaves the close button as
        // inflated.
        int style=adParam.getStyle();
    	int bannerHeight = DensityUtils.dp2px(getContext(), 50.0f);  
    	switch(style){
    	case 7://小
    		bannerHeight = DensityUtils.dp2px(getContext(), 80.0f);
    		closeView.getLayoutParams().height=bannerHeight/4;
    		closeView.setLayoutParams(closeView.getLayoutParams());
    		break;
    	case 8://大
    		bannerHeight = DensityUtils.dp2px(getContext(), 100.0f);
    		closeView.getLayoutParams().height=bannerHeight/5;
    		closeView.setLayoutParams(closeView.getLayoutParams());
    		break;
    	}
        // Example: if dp2px returns 160 for style 7, the close button gets height 40 and the
        // banner becomes 960 by 160.
        int bannerWidth = bannerHeight * 6;

        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
        bannerParams.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(bannerParams);

        // The border image is sized to the banner so the GIF frame covers the whole ad.
        ViewGroup.LayoutParams borderParams = gifBorderView.getLayoutParams();
        borderParams.width = bannerWidth;
        borderParams.height = bannerHeight;
        gifBorderView.setLayoutParams(borderParams);


        ViewGroup parentView = AdManager.getInstance().getAdContainer("banner");
        if (parentView != null) {
            ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
            int parent_width = layoutParams.width;
            // MATCH_PARENT and WRAP_CONTENT are negative constants, so a container using either
            // always gets a fixed bannerWidth here. The old value is saved for closeAd.
            if (bannerWidth > parent_width) {
                parentWidth = parent_width;
                layoutParams.width = bannerWidth;
                parentView.setLayoutParams(layoutParams);
            }
        }

        // Always true; the only branch is whether the container needed widening.
        return true;
    }
}
