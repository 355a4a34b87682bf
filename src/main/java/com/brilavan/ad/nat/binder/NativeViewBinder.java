package com.brilavan.ad.nat.binder;

import android.view.View;

/**
 * The builder the ad views use to name their layout's views.
 */
public class NativeViewBinder extends NativeViewBuilder {

    public NativeViewBinder(View rootView) {
        super(rootView);
    }
}
