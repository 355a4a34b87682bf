/*
 * Builds a native interstitial ("plaque") ad view as a dialog over a dimmed backdrop, with layout,
 * sizing and close-button behaviour all chosen by the ad config's subStyle. createView inflates
 * the layout for the subStyle, looks up its title, description, button, media and close views,
 * fills in text with fixed fallbacks, registers the clickable views and the NativeViewBuilder ids,
 * adds the dialog to this view, shows the close layout after a delay, and starts an animation.
 * setImageViewParams or setMediaViewParams then fill mediaLayout with a bitmap or a media view, a
 * background with a blur layer, and the logo. Both read fields that createView sets (mediaLayout,
 * logoView, substyle, screenOrientation), so they only work after it. In landscape, a pre-draw
 * listener resizes the media and dialog widths. addAdView shows the close layout again and
 * restarts the animation.
 */
package com.brilavan.ad.nat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdContainer;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.nat.binder.NativeViewBuilder;
import com.brilavan.ad.widget.DYButtonView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.image.ImageLoader;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.StatusBarUtils;

import java.util.List;

/**
 * 原生插屏广告视图
 */
public class NativePlaqueView extends BaseNativeView {
    private static final String TAG = "NewNativePlaqueView";

    /*标题*/
    private TextView titleView;
    /*描述*/
    private TextView descView;
    /**
     * Call-to-action text. When the layout has no dialog_btn, this is the inner TextView of a
     * DYButtonView, given the dialog_btn id so the builder id still matches.
     */
    private TextView buttonView;
    /*广告logo*/
    private LinearLayout logoView;

    /*关闭图标*/
    private View closeView;
    /**
     * Parent of the close view. setCloseViewLayout makes it INVISIBLE, and it becomes VISIBLE only
     * after the x delay in createView or addAdView.
     */
    private FrameLayout closeLayout;
    /**
     * Holds the ad image or media view, its background and blur layers, and the logo. Its ratio is
     * rewritten by setImageViewParams, setMediaBG, setMediaViewParams and the landscape pre-draw
     * listener.
     */
    private RatioFrameLayout mediaLayout;
    /*广告主布局*/
    private View dialogView;
    /**
     * Main ad body inside dialogView. It is clickable, and in landscape its width is recomputed
     * from the media width.
     */
    private View dialogLayout;
    /**
     * Vertical offset in px parsed from the "y" config value. It stays 0 when the value is empty.
     */
    private int layoutY = 0;
    /**
     * Display width and height in px, filled by setScreenOrientation. screenH is the starting
     * translationY of the style 15 slide-in.
     */
    private int screenW;
    private int screenH;
    /**
     * Layout resource inflated for the current substyle.
     */
    private int viewId;
    /**
     * subStyle after normalisation, so any unknown value reads as 3 here.
     */
    private int substyle;
    /**
     * Optional hook consulted when the close view is tapped. When it is null, the plain closeAd()
     * is used.
     */
    private ChildViewCloseListener childViewCloseListener;

    /*屏幕方向  0横屏 1竖屏*/
    private int screenOrientation;
    /**
     * Counts pre-draw passes of the landscape listener. It is reset to 0 each time
     * setScreenOrientation installs a listener.
     */
    private int preDrawListenerTimes = 0;


    public interface ChildViewCloseListener {

        /**
         * Returning 1 makes the close tap call closeAd(0). Any other value calls closeAd().
         */
        int shouldCloseAd(AdConfig adParam);
    }

    public NativePlaqueView(@NonNull Context context, @NonNull NativeAd nativeAd) {
        super(context, nativeAd);

    }

    @Override
    protected String adType() {
        return "plaque";
    }


