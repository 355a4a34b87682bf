/*
 * Looks up the platform's status_bar_height dimension by name and returns it in pixels.
 * getIdentifier returns 0 when the resource is missing, and then the height is 0.
 */
package com.brilavan.core.common.utils;

import android.content.Context;

/**
 * The height of the system status bar.
 */
public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
