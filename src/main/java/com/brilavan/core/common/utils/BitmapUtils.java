package com.brilavan.core.common.utils;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /** A copy of the bitmap scaled to width x height, or null for a null bitmap. */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
