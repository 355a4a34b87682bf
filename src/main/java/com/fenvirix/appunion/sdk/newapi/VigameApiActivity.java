package com.fenvirix.appunion.sdk.newapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirix.appunion.sdk.SdkUtils;

/**
 * Shows the ad view handed to SdkUtils.setAdView full screen; SdkUtils.closeAdActivity finishes it.
 * Going away by any other way (Back) is sent to the interstitial as its forced close.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A close by the close button has already unregistered the interstitial's receiver.
        sendBroadcast(new Intent("action_destroy"));
    }
}
