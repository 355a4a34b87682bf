/*
 * Keeps no state of its own: every call looks up the SharedPreferences file by name again through
 * AppSession's Application, in private mode, and then reads or writes one boolean or int value in
 * it.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilavan.core.kinetic.session.AppSession;

/**
 * Reads and writes the SharedPreferences file of the given name, through the application.
 */
public class PreferenceUtils {

    /**
     * AppSession's Application must be set first, because getApplication() returns null until then
     * and every method here would throw a NullPointerException.
     */
    private static SharedPreferences prefs(String name) {
        return AppSession.getInstance().getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String name, String key, boolean defValue) {
        return prefs(name).getBoolean(key, defValue);
    }

    public static void putBoolean(String name, String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call sees the new value.
        prefs(name).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String name, String key, int defValue) {
        return prefs(name).getInt(key, defValue);
    }

    public static void putInt(String name, String key, int value) {
        prefs(name).edit().putInt(key, value).apply();
    }
}
