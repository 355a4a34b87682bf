package com.baidu.mobads.sdk.internal;

import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdManager;
import com.brilavan.core.common.event.EventManager;

import java.util.HashMap;

/**
 * The library's own statistics of Baidu ads (it sits in the SDK's package but is not the SDK's):
 * a loaded ad with its ecpm, and a shown ad, reported through {@link EventManager#reporter}.
 */
public class Inspent {

    /** A loaded ad: "ad_load" with the position's id, code, type and name, and the ecpm. */
    public static void tjEvent(AdConfig config, String ecpm) {
        HashMap<String, String> params = params(config);
        params.put("ecpm", ecpm);
        report("ad_load", params);
    }

    /** A shown ad: "ad_show" with the position's id, code, type and name. */
    public static void tjShowEvent(AdConfig config) {
        report("ad_show", params(config));
    }

    private static HashMap<String, String> params(AdConfig config) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(config.getId()));
        params.put("code", config.getCode());
        params.put("type", config.getType());
        params.put("positionName", config.getPositionName());
        return params;
    }

    private static void report(String event, HashMap<String, String> params) {
        if (EventManager.reporter != null) {
            EventManager.reporter.reportEvent(AdManager.getInstance().getApplication(), event, params);
        }
    }
}
