package com.fenvirix.appunion.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Hands the ad's view to the full-screen ad activity and closes that activity.
 */
public class SdkUtils {

    private static View adView;
    private static WeakReference<Activity> adActivity;

    /**
     * Keeps the view the next ad activity shows.
     */
    public static void setAdView(View view) {
        adView = view;
    }

    /**
     * Gives the ad activity the view to show and remembers the activity for closeAdActivity.
     */
    public static View getAdView(Activity activity) {
        adActivity = new WeakReference<>(activity);
        return adView;
    }

    /**
     * Finishes the ad activity and lets go of its view.
     */
    public static void closeAdActivity(Context context) {
        Activity activity = adActivity != null ? adActivity.get() : null;
        if (activity != null) {
            activity.finish();
        }
        adActivity = null;
        adView = null;
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
