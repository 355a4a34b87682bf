/*
 * Stand-in for the appunion ad service's NativeAdLoader (not its code): it serves, for a
 * placement id, the ads its caller put in with putAd, and answers loadFailed when it has none.
 */
package com.fenvirix.appunion.sdk.newapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdLoader {

    private static final Map<String, List<NativeAdData>> ADS = new HashMap<>();

    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NativeAdLoader(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Puts an ad in for the placement; each load serves the oldest ones once. */
    public static synchronized void putAd(String placementId, NativeAdData ad) {
        List<NativeAdData> ads = ADS.get(placementId);
        if (ads == null) {
            ads = new ArrayList<>();
            ADS.put(placementId, ads);
        }
        ads.add(ad);
    }

    private static synchronized List<NativeAdData> take(String placementId, int count) {
        List<NativeAdData> served = new ArrayList<>();
        List<NativeAdData> ads = ADS.get(placementId);
        while (ads != null && !ads.isEmpty() && served.size() < count) {
            served.add(ads.remove(0));
        }
        return served;
    }

    /** Answers on the main looper, as the service does. */
    public void loadAd(final int count, final LoadListener listener) {
        handler.post(() -> {
            List<NativeAdData> served = take(placementId, count);
            if (served.isEmpty()) {
                listener.loadFailed("no ad for placement " + placementId);
            } else {
                listener.loadSuccess(served);
            }
        });
    }

    public interface LoadListener {
        void loadSuccess(List<NativeAdData> list);

        void loadFailed(String msg);
    }

    public interface VideoListener {
        void onVideoLoaded();

        void onVideoLoadFailed(String msg);

        void onVideoPlayError(String msg);

        void onVideoPlayStart();

        void onVideoPlayFinish();

        void onVideoPause();
    }

    public interface InteractionListener {
        void onShow();

        void onClick();
    }

    public interface DownloadListener {
        void onDownloadStart(String appName);

        void onDownloading(int progress, String appName);

        void onDownloadFinish(String appName);

        void onDownloadFailed(String file, String reason);

        void onInstalled(String appName, String packageName);
    }
}
