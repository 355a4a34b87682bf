/*
 * One shared instance maps a config id to its ad, untyped; a put under the same id replaces the
 * earlier ad, and an unknown id gives null.
 */
package com.brilavan.ad.common;

import android.util.SparseArray;

/**
 * Loaded ads, by their config id.
 */
public class AdStore {

    private static final AdStore INSTANCE = new AdStore();

    private final SparseArray<Object> ads = new SparseArray<>();

    public static AdStore getInstance() {
        return INSTANCE;
    }

    public Object getAd(int id) {
        return ads.get(id);
    }

    public void putAd(int id, Object ad) {
        ads.put(id, ad);
    }
}