    /**
     * Maps subStyle to a layout. Several subStyles share one layout and differ only in later code,
     * such as close-button size or title visibility. Unknown values fall back to style 3, and this
     * is written back to adParam as value "subStyle" so later reads also see 3.
     */
    private void initViewBySubtype() {
        substyle = adParam.getSubStyle();
        switch (substyle) {
            case 1:
                viewId = R.layout.native_plaque_dialog1;
                break;
            case 2:
                viewId = R.layout.native_plaque_dialog2;
                break;
            case 3:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                viewId = R.layout.native_plaque_dialog3;
                break;
            case 4:
                viewId = R.layout.native_plaque_dialog4;
                break;
            case 5:
                viewId = R.layout.native_plaque_dialog5;
                break;
            case 6:
                viewId = R.layout.native_plaque_dialog6;
                break;
            case 7:
                viewId = R.layout.native_plaque_dialog7;
                break;
            case 8:
                viewId = R.layout.native_plaque_dialog8;
                break;
            case 9:
            case 10:
                viewId = R.layout.native_plaque_dialog910;
                break;
            case 11:
            case 12:
            case 24:
            case 25:
            case 26:
                viewId = R.layout.native_plaque_dialog1112;
                break;
            case 13:
            case 14:
                viewId = R.layout.native_plaque_dialog1314;
                break;
            case 15:
                viewId = R.layout.native_plaque_dialog15;
                break;

            default:
                adParam.setValue("subStyle", "3");
                substyle = 3;
                viewId = R.layout.native_plaque_dialog3;
                break;
        }
        // Inflated with no parent, so the root's XML layout params are ignored. The size and
        // margins used are the ones createView passes to addView.
        dialogView = LayoutInflater.from(getContext()).inflate(viewId, null);
        // Only position types other than the two video-plaque ones get the half-transparent black
        // backdrop. The position type is dereferenced, so it must not be null.
        if (!adParam.getPositionType().equalsIgnoreCase("rewardvideo_plaque") &&
                !adParam.getPositionType().equalsIgnoreCase("plaquevideo_plaque")) {
            setBackgroundColor(Color.parseColor("#80000000"));
        }
    }


    @Override
    protected void setImageViewParams(final Bitmap bitmap) {
        // Puts the loaded image in mediaLayout. Children are added in this order: background and
        // blur (from setMediaBG), then the image, then the logo. That order makes the logo draw on
        // top and the image above its blurred backdrop.
        ImageView imgBig = new ImageView(getContext());
        imgBig.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgBig.setImageBitmap(bitmap);
        imgBig.setId(R.id.img_big);
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        // 图片宽高
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageParams.gravity = Gravity.CENTER;
        // Only square images under 150 px keep their own pixel size, centred, instead of
        // stretching. For example, 100x100 stays 100x100, while 100x80 still fills the container.
        if (imageWidth == imageHeight) {
            if (imageWidth < 150.0f || imageHeight < 150.0f) {
                imageParams.width = imageWidth;
                imageParams.height = imageHeight;
            }
        }
        // Styles 9 to 17 keep the ratio set by their layout, and only style 15 gets padding and a
        // framed background. Other styles take the image's own ratio. For example, 1200x628 gives
        // about 1.91, and a width of 0 gives 0, which falls back to 1.6.
        if (substyle >= 9 && substyle <= 17) {
            if (substyle == 15) {
                int verticalPadding = DensityUtils.dp2px(getContext(), 4);
                int horizontalPadding = DensityUtils.dp2px(getContext(), 2);
                imgBig.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                imgBig.setBackgroundResource(R.drawable.plaque_media_bg15);
            }
        } else {
            float ratio = (float) imageWidth / imageHeight;
            if (ratio == 0) {
                ratio = 1.6f;
                mediaLayout.setRatio(ratio);
            } else {
                mediaLayout.setRatio(ratio);
            }
        }
        Logger.d(TAG, "substyle=" + substyle + " -- Ratio=" + mediaLayout.getRatio());
        /*15样式不需要处理背景*/
        if (substyle != 15) {
            // Because the ratio was set just above, setMediaBG may override it. In portrait, a
            // bitmap narrower than about 1.67:1 forces the ratio to 1.6666666.
            Bitmap bgBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            nativeAdData.setImageBitmap(bgBitmap);
            setMediaBG(mediaLayout, bgBitmap);
        }
        mediaLayout.addView(imgBig, imageParams);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaLayout.addView(logoView, logoParams);
        setGGLogo(logoView);
    }


