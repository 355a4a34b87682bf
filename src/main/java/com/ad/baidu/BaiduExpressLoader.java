/*
 * Loads one Baidu express ad per AdConfig, renders it through the SDK and reports each lifecycle
 * step back to that config. loadAd starts a request whose ExpressAdListener keeps the first
 * returned response in expressResponses, wraps the SDK's view in a NativeAd and starts rendering.
 * ExpressInteractionHandler then finishes the load on render success: it reports success directly,
 * or for bidding configs it reports a price and waits for BiddingResultHandler. An entry stays in
 * expressResponses from load until the ad is shown, loses its bid, or is passed to releaseAd.
 */
package com.ad.baidu;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import ad.bid.price.util.PriceConverter;
import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.internal.Inspent;
import com.libAD.adapter.BaiduAdapter;
import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdManager;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.NativeAdView;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.utils.Logger;

import java.util.HashMap;
import java.util.List;

public class BaiduExpressLoader {
    /**
     * Uses the adapter's log tag, so messages from this loader appear alongside BaiduAdapter's.
     */
    String tag = BaiduAdapter.TAG;

    /**
     * Responses keyed by AdConfig id, at most one per id, because a second load for the same id
     * overwrites the first through put.
     */
    SparseArray<ExpressResponse> expressResponses = new SparseArray<>();

    /**
     * For a bidding ad still held (not lost its bid) the SDK is told the bid was lost before the
     * entry is dropped.
     */
    public void releaseAd(AdConfig adConfig) {
        // A missing key yields null, so non-bidding or already removed configs skip the bid-fail
        // call, and the removal that follows is then a no-op.
        if(adConfig.isBidding() && expressResponses.get(adConfig.getId()) != null){
            ExpressResponse expressResponse = expressResponses.get(adConfig.getId());
            expressResponse.biddingFail("203");
        }
        expressResponses.remove(adConfig.getId());
    }

    public void loadAd(final AdConfig adConfig) {
        // A new manager is built on every call, bound to the config's ad unit code; results arrive
        // asynchronously at a listener that carries this config.
        BaiduNativeManager baiduNativeManager = new BaiduNativeManager(AdManager.getInstance().getApplication(), adConfig.getCode());

        RequestParameters requestParameters = new RequestParameters.Builder()
                .downloadAppConfirmPolicy(3)
                .build();
        baiduNativeManager.loadExpressAd(requestParameters, new ExpressAdListener(adConfig));
    }

    /**
     * Every failure callback ends in notifyLoadFailed, while the success path only stores and
     * renders, leaving the final success or bid report to ExpressInteractionHandler.
     */
    class ExpressAdListener implements BaiduNativeManager.ExpressAdListener {

        final AdConfig adConfig;

        ExpressAdListener(AdConfig adConfig) {
            this.adConfig = adConfig;
        }

        @Override
        public void onNativeLoad(List<ExpressResponse> list) {
            Log.i(tag, "onNativeLoad:" + (list != null ? list.size() : null));
            // Only the first response is used: a null list, an empty list or a null first element
            // all end in the "data is null" failure; with three responses, index 0 is stored and
            // rendered and the rest are ignored.
            if (list != null && list.size() > 0 && list.get(0) != null) {
                ExpressResponse expressResponse = list.get(0);
                // Stored before rendering, so releaseAd can still send a bid-fail if rendering
                // never completes.
                expressResponses.put(adConfig.getId(),expressResponse);
                adConfig.notifyAdResponse();
                // Bidding configs report the SDK's ECPM level string, and an empty level is only
                // logged here because the load is failed later, on render success; non-bidding
                // configs report the config's own ecpm.
                if(adConfig.isBidding()){
                    if (TextUtils.isEmpty(expressResponse.getECPMLevel())){
                        Log.e(BaiduAdapter.TAG, "ECPM爲空,baidubid源配置错误");
                    }else {
                        Inspent.tjEvent(adConfig,expressResponse.getECPMLevel());
                    }
                }else {
                    Inspent.tjEvent(adConfig,adConfig.getEcpm()+"");
                }
                NativeAd ad = new NativeAd(AdManager.getInstance().getApplication(), adConfig);
                ad.setRenderType("model");
                ad.setMediaView(expressResponse.getExpressAdView());
                // The handler needs both objects: render success swaps the rendered view into the
                // NativeAd and reads the ECPM level from the response again.
                expressResponse.setInteractionListener(new ExpressInteractionHandler(ad, expressResponse));
                // Rendering starts only after the listener is attached, so its success or failure
                // callback reaches ExpressInteractionHandler.
                expressResponse.render();
            } else {
                adConfig.notifyLoadFailed("", "data is null");
            }
        }

        @Override
        public void onNoAd(int errorCode, String reason) {
            Log.i(tag, "onNoAd reason:" + reason);
            // The numeric error code is passed as its decimal string, e.g. 102 becomes "102".
            adConfig.notifyLoadFailed(errorCode+"",reason);
        }

