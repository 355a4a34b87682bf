/*
 * Shows a native ad as a centred dialog over a half-transparent black backdrop, with media, title,
 * description, call-to-action button and a close button. createView inflates a layout chosen by
 * the ad's sub-style, binds its views through a NativeViewBinder and fills in the texts. The
 * overrides setImageViewParams and setMediaViewParams stack a background, the media and the logo
 * inside the ratio container. addAdView reveals the close button, at once or after a delay, and
 * starts a pulsing button animation; closeAd recycles the background bitmap kept in bgBitmap.
 */
package com.brilavan.ad.nat.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.common.AdContainer;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.nat.binder.NativeViewBinder;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.image.ImageLoader;
import com.brilavan.core.common.utils.Logger;

/**
 * Description: 插屏广告，需要关闭按钮
 *
 */
public class PlaqueAdView extends BaseNativeView {

    private static final String TAG = "NewYearPlaqueView";

    //媒体布局
    private RatioFrameLayout mediaLayout;
    //标题
    private TextView titleView;
    //描述
    private TextView descView;
    //广告按钮
    private TextView callActionButton;
    //广告logo
    private LinearLayout logoView;
    //关闭
    private ImageView closeView;
    //外层布局
    private View dialogView;
    /**
     * After initViewBySubtype this is only ever 16 or 17; twoLinesText reads it to decide whether
     * button labels are split.
     */
    private int substyle;
    // 布局ID
    private int viewId;

    /**
     * Background bitmap owned by this view: either the RGB_565 copy made in setImageViewParams or
     * the bitmap loaded by URL in setMediaBG; closeAd recycles it.
     */
    private Bitmap bgBitmap;

    public PlaqueAdView(@NonNull Context context, @NonNull NativeAd nativeAd) {
        super(context, nativeAd);
    }

    //根据配置加载不同的view
    private void initViewBySubtype() {
        // Must run before any findViewById in createView, because every looked-up view comes from
        // the layout inflated here.
        substyle = adParam.getSubStyle();

        //配置了插屏的
        switch (substyle) {

            case 17:
                viewId = R.layout.native_plaque_dialog17;
                break;
            case 16:
                viewId = R.layout.native_plaque_dialog16;
                break;
            // Any sub-style other than 17 falls back to the 16 layout, and the value is written
            // back into adParam so later readers of subStyle see 16 too; for example 5 becomes 16.
            default:
                viewId = R.layout.native_plaque_dialog16;
                substyle = 16;
                adParam.setValue("subStyle", "16");
                break;
        }

        // The dialog is only as tall as its content and sits vertically centred, while this view
        // itself fills the screen behind it.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        View view = LayoutInflater.from(getContext()).inflate(viewId, null);
        this.addView(view, lp);
        //设置背景全部过了一层半透的模版黑
        this.setBackgroundColor(Color.parseColor("#80000000"));
    }

    @Override
    protected void createView() {
        // Inflation comes first, so the ids looked up below resolve inside the chosen layout.
        initViewBySubtype();

        //掉接口加载界面
        dialogView = findViewById(R.id.dialog_layout);
        NativeViewBinder viewBinder = new NativeViewBinder(dialogView);
        viewBinder.setCallToActionId(R.id.dialog_btn);
        viewBinder.setMediaViewId(R.id.fl_mediaViewContainer);
        viewBinder.setLogoViewId(R.id.logo_view);
        viewBinder.setTitleId(R.id.title_text);
        viewBinder.setDescId(R.id.desc_text);
        this.builder = viewBinder;
        closeView = findViewById(R.id.close_view);
        // The logo container is built in code rather than taken from the layout; it gets the
        // logo_view id so the id registered on the binder matches it, and it is added to
        // mediaLayout later by the media hooks.
        logoView = new LinearLayout(getContext());
        titleView = findViewById(R.id.title_text);
        mediaLayout = findViewById(R.id.fl_mediaViewContainer);
        descView = findViewById(R.id.desc_text);
        callActionButton = findViewById(R.id.dialog_btn);

        //将布局当中的内容赋值
        logoView.setOrientation(LinearLayout.HORIZONTAL);
        logoView.setId(R.id.logo_view);
        // Taps on the dialog, the media and the button are registered as ad clicks; the title is
        // added below only when the layout has one.
        mClickViewlist.add(dialogView);
        mClickViewlist.add(mediaLayout);
        mClickViewlist.add(callActionButton);

        //desc
        String desc = "";
        if (!TextUtils.isEmpty(nativeAdData.getDesc())) {
            desc = nativeAdData.getDesc();
        }
        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
        } else {
            // INVISIBLE rather than GONE keeps the empty description's space, so the dialog's
            // layout does not shift.
            descView.setVisibility(View.INVISIBLE);
        }

