package com.brilavan.ad.nat;

import android.content.Context;

import com.brilavan.ad.common.AdConfig;

/**
 * A loaded native ad: its creative and the config it was loaded for.
 */
public class NativeAd extends NativeData {

    private final Context context;
    private final AdConfig config;

    public NativeAd(Context context, AdConfig config) {
        this.context = context;
        this.config = config;
    }

    public Context getContext() {
        return context;
    }

    public AdConfig getConfig() {
        return config;
    }

    /** The creative, once it has something to show: a media view or an image. */
    public NativeData getData() {
        return getMediaView() != null || getImageUrl() != null ? this : null;
    }
}