        @Override
        public void onNativeFail(int errorCode, String reason) {
            Log.w(tag, "onLoadFail reason:" + reason+"errorCode:"+errorCode);
            adConfig.notifyLoadFailed(errorCode+"",reason);
        }

        @Override
        public void onVideoDownloadSuccess() {

        }

        @Override
        public void onVideoDownloadFailed() {

        }

        @Override
        public void onLpClosed() {
            Log.i(tag, "onLpClosed.");
        }

        class ExpressInteractionHandler implements ExpressResponse.ExpressInteractionListener {

            final NativeAd nativeAd;
            final ExpressResponse response;

            ExpressInteractionHandler(NativeAd nativeAd, ExpressResponse response) {
                this.nativeAd = nativeAd;
                this.response = response;
            }

            @Override
            public void onAdClick() {
                adConfig.notifyClicked();
                Log.i(tag, "onAdClick");
            }

            @Override
            public void onAdExposed() {
                Log.i(tag, "onADExposed");
            }

            @Override
            public void onAdRenderFail(View view, String msg, int code) {
                Log.i(tag, "onAdRenderFail: " + msg + code);
                // A render failure is reported as a render failure, not a load failure, and the
                // response stays in expressResponses until releaseAd runs.
                adConfig.notifyRenderFailed(code+"",msg);
            }

            @Override
            public void onAdRenderSuccess(View view, float width, float height) {
                Log.i(tag, "onAdRenderSuccess: " + width + ", " + height);
                // The rendered size goes into the extra-params map from the ad's config as
                // strings, e.g. a width of 320.0 becomes "320.0".
                HashMap<String, String> extra = nativeAd.getConfig().getExtraParams();
                extra.put("width", String.valueOf(width));
                extra.put("height", String.valueOf(height));
                // The rendered view replaces the view that was set at load time.
                nativeAd.setMediaView(view);
                nativeAd.setShowListener(new ExpressShowHandler());
                response.setAdDislikeListener(new DislikeHandler());
                // Load success is reported only after render success, and for bidding it waits
                // until onWin. An empty ECPM level fails the load, and a non-numeric one throws
                // NumberFormatException here.
                if(adConfig.isBidding()) {
                    adConfig.setBiddingCallback(new BiddingResultHandler());
                    if (TextUtils.isEmpty(response.getECPMLevel())) {
                        adConfig.notifyLoadFailed("", "ECPM爲空");
                    } else {
                        adConfig.notifyBidPrice(Integer.valueOf(response.getECPMLevel()));
                    }
                }else {
                    adConfig.notifyLoadSuccess(nativeAd);
                }
            }

            @Override
            public void onAdUnionClick() {
                Log.i(tag, "onAdUnionClick");
            }

            class ExpressShowHandler implements NativeData.NativeShowListener {

                @Override
                public void onShow(NativeAdView nativeAdView, List<View> list, FrameLayout.LayoutParams layoutParams) {
                    // Once shown, the entry leaves expressResponses, so a later releaseAd no
                    // longer sends a bid-fail for it.
                    Inspent.tjShowEvent(adConfig);
                    expressResponses.remove(adConfig.getId());
                }
            }

            class DislikeHandler implements ExpressResponse.ExpressDislikeListener {

                @Override
                public void onDislikeWindowShow() {
                    Log.i(tag, "onDislikeWindowShow");
                }

                @Override
                public void onDislikeItemClick(String s) {
                    Log.i(tag, "onDislikeItemClick: " + s);
                    // Only "plaque" configs get the dislike notification, but every config is then
                    // closed by its position name and notified as closed.
                    if (adConfig.getType().equals("plaque")) {
                        adConfig.notifyDislike();
                    }
                    AdManager.getInstance().closeAd(adConfig.getPositionName());
                    adConfig.notifyClosed();
                }

                @Override
                public void onDislikeWindowClose() {
                    Log.i(tag, "onDislikeWindowClose");
                }
            }

            /**
             * Installed on the config during render success; it receives the auction outcome for
             * the price sent through notifyBidPrice.
             */
            class BiddingResultHandler implements AdConfig.BiddingCallback {

                @Override
                public void onWin() {
                    Logger.log(tag, "baidumodel bid onWin");
                    // The ECPM level is parsed, converted by PriceConverter, widened to double and
                    // sent as a string, e.g. a converted 500 is sent as "500.0"; only after that
                    // is load success reported.
                    response.biddingSuccess(String.valueOf((double) PriceConverter.convertPrice(Integer.parseInt(response.getECPMLevel()))));
                    adConfig.notifyLoadSuccess(nativeAd);
                }

                @Override
                public void onFail() {
                    Logger.log(tag, "Headlinemodel bid onFail");
                    response.biddingFail("203");
                    // Dropping the entry here keeps releaseAd from reporting the same loss a
                    // second time.
                    expressResponses.remove(adConfig.getId());
                }
            }
        }
    }
}
