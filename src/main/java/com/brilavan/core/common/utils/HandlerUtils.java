/*
 * Runs a Runnable on the main thread after the given delay, from any thread, through one shared
 * main-looper Handler.
 */
package com.brilavan.core.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work on the main thread.
 */
public class HandlerUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}
