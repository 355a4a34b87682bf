package com.brilavan.ad.common;

import android.app.Activity;
import android.view.View;

/**
 * Where the game puts an ad view when it is shown.
 */
public interface AdContainer {
    void addAdView(View adView, String s);

    Activity getActivity();
}
