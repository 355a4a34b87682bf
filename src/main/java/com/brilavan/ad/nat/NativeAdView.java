package com.brilavan.ad.nat;

import android.view.View;

import com.brilavan.ad.nat.binder.NativeViewBuilder;

/**
 * A shown ad's view, as its binder built it.
 */
public class NativeAdView {

    /** The binder some views use; it binds as {@link NativeViewBuilder} does. */
    public static class NativeViewBinder extends NativeViewBuilder {

        public NativeViewBinder(View rootView) {
            super(rootView);
        }
    }

    private final View contentView;

    public NativeAdView(View contentView) {
        this.contentView = contentView;
    }

    public View getContentView() {
        return contentView;
    }
}
