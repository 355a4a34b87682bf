/*
 * Lays out a video-style ad from native_reward_video_layout, plus a separate bottom bar from
 * native_bottom_view with icon, title, description and button. createView fills the bar's texts
 * from the ad data and gives their ids to the binder, but adds only the main layout to this view.
 * The bar is exposed through getBottomView for the caller to place. A still image gets a blurred
 * backdrop underneath, built by setMediaBG from a copy of the image or from an image URL loaded
 * asynchronously, and closeAd recycles that backdrop bitmap.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.appcleaner.applock.msg_style.R;
import com.bumptech.glide.Glide;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.nat.binder.NativeViewBinder;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.image.ImageLoader;
import com.brilavan.core.common.utils.Logger;

public class NativeVideoAdView extends BaseNativeView {
    private static final String TAG = NativeVideoAdView.class.getSimpleName();

    private View layoutView;

    private RelativeLayout bottomView;
    /**
     * Never attached by this class; whoever shows the ad must add the bar itself.
     */
    public RelativeLayout getBottomView(){return bottomView;}

    private ImageView iconView;
    private RatioFrameLayout mediaLayout;
    private ImageView adLogoView;
    /**
     * Backdrop bitmap held by this view: either the copy made in setImageViewParams or the bitmap
     * delivered by the URL load. It is recycled in closeAd.
     */
    private Bitmap bgBitmap;

    private View.OnClickListener listener;

    public NativeVideoAdView(@NonNull Context context, NativeAd nativeAdData) {
        super(context, nativeAdData);
    }

    @Override
    protected String adType() {
        return "video";
    }

    @Override
    public void closeAd() {
        Logger.i(TAG, "closeAd id=" + adParam.getId());
        super.closeAd();
        // Recycled only after the base close has run; it is set to null so a second close does
        // nothing.
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    @Override
    protected void createView() {
        layoutView = inflate(getContext(), R.layout.native_reward_video_layout, null);
        NativeViewBinder nativeViewBinder = new NativeViewBinder(layoutView);
        nativeViewBinder.setMediaViewId(R.id.media_container);
        builder = nativeViewBinder;

        mediaLayout = layoutView.findViewById(R.id.media_container);
        adLogoView = layoutView.findViewById(R.id.ad_logo);

        bottomView = (RelativeLayout) inflate(getContext(), R.layout.native_bottom_view, null);
        TextView title = bottomView.findViewById(R.id.tv_tittle);
        iconView = bottomView.findViewById(R.id.img_icon);
        builder.setTitleId(R.id.tv_tittle);
        TextView desc = bottomView.findViewById(R.id.tv_desc);
        builder.setDescId(R.id.tv_desc);
        TextView btnText = bottomView.findViewById(R.id.tv_btn);
        builder.setCallToActionId(R.id.tv_btn);
        builder.setMediaViewId(R.id.media_container);
        // Texts are set once here from nativeAdData, independent of which media path runs later.
        title.setText(nativeAdData.getTitle());
        desc.setText(nativeAdData.getDesc());
        btnText.setText(nativeAdData.getButtonText());
        mClickViewlist.add(title);
        mClickViewlist.add(desc);
        mClickViewlist.add(btnText);

        // With no bitmap from the ad data, the logo keeps whatever the inflated layout shows.
        if (nativeAdData.getImageBitmap() != null) {
            adLogoView.setImageBitmap(nativeAdData.getImageBitmap());
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(layoutView, params);
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView img_big = new ImageView(getContext());
        img_big.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img_big.setImageBitmap(bitmap);// 设置大图
        img_big.setId(R.id.img_big);

        // In the image case, the same bitmap also serves as the bottom bar icon.
        iconView.setImageBitmap(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // An image under 150 px in either dimension is shown centered at its own size instead of
        // filling the container. Example: a 120 by 300 bitmap gets a 120 by 300 box, because both
        // sides are copied once either one is small.
        if (width < 150.0f || height < 150.0f) {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        // The mutable RGB_565 copy is separate from the displayed bitmap, so recycling bgBitmap in
        // closeAd leaves the shown image alone; if copy returns null, setMediaBG takes its URL
        // path.
        bgBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        setMediaBG(mediaLayout, bgBitmap);
        // Added after the backdrop layers so the image draws on top of them.
        mediaLayout.addView(img_big, layoutParams);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        mediaLayout.addView(mediaView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // For media views the icon comes from the icon URL instead of the image bitmap; with no
        // URL it keeps the inflated default.
        if (!TextUtils.isEmpty(nativeAdData.getIconUrl())) {
            Glide.with(mediaView.getContext()).load(nativeAdData.getIconUrl()).into(iconView);
        }
    }

    @Override
    protected boolean setShowLayoutParams() {
        // There is nothing to size here: the layout was already added with MATCH_PARENT in
        // createView.
        return true;
    }

    /**
     * Adds two full-size layers beneath the main image: a backdrop and the blur drawable over it.
     * With a bitmap, both layers are filled at once. Without one, they are added empty and the
     * backdrop is filled when loadImage succeeds. A failed or null load, or no URL at all, gives
     * mediaLayout the #80000000 background instead.
     */
    private void setMediaBG(RatioFrameLayout mediaLayout, Bitmap bgBitmap) {
        if (bgBitmap != null) {
            ImageView bgImg = createBGImageView(getContext(), bgBitmap);
            bgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mediaLayout.addView(bgImg, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView blurImg = new ImageView(getContext());
            blurImg.setScaleType(ImageView.ScaleType.FIT_XY);
            blurImg.setImageResource(R.drawable.blur);
            mediaLayout.addView(blurImg, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            String imgUrl = getImageUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageView bgImg = createBGImageView(getContext(), null);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                mediaLayout.addView(bgImg, layoutParams);

                ImageView blurImg = new ImageView(getContext());
                blurImg.setScaleType(ImageView.ScaleType.FIT_XY);
                blurImg.setImageResource(R.drawable.blur);
                mediaLayout.addView(blurImg, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                loadImage(imgUrl, new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoadFailed(String imgUrl, String error) {
                        // The callback can arrive after adParam has become null; it then returns
                        // without touching the views.
                        if (adParam == null) {
                            Logger.i("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        Logger.d(TAG, "load bgimg failed: " + error);
                        mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onLoadSuccess(String imgUrl, Bitmap bitmap) {
                        if (adParam == null) {
                            Logger.i("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        if (bitmap == null) {
                            Logger.d(TAG, "load bgimg failed: bitmap is null");
                            mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                        } else {
                            Logger.d(TAG, "load bgimg Success");
                            // The loaded bitmap becomes bgBitmap, so closeAd recycles it as well.
                            NativeVideoAdView.this.bgBitmap = bitmap;
                            bgImg.setImageBitmap(NativeVideoAdView.this.bgBitmap);
                        }
                    }
                });


            } else {
                mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        Logger.d(TAG, "setMediaBG end");
    }
}
