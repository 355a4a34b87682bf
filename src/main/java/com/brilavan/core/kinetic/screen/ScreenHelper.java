/*
 * A process-wide singleton that caches one orientation value. The value is 1 (portrait) until
 * updateActivity first reads an activity's configuration, and after that it is whatever that call
 * stored.
 */
package com.brilavan.core.kinetic.screen;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * The orientation of the activity it was last updated with: 0 landscape, 1 portrait.
 */
public class ScreenHelper {

    private static final ScreenHelper INSTANCE = new ScreenHelper();

    private int orientation = 1;

    public static ScreenHelper getInstance() {
        return INSTANCE;
    }

    public void updateActivity(Activity activity) {
        int current = activity.getResources().getConfiguration().orientation;
        // Only ORIENTATION_LANDSCAPE gives 0, so portrait and undefined both map to 1.
        orientation = current == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
    }

    public int getOrientation() {
        return orientation;
    }
}
