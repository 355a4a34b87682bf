/*
 * Builds a message-style ad from plain views: a media container and two transparent click areas
 * stacked in one FrameLayout, then sizes and places them from a JSON layout. createView creates
 * the views, gives each an id and hands the same ids to a NativeViewBinder. setShowLayoutParams
 * reads view_json from adParam and takes the bounding box of its showRect and click rectangles. It
 * then puts this view at the box's top-left corner and offsets each child inside it. It uses the
 * fields createView sets, so createView must have run first.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.appcleaner.applock.msg_style.R;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.ad.nat.binder.NativeViewBinder;
import com.brilavan.core.common.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeEmbeddedAdView extends BaseNativeView {
    private static final String TAG = "NativeEmbeddedAdView";

    private FrameLayout mediaView;// 大图或视频的容器
    private View click1;// 点击区
    private TextView click2;// 按钮栏
    /**
     * Logo row, created in createView but attached only by setShowLayoutParams, inside the
     * bottom-right corner of mediaView.
     */
    private LinearLayout logoView;
    /**
     * Root of the ad content; the order of its children sets which one draws on top.
     */
    private FrameLayout layout;


    public NativeEmbeddedAdView(@NonNull Context context, NativeAd nativeAdData) {
        super(context, nativeAdData);
        Logger.i(TAG, "NativeEmbeddedAdView -- NativeAdData:" + nativeAdData);
    }

    @Override
    protected String adType() {
        return "msg";
    }

    @Override
    protected void createView() {
        mediaView = new FrameLayout(getContext());
        click1 = new View(getContext());
        click2 = new TextView(getContext());
        layout = new FrameLayout(getContext());
        logoView = new LinearLayout(getContext());
        logoView.setOrientation(LinearLayout.HORIZONTAL);

        // Added in this order so the two click areas draw over the media container.
        layout.addView(mediaView);
        layout.addView(click1);
        layout.addView(click2);
        addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // These ids must stay in step with the ones passed to the binder below; click1 has no
        // binder role and is only made clickable later.
        mediaView.setId(R.id.fl_mediaViewContainer);
        click1.setId(R.id.dialog_layout);
        click2.setId(R.id.dialog_btn);
        // Transparent until view_json supplies a color, so by default the click areas are
        // invisible overlays.
        click1.setBackgroundColor(Color.TRANSPARENT);
        click2.setBackgroundColor(Color.TRANSPARENT);
        logoView.setId(R.id.logo_view);

        NativeViewBinder nativeViewBinder = new NativeViewBinder(layout);
        nativeViewBinder.setCallToActionId(R.id.dialog_btn);
        nativeViewBinder.setMediaViewId(R.id.fl_mediaViewContainer);
        nativeViewBinder.setLogoViewId(R.id.logo_view);
        builder = nativeViewBinder;
    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView img_big = new ImageView(getContext());
        img_big.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img_big.setId(R.id.img_big);
        img_big.setImageBitmap(bitmap);// 设置大图

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        mediaView.addView(img_big, layoutParams);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        this.mediaView.addView(mediaView, layoutParams);
    }

    @Override
    protected boolean setShowLayoutParams() {
        try {
            // The JSON is read as a showRect object and a clickRect array of objects with x, y, w,
            // h and an optional color; any missing number reads as 0 through optInt.
            String view_json = adParam.getValue("view_json");
            JSONObject jsonObject = new JSONObject(view_json);
            Logger.i(TAG, "NativeEmbeddedAdView -- showAd json:" + view_json);
            JSONObject showRect = jsonObject.optJSONObject("showRect");
            JSONArray jsonArray = jsonObject.optJSONArray("clickRect");
            // Without a showRect and at least one click rectangle no sizes are set, but the logo
            // placement and click registration below still run.
            if (jsonArray != null && jsonArray.length() > 0 && showRect != null) {
                JSONObject clickRect1 = jsonArray.optJSONObject(0);
                JSONObject clickRect2 = null;
                // Only the first two clickRect entries are read; later ones are ignored.
                if (jsonArray.length() > 1) {
                    clickRect2 = jsonArray.optJSONObject(1);
                    if (clickRect2 != null) {
                        String color2 = clickRect2.optString("color");
                        // Only values containing "#" reach Color.parseColor. Any other value, or one
                        // it cannot parse, leaves the transparent default.
                        if (!TextUtils.isEmpty(color2) && color2.contains("#")) {
                            try {
                                click2.setBackgroundColor(Color.parseColor(color2));
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                String color1 = clickRect1.optString("color");
                if (!TextUtils.isEmpty(color1) && color1.contains("#")) {
                    try {
                        click1.setBackgroundColor(Color.parseColor(color1));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

                int click1_x = clickRect1.optInt("x");
                int click1_y = clickRect1.optInt("y");
                int click1_w = clickRect1.optInt("w");
                int click1_h = clickRect1.optInt("h");
                int click1_right = click1_w + click1_x;
                int click1_bottom = click1_h + click1_y;

                // With no usable second rectangle, click2 takes click1's rectangle and overlaps it
                // exactly.
                int click2_x = click1_x;
                int click2_y = click1_y;
                int click2_w = click1_w;
                int click2_h = click1_h;
                int click2_right = click1_right;
                int click2_bottom = click1_bottom;

                if (clickRect2 != null) {
                    click2_x = clickRect2.optInt("x");
                    click2_y = clickRect2.optInt("y");
                    click2_w = clickRect2.optInt("w");
                    click2_h = clickRect2.optInt("h");
                    click2_right = click2_w + click2_x;
                    click2_bottom = click2_h + click2_y;
                }

                int showRect_x = showRect.optInt("x");
                int showRect_y = showRect.optInt("y");
                int showRect_w = showRect.optInt("w");
                int showRect_h = showRect.optInt("h");

                // Bounding box of all three rectangles. Example: click1 x=100, y=400, w=200, h=60,
                // no click2, showRect x=50, y=100, w=300, h=250 gives left 50, top 100, width
                // max(300,300,350)-50=300 and height max(460,460,350)-100=360.
                int clickLeft = Math.min(Math.min(click1_x, click2_x), showRect_x);
                int clickTop = Math.min(Math.min(click1_y, click2_y), showRect_y);
                int width = Math.max(Math.max(click1_right, click2_right), showRect_x + showRect_w) - clickLeft;
                int height = Math.max(Math.max(click1_bottom, click2_bottom), showRect_y + showRect_h) - clickTop;

                // The box is applied to this view through margins, so its parent must honour
                // FrameLayout margins; the box's top-left becomes the origin for the children
                // below.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                params.topMargin = clickTop;
                params.leftMargin = clickLeft;
                setLayoutParams(params);

                // Each child margin is its screen rectangle minus the box origin; in the example
                // click1 lands at left 50, top 300 and mediaView at 0, 0.
                FrameLayout.LayoutParams click1_Params = new FrameLayout.LayoutParams(click1_w, click1_h);
                click1_Params.topMargin = click1_y - clickTop;
                click1_Params.leftMargin = click1_x - clickLeft;
                click1.setLayoutParams(click1_Params);

                FrameLayout.LayoutParams click2_Params = new FrameLayout.LayoutParams(click2_w, click2_h);
                click2_Params.topMargin = click2_y - clickTop;
                click2_Params.leftMargin = click2_x - clickLeft;
                click2.setLayoutParams(click2_Params);

                FrameLayout.LayoutParams showRect_Params = new FrameLayout.LayoutParams(showRect_w, showRect_h);
                showRect_Params.topMargin = showRect_y - clickTop;
                showRect_Params.leftMargin = showRect_x - clickLeft;
                mediaView.setLayoutParams(showRect_Params);
            }
        } catch (JSONException e) {
            // A malformed view_json only skips the sizing; the method carries on and still returns
            // true.
            e.printStackTrace();
        }

        // 设置logo位置
        FrameLayout.LayoutParams logo_params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        logo_params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Because logoView is attached here, this method can run only once per instance: Android
        // refuses to add a view that already has a parent.
        mediaView.addView(logoView, logo_params);

        // 设置logo
        setGGLogo(logoView);

        // All three areas are registered, the transparent overlays included, so any of them can
        // take the ad click.
        mClickViewlist.add(click1);
        mClickViewlist.add(mediaView);
        mClickViewlist.add(click2);
        return true;
    }
}
