// Stand-in for the Baidu ad SDK's BaiduNativeManager (the SDK is served by no registry here). It
// serves, for a placement code, the ads its caller put into it, and holds only the members the
// loaders call.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaiduNativeManager {

    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> list);

        void onNativeFail(int errorCode, String reason);

        void onNoAd(int errorCode, String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }

    public interface ExpressAdListener {
        void onNativeLoad(List<ExpressResponse> list);

        void onNativeFail(int errorCode, String reason);

        void onNoAd(int errorCode, String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }

    public static final int ERROR_NO_CODE = 1;
    public static final int ERROR_NO_AD = 2;

    private static final HashMap<String, List<NativeResponse>> feedAds = new HashMap<>();
    private static final HashMap<String, List<ExpressResponse>> expressAds = new HashMap<>();

    private final Context context;
    private final String code;

    public BaiduNativeManager(Context context, String code) {
        this.context = context;
        this.code = code;
    }

    /** Puts a feed ad for the placement code; the next feed load of that code takes all of them. */
    public static void addFeedAd(String code, NativeResponse response) {
        if (!feedAds.containsKey(code)) {
            feedAds.put(code, new ArrayList<NativeResponse>());
        }
        feedAds.get(code).add(response);
    }

    /** Puts an express ad for the placement code; the next express load of that code takes all of them. */
    public static void addExpressAd(String code, ExpressResponse response) {
        if (!expressAds.containsKey(code)) {
            expressAds.put(code, new ArrayList<ExpressResponse>());
        }
        expressAds.get(code).add(response);
    }

    public void loadFeedAd(RequestParameters parameters, FeedAdListener listener) {
        if (context == null || TextUtils.isEmpty(code)) {
            listener.onNativeFail(ERROR_NO_CODE, "no context or placement code");
            return;
        }
        List<NativeResponse> ads = feedAds.remove(code);
        if (ads == null) {
            listener.onNoAd(ERROR_NO_AD, "no ad for " + code);
        } else {
            listener.onNativeLoad(ads);
        }
    }

    public void loadExpressAd(RequestParameters parameters, ExpressAdListener listener) {
        if (context == null || TextUtils.isEmpty(code)) {
            listener.onNativeFail(ERROR_NO_CODE, "no context or placement code");
            return;
        }
        List<ExpressResponse> ads = expressAds.remove(code);
        if (ads == null) {
            listener.onNoAd(ERROR_NO_AD, "no ad for " + code);
        } else {
            listener.onNativeLoad(ads);
        }
    }
}
