/*
 * Gives several names to each Android log level: debug and log go through d, info through i, and
 * error through e, while the three-argument error also hands the throwable's stack trace to Log.e.
 */
package com.brilavan.core.common.utils;

import android.util.Log;

/**
 * The library's log: every name hands on to android.util.Log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }
}