    private void setMediaBG(final RatioFrameLayout mediaContainer, Bitmap fillBitmap) {
        // Picks the backdrop that fills the empty area around the media. In portrait, styles 9 to
        // 17 always get the bitmap plus a blur layer. A bitmap at least 1.6666666 wide and at
        // least 150 px on both sides gets nothing. Any other bitmap forces that ratio and gets a
        // center-cropped fill with blur. For example, 1280x720 (1.78) gets no fill, and 600x600
        // (1.0) gets ratio 1.67 with a cropped fill. In landscape, a fill with blur is always
        // added.
        if (fillBitmap != null) {
            float fw = fillBitmap.getWidth();
            float fh = fillBitmap.getHeight();
            if (screenOrientation == 1) {
                if (substyle >= 9 && substyle <= 17) {
                    mediaContainer.addView(createBGImageView(getContext(), fillBitmap),
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    ImageView blurImageView = new ImageView(getContext());
                    blurImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    blurImageView.setImageResource(R.drawable.blur);
                    mediaContainer.addView(blurImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                } else if (fw / fh >= 1.6666666f && fw >= 150.0f && fh >= 150.0f) {
                    // 足够宽的大图不需要填充背景
                } else {
                    Logger.d(TAG, "screenOrientation is SCREEN_ORIENTATION_PORTRAIT, ratio=" + 1.6666666f);
                    mediaContainer.setRatio(1.6666666f);
                    ImageView background = createBGImageView(getContext(), fillBitmap);
                    background.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mediaContainer.addView(background,
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    ImageView blurImageView = new ImageView(getContext());
                    blurImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    blurImageView.setImageResource(R.drawable.blur);
                    mediaContainer.addView(blurImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
            } else {
                mediaContainer.addView(createBGImageView(getContext(), fillBitmap),
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                ImageView blurImageView = new ImageView(getContext());
                blurImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                blurImageView.setImageResource(R.drawable.blur);
                mediaContainer.addView(blurImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        } else {
            // With no bitmap, an empty fill view and the blur layer are added at once, so they
            // stay beneath the media view added later. The image arrives asynchronously. With no
            // URL, the container just gets the half-transparent black color.
            String url = getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                final ImageView fillImageView = createBGImageView(getContext(), null);
                mediaContainer.addView(fillImageView,
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                ImageView blurImageView = new ImageView(getContext());
                blurImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                blurImageView.setImageResource(R.drawable.blur);
                mediaContainer.addView(blurImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                loadImage(url, new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoadFailed(String url, String error) {
                        // The callback runs later. If adParam has become null by then, the view is
                        // left unchanged.
                        if (adParam == null) {
                            Logger.e("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        Logger.d(TAG, "load bgimg failed: " + error);
                        mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if (adParam == null) {
                            Logger.e("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        if (bitmap == null) {
                            Logger.d(TAG, "load bgimg failed: bitmap is null");
                            mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
                        } else {
                            Logger.d(TAG, "load bgimg Success");
                            // The loaded bitmap is also stored on the ad data, besides being shown
                            // in the fill view.
                            nativeAdData.setImageBitmap(bitmap);
                            fillImageView.setImageBitmap(bitmap);
                        }
                    }
                });
            } else {
                mediaContainer.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        Logger.d(TAG, "setMediaBG end");
    }


    //createView流程使用
    @Override
    protected void createView() {
        // Must come first, because every lookup below reads dialogView, and every style check
        // reads substyle.
        initViewBySubtype();
        // 设置构造器
        NativeViewBuilder theBuilder = new NativeViewBuilder(dialogView);
        theBuilder.setMediaViewId(R.id.fl_mediaViewContainer);
        theBuilder.setLogoViewId(R.id.logo_view);
        theBuilder.setCallToActionId(R.id.dialog_btn);
        theBuilder.setTitleId(R.id.title_text);
        theBuilder.setDescId(R.id.desc_text);

        // Kept in the builder field, so getBuilder returns this instance with any ids set later in
        // this method, such as the style 15 icon.
        this.builder = theBuilder;
        titleView = dialogView.findViewById(R.id.title_text);
        /*关闭按钮*/
        closeView = dialogView.findViewById(R.id.close_view);
        closeLayout = dialogView.findViewById(R.id.close_layout);
        /*媒体图片*/
        mediaLayout = dialogView.findViewById(R.id.fl_mediaViewContainer);
        descView = dialogView.findViewById(R.id.desc_text);
        buttonView = dialogView.findViewById(R.id.dialog_btn);
        // Each layout must contain either dialog_btn or dialog_dy_btn. Otherwise the lookup here
        // returns null and the next call throws.
        if (buttonView == null) {
            /*使用dy button来替换*/
            DYButtonView dyButtonView = dialogView.findViewById(R.id.dialog_dy_btn);
            buttonView = dyButtonView.getButtonView();
            buttonView.setId(R.id.dialog_btn);
            dyButtonView.setButtonColor(Color.parseColor("#0099FF"));
            dyButtonView.setRipplesColor(Color.parseColor("#800099FF"));
        }
        // The logo container is built in code rather than inflated. It is given the logo_view id
        // the builder refers to and is attached to mediaLayout by setImageViewParams or
        // setMediaViewParams.
        logoView = new LinearLayout(getContext());
        logoView.setOrientation(LinearLayout.HORIZONTAL);
        logoView.setId(R.id.logo_view);
        View pTitleView = dialogView.findViewById(R.id.p_titleveiw);
        /*广告主体*/
        dialogLayout = dialogView.findViewById(R.id.dialog_layout);
        //添加点击view
        mClickViewlist.add(dialogLayout);
        mClickViewlist.add(mediaLayout);
        if (pTitleView != null) {
            // Styles 10, 12 and 14 hide the top title bar and drop the dialog body's top margin,
            // which requires dialog_layout to sit in a RelativeLayout. In every other style with a
            // title bar, the bar becomes clickable.
            if (substyle == 10 ||
                    substyle == 12 ||
                    substyle == 14) {
                pTitleView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams dialogLayoutParams = (RelativeLayout.LayoutParams) dialogLayout.getLayoutParams();
                dialogLayoutParams.topMargin = 0;
                dialogLayout.setLayoutParams(dialogLayoutParams);
            } else {
                mClickViewlist.add(pTitleView);
            }

        }
        /*15样式需要加载小图*/
        if (substyle == 15) {
            String iconUrl = nativeAdData.getIconUrl();
            // Only style 15 with an icon URL shows img_icon and registers it with the builder. A
            // failed load leaves the icon visible but empty.
            if (!TextUtils.isEmpty(iconUrl)) {
                final ImageView iconView = dialogView.findViewById(R.id.img_icon);
                iconView.setVisibility(View.VISIBLE);
                this.builder.setIconId(R.id.img_icon);
                ImageLoader.getInstance().loadImage(getContext(), iconUrl, new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoadFailed(String url, String error) {

                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if (iconView != null) {
                            iconBitmap = bitmap;
                            iconView.setImageBitmap(iconBitmap);

                        }
                    }
                });

            }
        }
        // Fallbacks: an empty description becomes "", and an empty title or button text becomes a
        // fixed default string. Because of this, the title is never empty below.
        final String desc;
        String title;
        final String btTitle;
        if (!TextUtils.isEmpty(nativeAdData.getDesc())) {
            desc = nativeAdData.getDesc();
        } else {
            desc = "";
        }
        if (!TextUtils.isEmpty(nativeAdData.getTitle())) {
            title = nativeAdData.getTitle();
        } else {
            title = "猜你喜欢";
        }
        if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
            btTitle = nativeAdData.getButtonText();
        } else {
            btTitle = "点击查看";
        }

        if (titleView != null) {
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            builder.setTitleId(R.id.title_text);
        }

        // Styles 3 and 6 show title and description joined by two spaces. For example, "Sale" and
        // "50% off" give "Sale  50% off", and an empty description gives "Sale  ". Other styles
        // show the description, or the title when the description is empty. Since the title is
        // never empty, this branch always runs.
        String text = desc;
        if (!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(title)) {
            if (substyle == 3 || substyle == 6) {
                text = title + "  " + desc;
            } else {
                if (TextUtils.isEmpty(text)) {
                    text = title;
                }
            }
            if (descView != null) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(text);
                builder.setDescId(R.id.desc_text);
            }
        }

        if (buttonView != null) {
            // 添加到clicklist
            mClickViewlist.add(buttonView);
            buttonView.setText(btTitle);
            // Uses the button's actual id, which is dialog_btn in both the plain and the
            // DYButtonView cases.
            builder.setCallToActionId(buttonView.getId());
        }
        // Order matters here. setCloseViewLayout hides the close layout before the delay below
        // reveals it. setScreenOrientation must run before the margins are set, because it sets
        // screenOrientation and may overwrite the width and height of mediaParams.
        setViewListener();
        setCloseViewLayout();
        // Despite its name, these are the params for dialogView inside this view. It fills the
        // width and wraps the height unless landscape or style 15 changes them.
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setScreenOrientation(mediaLayout, mediaParams);

        // Style 15 fills the full height but starts below the status bar.
        if (substyle == 15) {
            mediaParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            /*根据系统状态栏来设置topMargin*/
            mediaParams.topMargin = StatusBarUtils.getStatusBarHeight(getContext());
        } else {
            mediaParams.gravity = Gravity.CENTER;
            // In portrait, a platform value in the fixed set gives 10 dp side margins. Any
            // exception, such as a null platform, is swallowed and leaves the margins at 0.
            if (screenOrientation == 1) {
                try {
                    String brand = adParam.getPlatform().toLowerCase();
                    if (TextUtils.equals(brand, "huawei") || TextUtils.equals(brand, "oppo") ||
                            TextUtils.equals(brand, "vivo") || TextUtils.equals(brand, "mi")) {
                        mediaParams.leftMargin = mediaParams.rightMargin = DensityUtils.dp2px(getContext(), 10);
                    }
                } catch (Exception e) {

                }
            }
        }
        addView(dialogView, mediaParams);
        // The delay is in milliseconds. The Handler is bound to the calling thread's looper, and
        // the check on closeLayout covers layouts without a close_layout.
        int xDelay = getXDelay(adParam);
        if (xDelay > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (closeLayout != null) {
                        closeLayout.setVisibility(View.VISIBLE);
                    }
                }
            }, xDelay);
        } else {
            if (closeLayout != null) {
                closeLayout.setVisibility(View.VISIBLE);
            }

        }
        /*播放动画*/
        if (substyle == 15) {
            // Style 15 slides dialog_layout up from the screen height to 0 over 500 ms. Other
            // styles pulse the button scale 1.0→0.8→1.0 forever. The set's 1000
            // ms duration applies to each child. The running animator is kept in the animator
            // field.
            animator = ObjectAnimator.ofFloat(dialogView.findViewById(R.id.dialog_layout), "translationY", screenH, 0);
            animator.setDuration(500);
            animator.start();
        } else {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(buttonView, "scaleX", 1.0f, 0.8f, 1.0f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(buttonView, "scaleY", 1.0f, 0.8f, 1.0f);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            animatorSet.setDuration(1000);
            animatorSet.play(scaleXAnimator).with(scaleYAnimator);
            animatorSet.start();
            animator = animatorSet;
        }

    }

    @Override
    public void onClick() {
        super.onClick();
        try {
            /*点击事件，有的要关闭按钮点击范围变回25dp*/
            if (substyle == 19 || substyle == 20 || substyle == 21) {
                int closeButtonSize = DensityUtils.dp2px(getContext(), 25);
                ViewGroup.LayoutParams layoutParams = closeView.getLayoutParams();
                layoutParams.width = closeButtonSize;
                layoutParams.height = closeButtonSize;
                closeView.setLayoutParams(layoutParams);
                Logger.d(TAG, "关闭按钮点击范围还原25dp");
            }
        } catch (Exception e) {

        }
    }

    /*设置屏幕水平或垂直方向*/
    private void setScreenOrientation(final RatioFrameLayout mediaLayout, FrameLayout.LayoutParams mediaParams) {
        // Compares display pixels. Width greater than height means landscape (0). Equal or taller
        // means portrait (1). Only landscape changes layout here.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
        if (screenW > screenH) {
            Logger.d(TAG, "横屏");
            screenOrientation = 0;
            // In landscape, media fills the height, the dialog wraps its width, and for styles 2
            // and 5 the inner layout also wraps its width. Widths then come from the listener
            // below.
            ViewGroup.LayoutParams lp = mediaLayout.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mediaLayout.setLayoutParams(lp);
        } else {
            Logger.d(TAG, "竖屏");
            screenOrientation = 1;
        }
        mediaLayout.setScreenOrientation(screenOrientation);
        if (screenOrientation == 0) {
            mediaParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mediaParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            Logger.d(TAG, "mediaLayout.getViewTreeObserver");
            preDrawListenerTimes = 0;
            /*设置布局的宽度*/
            if (substyle == 2 || substyle == 5) {
                View innerDialogLayout = dialogView.findViewById(R.id.dialog_layout_2);
                if (innerDialogLayout != null) {
                    ViewGroup.LayoutParams params = innerDialogLayout.getLayoutParams();
                    params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    innerDialogLayout.setLayoutParams(params);
                }
            }
            /* 设置mediaLayout宽高*/
            mediaLayout.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself only once preDrawListenerTimes exceeds
                            // 1, and still finishes that pass, so the width fix runs on three
                            // pre-draw passes (counts 0, 1 and 2). Returning false cancels each of
                            // those frames so the next pass draws with the updated layout params.
                            if (preDrawListenerTimes > 1) {
                                mediaLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            // Starting width w is the media width plus the dialog's side padding,
                            // plus 20 dp more for styles 9 to 17.
                            ViewGroup.LayoutParams dialogLayoutLParam = dialogLayout.getLayoutParams();
                            if (dialogLayoutLParam != null) {
                                int leftPadding = dialogLayout.getPaddingLeft();
                                int rightPadding = dialogLayout.getPaddingRight();
                                int w;
                                if (substyle >= 9 && substyle <= 17) {
                                    w = mediaLayout.getWidth() + leftPadding + rightPadding + DensityUtils.dp2px(getContext(), 10) * 2;
                                } else {
                                    w = mediaLayout.getWidth() + leftPadding + rightPadding;
                                }
                                // Minimum dialog width is 90% of dialogView's height. For example,
                                // height 1000 gives 900. With media 600 wide and padding 20+20, w
                                // is 640, which is below 900. The media width becomes 860 and its
                                // ratio becomes 860 divided by its height.
                                int dialogLayoutMinWidth = dialogView.getHeight() * 9 / 10;
                                ViewGroup.LayoutParams layoutParams = mediaLayout.getLayoutParams();
                                Logger.d(TAG, "mediaLayout.getWidth=" + w + " -- getHeight=" + mediaLayout.getHeight() + " -- ratio=" + mediaLayout.getRatio());
                                Logger.d(TAG, "w=" + w + " -- layoutMinWidth=" + dialogLayoutMinWidth);
                                if (w < dialogLayoutMinWidth) {
                                    if (substyle >= 9 && substyle <= 17) {
                                        layoutParams.width =
                                                dialogLayoutMinWidth - leftPadding - rightPadding - DensityUtils.dp2px(getContext(), 10) * 2;
                                    } else {
                                        layoutParams.width = dialogLayoutMinWidth - leftPadding - rightPadding;
                                    }
                                    Logger.d(TAG, "mediaLayout.width=" + layoutParams.width);
                                    w = dialogLayoutMinWidth;
                                    float ratio = (float) layoutParams.width / (float) mediaLayout.getHeight();
                                    mediaLayout.setRatio(ratio);
                                    mediaLayout.setLayoutParams(layoutParams);
                                } else if (mediaLayout.getRatio() != 0
                                        && (((float) mediaLayout.getWidth() / (float) mediaLayout.getHeight() >
                                        mediaLayout.getRatio() + 1)
                                        || ((float) mediaLayout.getWidth() / (float) mediaLayout.getHeight()) < mediaLayout.getRatio() - 1)) {

                                    // 适配
                                    Log.d(TAG, "ratio : " + mediaLayout.getRatio());
                                    // When the actual aspect differs from the ratio by more than
                                    // 1, the width is rebuilt from the ratio, and the ratio is
                                    // cleared to 0. For example, ratio 1.6 and height 500 with
                                    // width 1400 (2.8 > 2.6) gives width 800. A later pass that is
                                    // not too narrow then takes the ratio-0 branch.
                                    layoutParams.width = (int) (mediaLayout.getHeight() *
                                            mediaLayout.getRatio());
                                    mediaLayout.setRatio(0);
                                    mediaLayout.setLayoutParams(layoutParams);
                                    if (substyle >= 9 && substyle <= 17) {
                                        w = layoutParams.width + leftPadding + rightPadding
                                                + DensityUtils.dp2px(getContext(), 10) * 2;
                                    } else {
                                        w = layoutParams.width + leftPadding + rightPadding;
                                    }
                                } else if (mediaLayout.getRatio() == 0) {
                                    // A ratio of 0 means no known ratio, so the width becomes
                                    // height × 1.6. For example, height 500 gives 800, and the
                                    // ratio is set to 1.6.
                                    Log.d(TAG, "ratio : " + mediaLayout.getRatio());
                                    layoutParams.width = (int) (mediaLayout.getHeight() *
                                            1.6);
                                    mediaLayout.setRatio(1.6f);
                                    mediaLayout.setLayoutParams(layoutParams);
                                    Log.d(TAG, "with : " + layoutParams.width + "heght: " + layoutParams.height);
                                    if (substyle >= 9 && substyle <= 17) {
                                        w = layoutParams.width + leftPadding + rightPadding
                                                + DensityUtils.dp2px(getContext(), 10) * 2;
                                    } else {
                                        w = layoutParams.width + leftPadding + rightPadding;
                                    }
                                }

                                // The dialog body takes the final w in every case and fills the
                                // height.
                                dialogLayoutLParam.width = w;
                                dialogLayoutLParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                dialogLayout.setLayoutParams(dialogLayoutLParam);

                            }
                            preDrawListenerTimes++;
                            return false;
                        }
                    });
        }
    }

    /**
     * 设置关闭按钮参数
     */
    private void setCloseViewLayout() {
        // Close target sizes: style 19 is 11 dp, 20 and 23 are 15 dp, 21 is 20 dp, and 22 is 10
        // dp. Other styles keep the layout's size. The platform-based right alignment is checked
        // only for these resized styles.
        int closeButtonSize = 0;
        if (substyle == 19) {
            closeButtonSize = DensityUtils.dp2px(getContext(), 11);
            Logger.d(TAG, "19样式关闭按钮点击范围11dp");
        } else if (substyle == 20 || substyle == 23) {
            closeButtonSize = DensityUtils.dp2px(getContext(), 15);
            Logger.d(TAG, "20和23样式关闭按钮点击范围15dp");
        } else if (substyle == 21) {
            closeButtonSize = DensityUtils.dp2px(getContext(), 20);
            Logger.d(TAG, "关闭按钮点击范围20dp");
        } else if (substyle == 22) {
            closeButtonSize = DensityUtils.dp2px(getContext(), 10);
            Logger.d(TAG, "22样式关闭按钮点击范围10dp");
        } else {
            Logger.d(TAG, "关闭按钮点击范围按样式布局大小");
        }
        if (closeButtonSize > 0) {
            try {
                ViewGroup.LayoutParams layoutParams = closeView.getLayoutParams();
                layoutParams.width = closeButtonSize;
                layoutParams.height = closeButtonSize;
                closeView.setLayoutParams(layoutParams);
                String brand = adParam.getPlatform().toLowerCase();
                if (!TextUtils.isEmpty(brand)) {
                    if ("vivo".equals(brand)) {
                        //vivo 关闭按钮靠右
                        if (closeLayout != null) {
                            LinearLayout.LayoutParams closeLayoutParams = (LinearLayout.LayoutParams) closeLayout.getLayoutParams();
                            closeLayoutParams.gravity = Gravity.RIGHT;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Always hidden here, whatever the style. createView and addAdView reveal it after the x
        // delay.
        if (closeLayout != null) {
            closeLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置15样式的layoutparams
     */
    private void setDialog15TopLayoutParams(RatioFrameLayout mediaLayout) {
        // Used only for style 15 with a media view. It pushes the media 44 dp further down than
        // its existing margin, lets the top block wrap its content with weight 0, and makes the
        // bottom block fill. It requires these parent layout types. Each call adds another 44 dp.
        RelativeLayout.LayoutParams mediaLayoutParams = (RelativeLayout.LayoutParams) mediaLayout.getLayoutParams();
        mediaLayoutParams.topMargin = mediaLayoutParams.topMargin + DensityUtils.dp2px(getContext(), 44);
        mediaLayout.setLayoutParams(mediaLayoutParams);
        RelativeLayout topLayout = dialogView.findViewById(R.id.top_layout);
        LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        topLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        topLayoutParams.weight = 0;
        topLayout.setLayoutParams(topLayoutParams);
        RelativeLayout bottomLayout = dialogView.findViewById(R.id.bottom_layout);
        LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        bottomLayout.setLayoutParams(bottomLayoutParams);

    }

    /**
     * 关闭按钮监听
     */
    private void setViewListener() {
        // A close tap calls closeAd(0) only when the listener is set and returns 1. Otherwise it
        // calls the plain closeAd().
        closeView.setOnClickListener(new View.OnClickListener() {
            //关闭广告
            @Override
            public void onClick(View v) {
                if (childViewCloseListener != null && childViewCloseListener.shouldCloseAd(adParam) == 1) {
                    closeAd(0);
                } else {
                    closeAd();
                }
            }
        });
        setDownloadListener(buttonView);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 消费点击事件，不做处理
            }
        });
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        // For a media view such as video, the ratio starts at 1.6. setMediaBG then adds the
        // backdrop from the stored bitmap, or loads it by URL when there is none. With a narrow
        // bitmap in portrait, setMediaBG raises the ratio to 1.6666666.
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mediaParams.gravity = Gravity.CENTER;
        // 大视频默认设置1.6
        float ratio = 1.6f;
        mediaLayout.setRatio(ratio);
        Logger.d(TAG, "createView has mediaView, ratio=" + ratio);
        Bitmap fillBitmap = nativeAdData.getImageBitmap();
        setMediaBG(mediaLayout, fillBitmap);
        mediaLayout.addView(mediaView, mediaParams);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaLayout.addView(logoView, logoParams);
        setGGLogo(logoView);
        if (substyle == 15) {
            setDialog15TopLayoutParams(mediaLayout);
        }
    }

    @Override
    protected boolean setShowLayoutParams() {
        // Value "y" is parsed with Integer.parseInt, so a non-numeric value throws
        // NumberFormatException. Only when there is exactly one child and y > 0 is that child
        // centred horizontally and moved down by y px.
        if (!TextUtils.isEmpty(adParam.getValue("y"))) {
            layoutY = Integer.parseInt(adParam.getValue("y"));
        }
        FrameLayout.LayoutParams showParams;
        // The two video-plaque position types wrap their content. Every other type fills its
        // parent. The return value is always true.
        if (!adParam.getPositionType().equalsIgnoreCase("rewardvideo_plaque") &&
                !adParam.getPositionType().equalsIgnoreCase("plaquevideo_plaque")) {
            showParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            showParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        showParams.gravity = Gravity.CENTER;
        if (getChildCount() == 1 && layoutY > 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getChildAt(0).getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = layoutY;
        }
        // 设置布局
        setLayoutParams(showParams);
        return true;
    }

    @Override
    protected void addAdView(AdContainer slot, String adContainerId) {

        // Runs after the base class places the view in the slot. The close layout is revealed on
        // its own delay again, and setting VISIBLE a second time has no further effect.
        super.addAdView(slot, adContainerId);

        int xDelay = getXDelay(adParam);
        if (xDelay > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (closeLayout != null) {
                        closeLayout.setVisibility(View.VISIBLE);
                    }
                }
            }, xDelay);
        } else {
            if (closeLayout != null) {
                closeLayout.setVisibility(View.VISIBLE);
            }
        }
        // The animation createView started is replaced, so it is stopped first.
        if (animator != null) {
            animator.cancel();
        }
        /*播放动画*/
        if (substyle == 15) {
            animator = ObjectAnimator.ofFloat(dialogView.findViewById(R.id.dialog_layout), "translationY", screenH, 0);
            animator.setDuration(500);
            animator.start();
        } else {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(buttonView, "scaleX", 1.0f, 0.8f, 1.0f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(buttonView, "scaleY", 1.0f, 0.8f, 1.0f);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            animatorSet.setDuration(1000);
            animatorSet.play(scaleXAnimator).with(scaleYAnimator);
            animatorSet.start();
            animator = animatorSet;
        }
    }

    public NativeViewBuilder getBuilder() {
        // Returns the builder from createView. When there is none yet, it builds one with the same
        // fixed ids on dialogView, but without the style 15 icon id.
        if (builder != null) {
            return builder;
        }
        NativeViewBuilder theBuilder = new NativeViewBuilder(dialogView);
        theBuilder.setMediaViewId(R.id.fl_mediaViewContainer);
        theBuilder.setLogoViewId(R.id.logo_view);
        theBuilder.setCallToActionId(R.id.dialog_btn);
        theBuilder.setTitleId(R.id.title_text);
        theBuilder.setDescId(R.id.desc_text);

        this.builder = theBuilder;
        return theBuilder;
    }

    public TextView getButtonView() {
        return buttonView;
    }

    public RatioFrameLayout getMediaLayout() {
        return mediaLayout;
    }

    /**
     * Returns the live click list, so changes made by the caller affect this view.
     */
    public List<View> getClickViewList() {
        return mClickViewlist;
    }

    public void setChildViewCloseListener(ChildViewCloseListener childViewCloseListener) {
        this.childViewCloseListener = childViewCloseListener;
    }

    @Override
    public void closeAd() {
        super.closeAd();
    }

    @Override
    public void closeAd(int state) {
        super.closeAd(state);
    }
}
