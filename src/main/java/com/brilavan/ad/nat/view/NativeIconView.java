/*
 * Shows an icon-sized ad at an absolute position given by adParam's x, y, width and height
 * strings. createView only makes the root FrameLayout and the views it will later hold.
 * setShowLayoutParams then stacks, in drawing order, the media container, the logo row, a GIF
 * border and a close button. It also places this view through margins on a white background.
 * setImageViewParams and setMediaViewParams put the content into the media container.
 */
package com.brilavan.ad.nat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.nat.binder.NativeViewBinder;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.display.DensityUtils;

import pl.droidsonroids.gif.GifImageView;

public class NativeIconView extends BaseNativeView {
    private static final String TAG = "NativeIconView";

    private RatioFrameLayout mMediaViewContainer;
    private FrameLayout layout;
    private LinearLayout logoView;


    public NativeIconView(@NonNull Context context, @NonNull NativeAd nativeAdData) {
        super(context, nativeAdData);
    }

    @Override
    protected String adType() {
        return "icon";
    }

    @Override
    protected void createView() {
        layout = new FrameLayout(getContext());
        mMediaViewContainer = new RatioFrameLayout(getContext());
        logoView = new LinearLayout(getContext());
        logoView.setOrientation(LinearLayout.HORIZONTAL);
        layout.setId(R.id.dialog_layout);
        mMediaViewContainer.setId(R.id.fl_mediaViewContainer);
        logoView.setId(R.id.logo_view);

        addView(layout);
        // Only the root layout is registered as clickable; the close button added later has its
        // own listener.
        mClickViewlist.add(layout);

        NativeViewBinder nativeViewBinder = new NativeViewBinder(layout);
        nativeViewBinder.setMediaViewId(R.id.fl_mediaViewContainer);
        nativeViewBinder.setLogoViewId(R.id.logo_view);
        builder = nativeViewBinder;

    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView img_big = new ImageView(getContext());
        img_big.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img_big.setImageBitmap(bitmap);// 设置大图
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mMediaViewContainer.addView(img_big, layoutParams);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mMediaViewContainer.addView(mediaView, layoutParams);
    }

    @Override
    protected boolean setShowLayoutParams() {
        // parseInt throws NumberFormatException for a missing or non-numeric value, and nothing in
        // this method catches it.
        int x = Integer.parseInt(adParam.getValue("x"));
        int y = Integer.parseInt(adParam.getValue("y"));
        int w = Integer.parseInt(adParam.getValue("width"));
        int h = Integer.parseInt(adParam.getValue("height"));

        int gg_padding = DensityUtils.dp2px(getContext(), 2.0f);
        int close_wh = DensityUtils.dp2px(getContext(), 15.0f);


        // Height is width times 6/5 in integer arithmetic: w=100 gives 120, w=101 gives 121. It
        // depends only on w, not on h.
        FrameLayout.LayoutParams icon_params = new FrameLayout.LayoutParams(w, w * 6 / 5);
        icon_params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        icon_params.setMargins(gg_padding, gg_padding, gg_padding, gg_padding);
        // The container is attached here rather than in createView, so a second call would re-add
        // a view that already has a parent, which Android rejects.
        layout.addView(mMediaViewContainer, icon_params);

        FrameLayout.LayoutParams logo_params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        logo_params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layout.addView(this.logoView, logo_params);

        //设置logo
        setGGLogo(this.logoView);

        // Added after the media and logo so it draws over them; the border comes from the
        // background resource, not from an image source.
        GifImageView gifImageView = new GifImageView(getContext());
        gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        gifImageView.setBackgroundResource(R.drawable.native_msg_gif_border);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(gifImageView, params);

        ImageView close = new ImageView(getContext());
        close.setImageResource(R.drawable.native_close);
        FrameLayout.LayoutParams close_params = new FrameLayout.LayoutParams(close_wh, close_wh);
        close_params.gravity = Gravity.TOP | Gravity.RIGHT;
        close_params.setMargins(gg_padding, gg_padding, gg_padding, gg_padding);
        // Added last so the close button sits above the border and can be tapped.
        layout.addView(close, close_params);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

        // This view takes the requested w by h box at (x, y) through margins, so its parent must
        // honour FrameLayout margins.
        FrameLayout.LayoutParams params_fl = new FrameLayout.LayoutParams(w, h);
        params_fl.topMargin = y;
        params_fl.leftMargin = x;
        setLayoutParams(params_fl);
        setBackgroundColor(Color.WHITE);
        return true;
    }
}
