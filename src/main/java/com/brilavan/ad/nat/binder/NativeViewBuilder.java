package com.brilavan.ad.nat.binder;

import android.view.View;

import com.brilavan.ad.nat.NativeAdView;

/**
 * Names the views of an ad layout by their ids, under one root view, and builds the ad view that
 * the ad's network is shown.
 */
public class NativeViewBuilder {

    private final View rootView;
    private int mediaViewId;
    private int logoViewId;
    private int callToActionId;
    private int titleId;
    private int descId;
    private int iconId;

    public NativeViewBuilder(View rootView) {
        this.rootView = rootView;
    }

    public NativeViewBuilder setMediaViewId(int id) {
        mediaViewId = id;
        return this;
    }

    public NativeViewBuilder setLogoViewId(int id) {
        logoViewId = id;
        return this;
    }

    public NativeViewBuilder setCallToActionId(int id) {
        callToActionId = id;
        return this;
    }

    public NativeViewBuilder setTitleId(int id) {
        titleId = id;
        return this;
    }

    public NativeViewBuilder setDescId(int id) {
        descId = id;
        return this;
    }

    public NativeViewBuilder setIconId(int id) {
        iconId = id;
        return this;
    }

    public NativeAdView build() {
        return new NativeAdView(rootView);
    }
}
