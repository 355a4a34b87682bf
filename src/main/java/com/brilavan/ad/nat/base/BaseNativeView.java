package com.brilavan.ad.nat.base;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdContainer;
import com.brilavan.ad.common.AdManager;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.NativeAdView;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.binder.NativeViewBuilder;
import com.brilavan.core.common.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of one native ad. Subclasses build their layout in createView, size it in
 * setShowLayoutParams and place the ad's media or image; showAd joins them and hands the view to
 * the container, and closeAd takes it away again.
 */
public abstract class BaseNativeView extends FrameLayout {

    protected AdConfig adParam;
    protected NativeAd nativeAdData;
    protected NativeViewBuilder builder;
    protected List<View> mClickViewlist = new ArrayList<>();
    protected Animator animator;
    protected Bitmap iconBitmap;
    protected boolean adResourcesReady;

    public BaseNativeView(Context context, NativeAd nativeAd) {
        super(context);
        this.nativeAdData = nativeAd;
        this.adParam = nativeAd.getConfig();
        createView();
    }

    protected abstract String adType();

    protected abstract void createView();

    protected abstract void setImageViewParams(Bitmap bitmap);

    protected abstract void setMediaViewParams(View mediaView);

    /** Sizes the view for showing; false refuses the show. */
    protected abstract boolean setShowLayoutParams();

    public void showAd(AdContainer container) {
        // A view that already has a parent cannot be added again.
        if (getParent() != null) {
            adParam.reportError("-10", "Please check that the view has a parent view", "", "");
            return;
        }
        if (!setShowLayoutParams()) {
            return;
        }
        setAdResources(container);
        addAdView(container);
    }

    /**
     * Places the ad's media view, or loads its image; once the image is in, the view is added
     * to the container.
     */
    protected void setAdResources(final AdContainer container) {
        View mediaView = nativeAdData.getMediaView();
        if (mediaView != null) {
            if (mediaView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            setMediaViewParams(mediaView);
            adResourcesReady = true;
            return;
        }
        String url = getImageUrl();
        if (TextUtils.isEmpty(url)) {
            adResourcesReady = true;
            return;
        }
        adResourcesReady = false;
        loadImage(url, new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoadFailed(String url, String error) {
                if (adParam != null) {
                    adParam.reportError("-11", "image load failed", url, error);
                }
            }

            @Override
            public void onLoadSuccess(String url, Bitmap bitmap) {
                if (adParam == null) {
                    return;
                }
                setImageViewParams(bitmap);
                adResourcesReady = true;
                addAdView(container);
            }
        });
    }

    /** Adds the view once its resources are ready, after registering it with the ad. */
    protected void addAdView(AdContainer container) {
        if (!adResourcesReady || adParam == null) {
            return;
        }
        if (builder != null) {
            registerView(builder.build());
        }
        addAdView(container, adType());
    }

    protected void addAdView(AdContainer container, String adType) {
        AdManager.getInstance().putAdView(adParam, this);
        container.addAdView(this, adType);
    }

    /** Tells the ad's network that the ad is shown, with the views that take its clicks. */
    protected void registerView(NativeAdView nativeAdView) {
        NativeData.NativeShowListener showListener = nativeAdData.getShowListener();
        if (showListener != null) {
            ViewGroup.LayoutParams params = getLayoutParams();
            showListener.onShow(nativeAdView, mClickViewlist,
                    params instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) params : null);
        }
        NativeData.Listener listener = nativeAdData.getListener();
        if (listener != null) {
            listener.onShow(getLayoutParams() == null ? 0 : getLayoutParams().width);
        }
    }

    /** Reached when the ad reports a click on this view. */
    public void onClick() {
    }

    public void closeAd() {
        closeAd(1);
    }

    public void closeAd(int state) {
        if (adParam == null) {
            return;
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        AdManager.getInstance().removeAdView(adParam.getId());
        AdConfig config = adParam;
        adParam = null;
        config.notifyClosed();
    }

    /** Shows the ad network's logo, when the ad has one. */
    protected void setGGLogo(LinearLayout logoView) {
        if (logoView == null || nativeAdData.getAdLogo() == null) {
            return;
        }
        logoView.removeAllViews();
        ImageView logo = new ImageView(getContext());
        logo.setImageBitmap(nativeAdData.getAdLogo());
        logoView.addView(logo);
    }

    protected ImageView createBGImageView(Context context, Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    protected String getImageUrl() {
        return nativeAdData.getImageUrl();
    }

    protected void loadImage(String url, ImageLoader.ImageLoadListener listener) {
        ImageLoader.getInstance().loadImage(getContext(), url, listener);
    }

    /** The delay, in milliseconds, before the close button shows ("xDelay"; 0 shows it at once). */
    protected int getXDelay(AdConfig config) {
        try {
            return Integer.parseInt(config.getValue("xDelay"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Shows the ad's download state on its call-to-action button. */
    protected void setDownloadListener(final TextView button) {
        nativeAdData.setListener(new NativeData.Listener() {
            @Override
            public void onShow(int width) {
            }

            @Override
            public void onError(int errorcode, String msg) {
                button.setText(nativeAdData.getButtonText());
            }

            @Override
            public void onClickOpen() {
                button.setText("点击打开");
            }

            @Override
            public void onClickInstall() {
                button.setText("点击安装");
            }
        });
    }
}
