package com.brilavan.core.common.utils;

import android.os.Looper;

/**
 * Runs work on the main thread: at once when already on it, otherwise posted to it.
 */
public class ThreadUtil {

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HandlerUtils.postDelayed(runnable, 0);
        }
    }
}