        //button_txt
        String buttonText = nativeAdData.getButtonText();
        if (TextUtils.isEmpty(buttonText)) {
            // Falls back to a fixed Chinese label meaning "click to view" when the ad has no
            // button text.
            buttonText = "点击查看";
        }
        buttonText = twoLinesText(buttonText);
        callActionButton.setText(buttonText);

        //标题设置
        if (null != titleView) {
            // Default title, meaning "you may like", used when the ad gives none.
            String title = "猜你喜欢";
            if (!TextUtils.isEmpty(nativeAdData.getTitle())) {
                title = nativeAdData.getTitle();
            }
            titleView.setText(title);
            mClickViewlist.add(titleView);
        }

        //设置监听
        setViewListener(callActionButton);
        // Hidden until addAdView shows it, so the ad cannot be dismissed before the configured
        // delay.
        closeView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        // Children of a FrameLayout draw in the order they are added, so here the background goes
        // first, then the dark overlay, then this image, then the logo at the bottom-right.
        final ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setId(R.id.img_big);
        final FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        imageParams.gravity = Gravity.CENTER;

        //将原始比例放入媒体布局
        bgBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        setMediaBG(mediaLayout, bgBitmap);

        //上层的镜像
        mediaLayout.addView(imageView, imageParams);

        //设置logo
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaLayout.addView(logoView, logoParams);
        setGGLogo(logoView);
    }

    private void setMediaBG(RatioFrameLayout mediaLayout, Bitmap originalBitmap) {
        // With a bitmap, the background is built synchronously. Without one, it is loaded from the
        // ad's image URL, and if there is no URL a plain half-transparent black fill is used.
        if (null != originalBitmap) {
            //模糊处理的
            ImageView blurView = createBGImageView(getContext(), originalBitmap);
            mediaLayout.addView(blurView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            //设置一层黑色的图片在上面
            ImageView blurImageView = new ImageView(getContext());
            blurImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            blurImageView.setImageResource(R.drawable.blur);
            mediaLayout.addView(blurImageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        } else {
            //这里拿到的是图片的地址
            final String imageUrl = getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                final ImageView blurView = createBGImageView(getContext(), null);
                mediaLayout.addView(blurView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                //设置一层黑色的图片在上面
                ImageView blurImageView = new ImageView(getContext());
                blurImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                blurImageView.setImageResource(R.drawable.blur);
                mediaLayout.addView(blurImageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // The callbacks arrive after this method has returned. If adParam is null by then,
                // they change nothing; otherwise success puts the bitmap into the background view
                // and failure falls back to the black fill.
                loadImage(imageUrl, new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoadSuccess(String imageUrl, Bitmap bitmap) {
                        if(adParam == null) {
                            Logger.error("ad-manager","loadImage error adParam is null");
                            return;
                        }
                        if (null != bitmap) {
                            Logger.debug(TAG, "load bgimg Success");
                            // Kept in bgBitmap so closeAd also recycles the loaded bitmap.
                            bgBitmap = bitmap;
                            blurView.setImageBitmap(bgBitmap);
                        } else {
                            Logger.debug(TAG, "load bgimg failed: bitmap is null");
                            mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                        }
                    }

                    @Override
                    public void onLoadFailed(String imageUrl, String errMsg) {
                        if(adParam == null) {
                            Logger.error("ad-manager","loadImage error adParam is null");
                            return;
                        }
                        Logger.debug(TAG, "load bgimg failed: " + errMsg);
                        mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                    }
                });
            } else {
                mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        Logger.debug(TAG, "setMediaBG end");
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mediaParams.gravity = Gravity.CENTER;

        //这个是自己定义的一个原始比例数字
        float ratio = 1.6f;
        //设置宽度比例
        mediaLayout.setRatio(ratio);
        Logger.debug(TAG, "createView has mediaView, ratio=" + ratio);
        setMediaBG(mediaLayout, nativeAdData.getImageBitmap());

        //广告视频或者图片设置
        if (mediaView instanceof ConstraintLayout) {
            mediaLayout.addView(mediaView);
        } else {
            mediaLayout.addView(mediaView, mediaParams);
        }

        //设置logoLayout
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaLayout.addView(logoView, logoParams);
        setGGLogo(logoView);
    }

    /**
     * Makes the whole ad view fill its parent so the backdrop covers everything; the boolean
     * return value is read by the base class.
     */
    @Override
    protected boolean setShowLayoutParams() {
        //设置layout
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        return true;
    }

    private void setViewListener(final TextView buttonTextView) {

        // An empty listener still makes the backdrop clickable, so taps outside the dialog are
        // consumed here instead of reaching views underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        nativeAdData.setListener(new NativeData.Listener() {

            @Override
            public void onShow(int width) {
            }

            // On an error the ad's own button text is restored, in case an open or install label
            // had replaced it.
            @Override
            public void onError(int errorcode, String msg) {
                if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
                    if (buttonTextView != null) {
                        buttonTextView.setText(twoLinesText(nativeAdData.getButtonText()));
                    }
                }
            }

            @Override
            public void onClickOpen() {
                // Open and install labels replace the button text only when the ad supplied button
                // text of its own; both are four characters, so sub-style 16 splits them into two
                // lines.
                if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
                    if (buttonTextView != null) {
                        buttonTextView.setText(twoLinesText("点击打开"));
                    }
                }
            }

            @Override
            public void onClickInstall() {
                if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
                    if (buttonTextView != null) {
                        buttonTextView.setText(twoLinesText("点击安装"));
                    }
                }
            }
        });

        //适配中间布局
        dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View constraintLayout = dialogView.findViewById(R.id.constraintLayout);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) constraintLayout.getLayoutParams();

                int dvWidth = dialogView.getWidth();
                int dvHeight = dialogView.getHeight();

                int cvWidth = constraintLayout.getWidth();
                int cvHeight = constraintLayout.getHeight();

                if (cvWidth < dvWidth || cvHeight < dvHeight) {
                    layoutParams.width = dvWidth;
                    layoutParams.height = dvHeight;
                    constraintLayout.setLayoutParams(layoutParams);
                } else {
                    //适配完成的之后删除适配的监听
                    dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });


        //关闭事件
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

    }

    private String twoLinesText(String msg) {
        // Only a four-character label in sub-style 16 is split after its second character, so
        // "点击安装" becomes "点击\n安装". The same label in sub-style 17, or any label of another length,
        // comes back unchanged.
        if (!TextUtils.isEmpty(msg) && (msg.length() == 4) && (substyle == 16)) {
            StringBuilder modifiedString = new StringBuilder(msg.substring(0, 2)).append("\n").append(msg.substring(2));
            msg = modifiedString.toString();
        }
        return msg;
    }

    @Override
    protected void addAdView(AdContainer adContainer, String clickUrl) {
        super.addAdView(adContainer, clickUrl);
        // A positive delay, in milliseconds, shows the close button later from a posted Runnable;
        // zero or a negative delay shows it straight away.
        int xDelay = getXDelay(adParam);
        if (xDelay > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeView.setVisibility(View.VISIBLE);
                }
            }, xDelay);
        } else {
            closeView.setVisibility(View.VISIBLE);
        }

        final View buttonLayout = dialogView.findViewById(R.id.btn_layout);
        AnimatorSet animSet = new AnimatorSet();
        // Each axis goes from full size to 80% and back within the 1000 ms set on the set,
        // repeating forever, so the button area pulses. The set is kept in the inherited animator
        // field.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(buttonLayout, "scaleX", 1.0F, 0.8F, 1.0F);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(buttonLayout, "scaleY", 1.0F, 0.8F, 1.0F);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        animSet.setDuration(1000);
        animSet.play(scaleXAnimator).with(scaleYAnimator);
        animator = animSet;
        animSet.start();
    }

    @Override
    public void closeAd() {
        // Runs the base close first and then recycles the background bitmap. Setting the field to
        // null means a second closeAd will not recycle the bitmap again.
        super.closeAd();
        //回收bitmap
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    @Override
    protected String adType() {
        // Type key this view reports for plaque, that is interstitial-style, ads.
        return "plaque";
    }
}
