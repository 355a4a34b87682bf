package com.fenvirix.appunion.sdk.newapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirix.appunion.sdk.SdkUtils;

/**
 * Shows the ad view handed to SdkUtils.setAdView full screen; SdkUtils.closeAdActivity finishes it.
 */
public class VigameApiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View adView = SdkUtils.getAdView(this);
        if (adView == null) {
            finish();
            return;
        }
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        setContentView(adView);
    }
}
