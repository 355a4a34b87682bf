/*
 * Renders a native ad as a message-style dialog inside the BaseNativeView frame. createView
 * normalizes the sub-style and inflates the matching layout. It binds that layout's views into a
 * NativeViewBinder, fills in the texts and hides the close button, which addAdView later reveals.
 * setShowLayoutParams reads width, x and y from the ad parameters, clamps them against the screen
 * size measured in createView, sizes children per sub-style and writes the geometry back, so
 * createView must run first. The media hooks stack a blurred background under the creative, and
 * closeAd recycles the background bitmap kept in bgBitmap.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.appcleaner.applock.msg_style.R;
import com.bumptech.glide.Glide;
import com.brilavan.ad.common.AdContainer;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.NativeAdView;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.image.ImageLoader;
import com.brilavan.core.common.utils.Logger;

public class NativeMsgView extends BaseNativeView {
    /**
     * 系统分配的布局资源Id
     */
    private int viewId;

    private static final String TAG = "NewNativeMsgView";
    /**
     * 展示区域的宽高
     */
    private int showW, showH;
    /**
     * 展示区域的坐标
     */
    private int showX, showY;
    /**
     * 当前的屏幕方向
     */
    private int screenOrientation;
    /**
     * 屏幕宽、高
     */
    private int screenW, screenH;
    private boolean doShowed;
    private boolean canShow;
    /**
     * 广告的主体图片
     */
    private RatioFrameLayout mediaLayout;
    /**
     * GG LOGO
     */
    private LinearLayout logoView;
    private TextView titleView;
    /**
     * 广告标题 和描述文本
     */
    private TextView textView;
    private ImageView iconView;
    /**
     * 关闭按钮
     */
    private ImageView closeView;
    /**
     * 下载跳转按钮
     */
    private TextView buttonView;
    /**
     * 插屏对话框
     */
    private ViewGroup dialogView;

    private AdContainer adContainer;
    /**
     * 子样式
     */
    private int substyle;
    /**
     * 展示图片的背景
     */
    private Bitmap bgBitmap;
    private int preDrawListenerTimes;

    public NativeMsgView(@NonNull Context context, @NonNull NativeAd ad) {
        super(context, ad);
    }

    @Override
    protected String adType() {
        return "msg";
    }

    @Override
    protected void addAdView(final AdContainer container, String viewtag) {
        super.addAdView(container, viewtag);
        // getXDelay gives a delay in milliseconds from adParam. A positive value reveals the close
        // button only after that time; zero or a negative value shows it at once. createView
        // leaves it INVISIBLE, and this method is where it becomes visible.
        int xDelayTime = this.getXDelay(this.adParam);
        if (xDelayTime > 0) {
            // A Handler built with no arguments posts to the looper of the calling thread, so the
            // reveal runs on the thread that added the view.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeView.setVisibility(View.VISIBLE);
                }
            }, xDelayTime);
        } else {
            this.closeView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void closeAd() {
        Logger.info(TAG, "closeAd id=" + this.adParam.getId());
        super.closeAd();
        // bgBitmap holds either the RGB_565 copy made in setImageViewParams or the bitmap
        // delivered to the background loader in setMediaBG. It is recycled after super.closeAd and
        // then cleared, so a second close leaves it alone.
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    /**
     * 根据子样式设置不同的系统布局资源文件Id。
     */
    private void initViewBySubstyle() {
        // Sub-styles outside 0 to 6 fall back to layout 0, and substyle itself is rewritten to 0,
        // so the sizing branches in setShowLayoutParams only ever see values 0 to 6.
        substyle = adParam.getSubStyle();
        switch (this.substyle) {
            case 0:
                viewId = R.layout.native_msg_dialog0;
                break;
            case 1:
                viewId = R.layout.native_msg_dialog1;
                break;
            case 2:
                viewId = R.layout.native_msg_dialog2;
                break;
            case 3:
                viewId = R.layout.native_msg_dialog3;
                break;
            case 4:
                viewId = R.layout.native_msg_dialog4;
                break;
            case 5:
                viewId = R.layout.native_msg_dialog5;
                break;
            case 6:
                viewId = R.layout.native_msg_dialog6;
                break;
            default:
                substyle = 0;
                viewId = R.layout.native_msg_dialog0;
                break;
        }
    }

    @Override
    protected void createView() {
        this.initViewBySubstyle();
        // The full display size measured here is kept for setShowLayoutParams, which clamps the
        // requested position against it.
        WindowManager manager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE); // 得到窗口管理器
        DisplayMetrics metric = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metric);
        this.screenW = metric.widthPixels; // 得到屏幕的宽度
        this.screenH = metric.heightPixels; // 得到屏幕的高度
        // Inflated without a parent, so the layout root's own parameters are dropped and replaced
        // by mainParams when the view is added at the end of this method.
        this.dialogView = (ViewGroup) LayoutInflater.from(this.getContext()).inflate(viewId, null);
        this.closeView = dialogView.findViewById(R.id.close_view);
        this.mediaLayout = dialogView.findViewById(R.id.fl_mediaViewContainer);
        this.textView = dialogView.findViewById(R.id.desc_text);
        this.buttonView = dialogView.findViewById(R.id.dialog_btn);
        this.iconView = dialogView.findViewById(R.id.img_icon);
        this.titleView = dialogView.findViewById(R.id.title_text);
        this.logoView = dialogView.findViewById(R.id.logo_view);
        View dialogLayout = dialogView.findViewById(R.id.dialog_layout);
        // The binder is stored in super.builder before any setTitleId, setDescId or
        // setCallToActionId call, because those later calls go through that field. Optional views
        // are registered only when the chosen layout contains them.
        NativeAdView.NativeViewBinder binder = new NativeAdView.NativeViewBinder(dialogView);
        binder.setMediaViewId(R.id.fl_mediaViewContainer);
        binder.setLogoViewId(R.id.logo_view);
        super.builder = binder;
        if (this.iconView != null) {
            binder.setIconId(iconView.getId());
        }
        mediaLayout.setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
        // The dialog area, the media container and, further down, the button are collected in
        // mClickViewlist as click targets.
        mClickViewlist.add(dialogLayout);
        mClickViewlist.add(mediaLayout);
        // The icon loads asynchronously. A failure is ignored and leaves the ImageView as
        // inflated, and a result arriving when adParam is null is dropped.
        if (this.iconView != null && !TextUtils.isEmpty(nativeAdData.getIconUrl())) {
            this.loadImage(this.nativeAdData.getIconUrl(), new ImageLoader.ImageLoadListener() {
                @Override
                public void onLoadFailed(String key, String msg) {
                }

                @Override
                public void onLoadSuccess(String key, Bitmap bitmap) {
                    if (adParam == null) {
                        Logger.info("ad-manager", "loadImage error adParam is null");
                        return;
                    }
                    iconBitmap = bitmap;
                    iconView.setImageBitmap(iconBitmap);
                }
            });
        }

        // These fallback texts are used when the ad data gives empty values. Because title
        // therefore always ends up non-empty, the block below always shows textView when the
        // layout has one.
        String title = "猜你喜欢";
        String description = "";
        String callToAction = "点击查看";

        if (!TextUtils.isEmpty(this.nativeAdData.getTitle())) {
            title = this.nativeAdData.getTitle();
        }
        if (!TextUtils.isEmpty(this.nativeAdData.getDesc())) {
            description = this.nativeAdData.getDesc();
        }
        if (!TextUtils.isEmpty(this.nativeAdData.getButtonText())) {
            callToAction = this.nativeAdData.getButtonText();
        }

        if (titleView != null) {
            titleView.setText(title);
            builder.setTitleId(titleView.getId());
        }

        // The description view shows the description when there is one and otherwise repeats the
        // title. For example, an empty description with the title "Sale" puts "Sale" in both
        // views.
        if (!TextUtils.isEmpty(description) || !TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(description)) {
                title = description;
            }
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(title);
                builder.setDescId(textView.getId());
            }
        }

        if (buttonView != null) {
            mClickViewlist.add(buttonView);
            buttonView.setText(callToAction);
            builder.setCallToActionId(buttonView.getId());
        }

        // INVISIBLE rather than GONE keeps the close button's space in the layout until addAdView
        // reveals it.
        this.closeView.setVisibility(View.INVISIBLE);
        this.setListener();

        FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mainParams.gravity = Gravity.CENTER;
        this.addView(dialogView, mainParams);
    }

    private void setListener() {
        // The empty listener makes this root clickable, so touches anywhere on it are consumed
        // here instead of reaching views behind the ad.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        if (this.buttonView != null) {
            this.setDownloadListener(this.buttonView);
        }
    }

    /**
     * 设置图片通用参数。
     */
    @Override
    protected void setImageViewParams(final Bitmap bitmap) {

        ImageView imageView = new ImageView(this.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setId(R.id.img_big);
        int picW = bitmap.getWidth();
        int picH = bitmap.getHeight();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // An image narrower or shorter than 150 px is shown centred at its natural pixel size, so
        // 120x300 stays 120x300. An image at least 150 px on both sides fills the container, and
        // FIT_CENTER keeps its aspect ratio.
        if (picW < 150 || picH < 150) {
            layoutParams.width = picW;
            layoutParams.height = picH;
        }


        Logger.debug(TAG, "substyle=" + substyle + " -- Ratio=" + mediaLayout.getRatio());

        // The background uses a mutable RGB_565 copy rather than the bitmap itself, and the copy
        // is kept in bgBitmap so closeAd can recycle it.
        bgBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);

        // FrameLayout draws later children on top, so setMediaBG must add its background and blur
        // overlay before the image is added on the next line.
        setMediaBG(mediaLayout, bgBitmap);

        mediaLayout.addView(imageView, layoutParams);
        setGGLogo(this.logoView);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // When the ad data holds no image bitmap, setMediaBG falls back to loading the image URL
        // for the background.
        setMediaBG(mediaLayout, this.nativeAdData.getImageBitmap());
        mediaLayout.addView(mediaView, layoutParams);
        setGGLogo(this.logoView);
    }

    @Override
    protected boolean setShowLayoutParams() {
        try {
            Logger.debug(TAG, "showAd id=" + this.adParam.getId());
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric width, x
            // or y. The catch block below reports that as error -19 and returns false.
            this.showW = Integer.parseInt(this.adParam.getValue("width"));
            this.showX = Integer.parseInt(this.adParam.getValue("x"));
            this.showY = Integer.parseInt(this.adParam.getValue("y"));
            // The area starts square (showH equals showW), so the clamp compares width plus y with
            // the screen height. On a 1080x1920 screen, width 720 with y 1500 exceeds 1920. showW
            // then becomes 420, showH becomes 420, and showX is recentred to (1080 - 420) / 2 =
            // 330, discarding the requested x.
            if (this.showY > this.screenH) {
                adParam.reportError("-19", "y值大于屏幕高", "", "");
                this.adResourcesReady = false;
                return false;
            } else if ((this.showW + this.showY) > this.screenH) {
                this.showW = this.screenH - this.showY;
                this.showX = (this.screenW - this.showW) / 2;
            }
            this.showH = this.showW;
            FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(
                    this.showW,
                    this.showH);
            mainParams.topMargin = this.showY;
            mainParams.leftMargin = this.showX;
            // Because substyle is normalized to 0–6, this branch covers 0 to 3 and the else branch
            // covers 4 to 6. Sub-style 2 keeps the square area with no extra sizing.
            if (this.substyle <= 3 || this.substyle >= 7) {
                if (this.substyle != 1) {
                    if (this.substyle != 2) {

                        if (this.substyle == 3) {
                            // Sub-style 3 uses a 4:3 area. With showW 720 the height is 540, the
                            // title text is 40 px and the description 33 px, all scaling linearly
                            // with width against a 720 px reference.
                            mainParams.height = this.showH = mainParams.width * 3 / 4;
                            if (this.titleView != null) {
                                this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, showW * 40 / 720);
                            }
                            if (this.textView != null) {
                                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, showW * 33 / 720);
                            }
                            if (this.buttonView != null) {
                                ViewGroup.LayoutParams buttonParams = this.buttonView.getLayoutParams();
                                buttonParams.width = showW / 2;
                                // The button is half the width and showW*110/598 tall, which is
                                // 132 px for showW 720 by integer division. Its text size is 40
                                // percent of that height converted by DensityUtils.px2dip, applied
                                // in setTextSize's default sp unit.
                                buttonParams.height = showW * 110 / 598;
                                float d = DensityUtils.px2dip(getContext(), showW * 110.0F / 598.0F);
                                d = d * 4 / 10;
                                this.buttonView.setTextSize(d);
                                this.buttonView.setLayoutParams(buttonParams);
                            }
                            // gif_image is used without a null check, so the layouts for
                            // sub-styles 0 and 3 must contain it. Glide loads the animated border
                            // drawable into it.
                            ImageView gif_image = this.dialogView.findViewById(R.id.gif_image);
                            Glide.with(getContext())
                                    .load(R.drawable.native_msg_gif_border).into(gif_image);
                        } else {

                            // Sub-style 0 uses a 30/720 title scale and a square icon of
                            // showW*54/720 px, which is 54 px at showW 720.
                            if (this.titleView != null) {
                                this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, showW * 30 / 720);
                            }
                            if (this.textView != null) {
                                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, showW * 33 / 720);
                            }
                            if (this.iconView != null) {
                                ViewGroup.LayoutParams iconParams = this.iconView.getLayoutParams();
                                iconParams.width = iconParams.height = showW * 18 * 3 / 720;
                                this.iconView.setLayoutParams(iconParams);
                            }
                            if (this.buttonView != null) {
                                ViewGroup.LayoutParams buttonParams = this.buttonView.getLayoutParams();
                                buttonParams.width = showW / 2;
                                buttonParams.height = showW * 110 / 598;
                                float d = DensityUtils.px2dip(getContext(), showW * 110.0F / 598.0F);
                                d = d * 4 / 10;
                                this.buttonView.setTextSize(d);
                                this.buttonView.setLayoutParams(buttonParams);
                            }
                            ImageView gif_image = this.dialogView.findViewById(R.id.gif_image);
                            Glide.with(getContext())
                                    .load(R.drawable.native_msg_gif_border).into(gif_image);
                        }
                    }
                } else {
                    // Sub-style 1 ignores the requested geometry and fills the screen with no
                    // margins. The reported geometry becomes the full screen, and the media
                    // container gets a 16:9 ratio.
                    mainParams.width = mainParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    mainParams.leftMargin = mainParams.topMargin = 0;
                    this.showW = this.screenW;
                    this.showH = this.screenH;
                    this.showX = this.showY = 0;
                    mediaLayout.setRatio((float) 16 / 9);
                }
            } else {
                // Sub-styles 4 to 6 start from the inflated button size, and the height is only
                // ever lowered, never raised. For sub-style 4 with showW 700, the width becomes
                // 300 and the height at most 133. Sub-style 5 keeps the inflated width and caps
                // the height at showH/6.
                ViewGroup.LayoutParams buttonParams = this.buttonView.getLayoutParams();
                int buttonWidth = buttonParams.width;
                int buttonHeight = buttonParams.height;
                if (substyle == 4) {
                    buttonWidth = showW * 3 / 7;
                    buttonHeight = buttonWidth * 4 / 9;
                } else if (substyle == 5) {
                    buttonHeight = showH / 6;
                } else if (substyle == 6) {
                    try {
                        // The cast requires the sub-style 6 layout to place mediaLayout in a
                        // RelativeLayout. Otherwise the exception is caught, the showH/20 top
                        // margin is skipped, and button sizing continues.
                        RelativeLayout.LayoutParams mediaLayoutParams = (RelativeLayout.LayoutParams) mediaLayout.getLayoutParams();
                        mediaLayoutParams.topMargin = showH / 20;
                        mediaLayout.setLayoutParams(mediaLayoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    buttonWidth = showW * 3 / 7;
                    buttonHeight = buttonWidth * 4 / 9;

                }

                if (buttonParams.height > buttonHeight) {
                    buttonParams.height = buttonHeight;
                }
                buttonParams.width = buttonWidth;
                // height*2/5 is integer pixel arithmetic done before conversion, so a 133 px
                // button gives 53 px. Uncapped, the description uses that size in sp and the title
                // uses it plus 5.
                float d = DensityUtils.px2dip(getContext(), buttonParams.height * 2 / 5);
                // only the button text is capped at 18
                this.buttonView.setTextSize(d > 18 ? 18 : d);
                this.buttonView.setLayoutParams(buttonParams);
                this.textView.setTextSize(d);
                TextView text_title = this.dialogView.findViewById(R.id.title_text);
                if (text_title != null) {
                    text_title.setTextSize(d + 5);
                }
            }
            // The computed geometry replaces the requested width, x and y in the ad parameters and
            // adds height, so later readers see the adjusted values.
            this.setLayoutParams(mainParams);
            this.adParam.setValue("width", "" + showW);
            this.adParam.setValue("height", "" + showH);
            this.adParam.setValue("x", "" + showX);
            this.adParam.setValue("y", "" + showY);
            return true;
        } catch (Exception e) {
            adParam.reportError("-19", "add view failed", "", "");
            Logger.error(TAG, "showAd id=" + this.adParam.getId() + " error", e);
            return false;
        }
    }


    private void setMediaBG(RatioFrameLayout mediaLayout, Bitmap srcBitmap) {
        // With a bitmap, the background is shown at once, centre-cropped under the blur drawable
        // stretched to fill.
        if (srcBitmap != null) {
            final ImageView iv_bg = createBGImageView(getContext(), srcBitmap);
            iv_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams iv_bgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mediaLayout.addView(iv_bg, iv_bgParams);

            ImageView iv_blur = new ImageView(getContext());
            iv_blur.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_blur.setImageResource(R.drawable.blur);
            mediaLayout.addView(iv_blur, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        } else {
            // Without a bitmap, the placeholders are added immediately so the layering order is
            // fixed before the asynchronous load fills iv_bg. A failed or null load, or no URL at
            // all, leaves a half-transparent black background (alpha 0x80) instead.
            final String imageUrl = getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {

                final ImageView iv_bg = createBGImageView(getContext(), null);
                FrameLayout.LayoutParams iv_bgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                iv_bgParams.gravity = Gravity.CENTER;
                mediaLayout.addView(iv_bg, iv_bgParams);

                ImageView iv_blur = new ImageView(getContext());
                iv_blur.setScaleType(ImageView.ScaleType.FIT_XY);
                iv_blur.setImageResource(R.drawable.blur);
                mediaLayout.addView(iv_blur, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                loadImage(imageUrl, new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoadFailed(String key, String msg) {
                        if (adParam == null) {
                            Logger.info("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        Logger.debug(TAG, "load bgimg failed: " + msg);
                        mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onLoadSuccess(String key, Bitmap bitmap) {
                        if (adParam == null) {
                            Logger.info("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        if (bitmap == null) {
                            Logger.debug(TAG, "load bgimg failed: bitmap is null");
                            mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        Logger.debug(TAG, "load bgimg Success");
                        // The loaded bitmap is kept in bgBitmap, so closeAd will recycle it. Both
                        // callbacks do nothing once adParam is null.
                        bgBitmap = bitmap;
                        iv_bg.setImageBitmap(bgBitmap);
                    }
                });
            } else {
                mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }

        Logger.debug(TAG, "setMediaBG end");
    }
}
