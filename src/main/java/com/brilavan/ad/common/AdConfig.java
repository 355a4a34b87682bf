/*
 * Holds one load's position parameters as strings, copied when the config is built and parsed only
 * when read, so a missing or malformed number falls back to a default instead of failing. Loaders
 * and views call the notify and report methods, which forward to the listener when one is set and
 * do nothing otherwise. A successful load also files the ad in AdStore and the config in AdManager
 * under the config's id, which is how views and later lookups find them. Bids are decided by the
 * listener and relayed to the bidding callback.
 */
package com.brilavan.ad.common;

import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.base.BaseNativeView;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad load: the position's parameters as strings, and the channel through which the loaders and
 * views report back to the caller's {@link Listener}.
 */
public class AdConfig {

    /** The caller's side of a load: every notify and report call ends here. */
    public interface Listener {
        void onAdResponse(AdConfig config);

        void onLoadSuccess(AdConfig config, NativeAd ad);

        void onLoadFailed(AdConfig config, String code, String msg);

        void onRenderFailed(AdConfig config, String code, String msg);

        /** Decides a bid: true wins it. */
        boolean onBidPrice(AdConfig config, int price);

        void onClicked(AdConfig config);

        void onExposed(AdConfig config);

        void onDislike(AdConfig config);

        void onClosed(AdConfig config);

        void onError(AdConfig config, String code, String msg, String detail, String extra);
    }

    public interface BiddingCallback {
        void onWin();

        void onFail();
    }

    public interface DestroyCallback {
        void onDestroy();
    }

    /**
     * Filled from the constructor's map, so later changes to the caller's map are not seen here,
     * and setValue writes only this copy.
     */
    private final HashMap<String, String> values = new HashMap<>();
    private final HashMap<String, String> extraParams = new HashMap<>();
    private Listener listener;
    private BiddingCallback biddingCallback;
    private DestroyCallback destroyCallback;
    /**
     * Set by the first notifyClosed and never cleared, so a config closes at most once.
     */
    private boolean closed;

    public AdConfig(Map<String, String> params) {
        values.putAll(params);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    private int getInt(String key, int defValue) {
        try {
            // Integer.parseInt throws NumberFormatException for a missing key (null) as well as
            // for text like "12.5", so both give defValue, while "12" gives 12.
            return Integer.parseInt(values.get(key));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public int getId() {
        // A config without a parseable id answers -1, and AdStore and AdManager then file it under
        // -1.
        return getInt("id", -1);
    }

    public String getCode() {
        return values.get("code");
    }

    public String getType() {
        return values.get("type");
    }

    public String getPositionName() {
        return values.get("positionName");
    }

    public String getPositionType() {
        return values.get("positionType");
    }

    public String getEcpm() {
        return values.get("ecpm");
    }

    public boolean isBidding() {
        // Boolean.parseBoolean is true only for "true" in any letter case, so a missing key or any
        // other text is false.
        return Boolean.parseBoolean(values.get("bidding"));
    }

    public int getSubStyle() {
        return getInt("subStyle", 0);
    }

    public int getStyle() {
        return getInt("style", 0);
    }

    public String getPlatform() {
        return values.get("platform");
    }

    /**
     * Hands out the map itself, so callers fill or read it in place.
     */
    public HashMap<String, String> getExtraParams() {
        return extraParams;
    }

    public void setBiddingCallback(BiddingCallback biddingCallback) {
        this.biddingCallback = biddingCallback;
    }

    public void setDestroyCallback(DestroyCallback destroyCallback) {
        this.destroyCallback = destroyCallback;
    }

    public void notifyAdResponse() {
        if (listener != null) {
            listener.onAdResponse(this);
        }
    }

    /** The loaded ad is stored under this config's id, where its views and AdManager find it. */
    public void notifyLoadSuccess(NativeAd ad) {
        // Stored before the listener runs, so the listener can already look up the ad and the
        // config by id.
        AdStore.getInstance().putAd(getId(), ad);
        AdManager.getInstance().putAdParam(this);
        if (listener != null) {
            listener.onLoadSuccess(this, ad);
        }
    }

    public void notifyLoadFailed(String code, String msg) {
        if (listener != null) {
            listener.onLoadFailed(this, code, msg);
        }
    }

    public void notifyRenderFailed(String code, String msg) {
        if (listener != null) {
            listener.onRenderFailed(this, code, msg);
        }
    }

    /** The caller decides the bid, then the loader's callback hears whether it won. */
    public void notifyBidPrice(int price) {
        // With no listener the bid counts as lost, so a set bidding callback still hears onFail.
        boolean win = listener != null && listener.onBidPrice(this, price);
        if (biddingCallback != null) {
            if (win) {
                biddingCallback.onWin();
            } else {
                biddingCallback.onFail();
            }
        }
    }

    public void notifyClicked() {
        // The open view hears of the click first, then the listener; with no view open under this
        // id only the listener is told.
        BaseNativeView view = AdManager.getInstance().getAdView(getId());
        if (view != null) {
            view.onClick();
        }
        if (listener != null) {
            listener.onClicked(this);
        }
    }

    public void notifyExposed() {
        if (listener != null) {
            listener.onExposed(this);
        }
    }

    public void notifyDislike() {
        if (listener != null) {
            listener.onDislike(this);
        }
    }

    /** Reported once: the view's close and its loader's close both end here. */
    public void notifyClosed() {
        if (closed) {
            return;
        }
        // Set before the callbacks run, so a call back into notifyClosed from either of them
        // returns at once.
        closed = true;
        // The destroy callback runs before the listener hears onClosed.
        if (destroyCallback != null) {
            destroyCallback.onDestroy();
        }
        if (listener != null) {
            listener.onClosed(this);
        }
    }

    public void reportError(String code, String msg, String detail, String extra) {
        if (listener != null) {
            listener.onError(this, code, msg, detail, extra);
        }
    }
}
