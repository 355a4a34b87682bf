/*
 * One shared instance keeps loaded configs and open views in sparse arrays keyed by config id, and
 * the game's containers by name; a later put under the same key replaces the earlier entry.
 */
package com.brilavan.ad.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.brilavan.ad.nat.base.BaseNativeView;
import com.brilavan.core.kinetic.session.AppSession;

import java.util.HashMap;

/**
 * Knows the loaded configs, the ad views open now and the containers the game registered.
 */
public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    private final SparseArray<AdConfig> adParams = new SparseArray<>();
    private final SparseArray<BaseNativeView> adViews = new SparseArray<>();
    private final HashMap<String, ViewGroup> adContainers = new HashMap<>();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public Context getApplication() {
        return AppSession.getInstance().getApplication();
    }

    public Context getContext() {
        // Gives the same application context as getApplication, taken from AppSession.
        return getApplication();
    }

    /**
     * Package-private, reached from AdConfig.notifyLoadSuccess.
     */
    void putAdParam(AdConfig config) {
        adParams.put(config.getId(), config);
    }

    public AdConfig getAdParam(int id) {
        return adParams.get(id);
    }

    public void registerAdContainer(String name, ViewGroup container) {
        adContainers.put(name, container);
    }

    public ViewGroup getAdContainer(String name) {
        return adContainers.get(name);
    }

    public void putAdView(AdConfig config, BaseNativeView view) {
        // The config is stored with the view so closeAd can match the view to its position name.
        adParams.put(config.getId(), config);
        adViews.put(config.getId(), view);
    }

    public BaseNativeView getAdView(int id) {
        return adViews.get(id);
    }

    public void removeAdView(int id) {
        // Only the view is dropped; its config stays in adParams.
        adViews.remove(id);
    }

    /** Closes the view open at the position of that name, if any. */
    public void closeAd(String positionName) {
        // Walks backwards because each view's closeAd calls removeAdView, which shifts the later
        // indices; a null position name matches nothing.
        for (int i = adViews.size() - 1; i >= 0; i--) {
            BaseNativeView view = adViews.valueAt(i);
            AdConfig config = adParams.get(adViews.keyAt(i));
            if (config != null && config.getPositionName() != null && config.getPositionName().equals(positionName)) {
                view.closeAd();
            }
        }
    }
}
