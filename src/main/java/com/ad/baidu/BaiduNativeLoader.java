/*
 * Loads one Baidu feed ad per AdConfig and turns the first response into a NativeAd carrying
 * title, description, icon, logo and image list. Depending on the response, the media is a video
 * view, a shake-view layout, or left for later rendering. The FeedAdListener in loadAd builds the
 * ad and keeps the response in nativeResponses. It then reports load success, or for bidding
 * configs a bid price together with a BiddingCallback that reports success on a win. When the ad
 * is shown, the show listener removes the stored entry, sends the price for bidding configs and
 * registers views for interaction; releaseAd drops entries still held.
 */
package com.ad.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ad.bid.price.util.PriceConverter;
import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.INativeVideoListener;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.XNativeView;
import com.baidu.mobads.sdk.internal.Inspent;
import com.libAD.adapter.BaiduAdapter;
import com.brilavan.ad.common.AdConfig;
import com.brilavan.ad.common.AdManager;
import com.brilavan.ad.nat.NativeAd;
import com.brilavan.ad.nat.NativeAdView;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.utils.BitmapUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.session.AppSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BaiduNativeLoader {


    /**
     * Responses keyed by AdConfig id; a later load for the same id overwrites the earlier entry.
     */
    private SparseArray<NativeResponse> nativeResponses = new SparseArray<>();

    /**
     * For a bidding ad still held (neither shown nor lost its bid) the SDK is told the bid was lost
     * before the entry is dropped. Otherwise only the entry is removed.
     */
    public void releaseAd(AdConfig adConfig) {
        // A missing key yields null, so only bidding entries still present get the bid-fail call.
        if(adConfig.isBidding() && nativeResponses.get(adConfig.getId()) != null){
            NativeResponse response = nativeResponses.get(adConfig.getId());
            response.biddingFail("203");
        }
        nativeResponses.remove(adConfig.getId());
    }

    /**
     * Only logs and forwards the close to the config; no stored response is touched.
     */
    public void onAdClose(AdConfig adConfig) {
        Log.i(BaiduAdapter.TAG, " BaiduAgentmsg close");
        adConfig.notifyClosed();
    }


    public void loadAd(final AdConfig adConfig) {
        // A new manager is built on every call, bound to the config's ad unit code; all results
        // arrive at the anonymous listener below.
        BaiduNativeManager baiduNativeManager = new BaiduNativeManager(AdManager.getInstance().getApplication(), adConfig.getCode());
        RequestParameters request = new RequestParameters.Builder()
                .downloadAppConfirmPolicy(3)
                .build();
        baiduNativeManager.loadFeedAd(request, new BaiduNativeManager.FeedAdListener() {

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                // Called before the list is checked, so even an empty result counts as a response
                // before the failure is reported.
                adConfig.notifyAdResponse();
                if (list != null && list.size() > 0 && list.get(0) != null) {
                    final NativeResponse nativeResponse = list.get(0);
                    // Bidding configs report the ECPM level string, and an empty level is only
                    // logged here because the load is failed further down; non-bidding configs
                    // report the config's own ecpm.
                    if(adConfig.isBidding()){
                        if (TextUtils.isEmpty(nativeResponse.getECPMLevel())){
                            Log.e(BaiduAdapter.TAG, "ECPM爲空,baidubid源配置错误");
                        }else {
                            Inspent.tjEvent(adConfig,nativeResponse.getECPMLevel());
                        }
                    }else {
                        Inspent.tjEvent(adConfig,adConfig.getEcpm()+"");
                    }
                    // Stored before the ad is built, so releaseAd can reach the response even if
                    // the load later fails.
                    nativeResponses.put(adConfig.getId(), nativeResponse);
                    final NativeAd ad = new NativeAd(AdManager.getInstance().getApplication(), adConfig);
                    ad.setDesc(nativeResponse.getDesc());
                    ad.setTitle(nativeResponse.getTitle());
                    ad.setIconUrl(nativeResponse.getIconUrl());
                    // The SDK is asked for an 80 by 80 shake view; a null result leaves the media
                    // as built below, while a non-null one wraps that media in the shake layout.
                    View shakeView = nativeResponse.renderShakeView(80, 80, new NativeResponse.AdShakeViewListener() {
                        @Override
                        public void onDismiss() {
                            Log.i(BaiduAdapter.TAG, "ShakeView onDismiss: ");
                        }
                    });
                    Logger.d(BaiduAdapter.TAG,"shakeView是否爲空："+(shakeView==null));

                   // The bundled logo resource is decoded and scaled to 30 by 30 on every load.
                   Bitmap adLogo = BitmapUtils.resize(BitmapFactory.decodeResource(AdManager.getInstance().getApplication()
                           .getResources(), R.drawable.baidu_logo), 30, 30);

                    ad.setAdLogo(adLogo);
                    List<String> imageList = new ArrayList<>();
                    // A single image URL of five characters or fewer is treated as absent.
                    if (nativeResponse.getImageUrl() != null && nativeResponse.getImageUrl().length() > 5) {
                        Log.i(BaiduAdapter.TAG, " BaiduAgentAd type is image");
                        imageList.add(nativeResponse.getImageUrl());
                        ad.setRenderType("SignleImg");
                    }
                    // A non-empty multi-picture list replaces the single image entirely, and its
                    // size picks the render type: one URL gives SignleImg and three give
                    // GroupImgs. With neither source present, the list stays empty and no render
                    // type is set here.
                    if (nativeResponse.getMultiPicUrls() != null && nativeResponse.getMultiPicUrls().size() > 0) {
                        imageList.clear();
                        for (String imgUrl : nativeResponse.getMultiPicUrls()) {
                            imageList.add(imgUrl);
                        }
                        Log.i(BaiduAdapter.TAG, " BaiduAgentAd type is group images");
                        if (nativeResponse.getMultiPicUrls().size() == 1) {
                            ad.setRenderType("SignleImg");
                        } else {
                            ad.setRenderType("GroupImgs");
                        }
                    }

                    ad.setImageList(imageList);
                    // A video URL makes an XNativeView the media and overrides the render type to
                    // video; the image list set above is still kept on the ad.
                    if (!TextUtils.isEmpty(nativeResponse.getVideoUrl())) {
                        Log.i(BaiduAdapter.TAG, " BaiduAgentAd type is video" + adConfig.getPositionType());
                        final XNativeView videoView = new XNativeView(AdManager.getInstance().getApplication());
                        videoView.setNativeItem(nativeResponse);
                        videoView.render(); //调用render方法进行视频初始化渲染
                        // Sound stays on only for the "video" position type; every other position
                        // plays muted.
                        if (adConfig.getPositionType().equals("video")) {
                            // 非静音模式
                            videoView.setVideoMute(false);
                        } else {
                            // 静音模式
                            videoView.setVideoMute(true);
                        }
                        // 设置进度条样式
                        videoView.setShowProgress(true);
                        videoView.setProgressBarColor(Color.GRAY);
                        videoView.setProgressBackgroundColor(Color.BLACK);
                        videoView.setProgressHeightInDp(1);
                        ad.setMediaView(videoView);
                        ad.setRenderType("video");
                        // The view is rendered again each time it attaches to a window and paused
                        // when it detaches, so playback follows its place in the view hierarchy.
                        videoView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View v) {
                                videoView.render();
                            }

                            @Override
                            public void onViewDetachedFromWindow(View v) {
                                videoView.pause();
                            }
                        });

                        // 设置视频播放的监听器
                        videoView.setNativeVideoListener(new INativeVideoListener() {
                            @Override
                            public void onRenderingStart() {
                                Log.i(BaiduAdapter.TAG, " BaiduAgentMsg video onRenderingStart");
                            }

                            @Override
                            public void onError() {
                                Log.i(BaiduAdapter.TAG, " BaiduAgentMsg video onError");
                            }

                            // 视频暂停时调用此方法
                            @Override
                            public void onPause() {
                                Log.i(BaiduAdapter.TAG, " BaiduAgentMsg video onPause");
                            }

                            @Override
                            public void onResume() {
                                Log.i(BaiduAdapter.TAG, " BaiduAgentMsg video onResume");
                            }

                            // 视频播放完成后调用此方法
                            @Override
                            public void onCompletion() {
                                Log.i(BaiduAdapter.TAG, " BaiduAgentMsg video onCompletion");
                            }
                        });
                    }
                    // The current media, which is the video view or an image view built from the
                    // image list, goes into the media container. The shake view is centred in its
                    // own container at 240 by 240 pixels, and the whole inflated layout becomes
                    // the ad's media view.
                    if (shakeView != null) {
                        //shakeView 已生成
                        View shakeLayout = LayoutInflater.from(AdManager.getInstance().getContext()).inflate(R.layout.bd_native_shark_view, null);
                        RelativeLayout mediaContainer = shakeLayout.findViewById(R.id.fl_mediaViewContainer);
                        RelativeLayout shakeContainer = shakeLayout.findViewById(R.id.shake_view_container);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(240, 240);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mediaContainer.addView(buildMediaView(ad));
                        shakeContainer.addView(shakeView, layoutParams);
                        ad.setMediaView(shakeLayout);
                    }

                    // The button label depends on whether the response needs an app download.
                    ad.setButtonText(nativeResponse.isNeedDownloadApp() ? "点击下载" : "点击查看");
                    ad.setShowListener(new NativeData.NativeShowListener() {

                        @Override
                        public void onShow(final NativeAdView nativeAdView, List<View> clickViews, FrameLayout.LayoutParams params) {
                            // The displayed content view is the root registered for interaction,
                            // and its post calls below run the click and exposure notifications on
                            // the UI thread.
                            final View mainView = nativeAdView.getContentView();
                            // Removed at show time, so a later releaseAd no longer sends a
                            // bid-fail for a displayed ad.
                            nativeResponses.remove(adConfig.getId());
                            Log.i(BaiduAdapter.TAG, " BaiduAgentMsg 打开:" + adConfig.getId());
                            Inspent.tjShowEvent(adConfig);
                            // For bidding configs, the SDK receives the price at show time rather
                            // than in onWin; the ECPM level is parsed with Integer.valueOf and
                            // converted by PriceConverter before being sent as a string.
                            if (adConfig.isBidding()){
                                if(nativeResponse!=null && !TextUtils.isEmpty(nativeResponse.getECPMLevel())) {
                                    nativeResponse.biddingSuccess("" + PriceConverter.convertPrice(Integer.valueOf(nativeResponse.getECPMLevel())));
                                }
                            }
                            // The same clickViews list is passed both as the clickable views and
                            // as the creative views.
                            nativeResponse.registerViewForInteraction(mainView, clickViews, clickViews,
                                    new NativeResponse.AdInteractionListener() {

                                        @Override
                                        public void onADExposureFailed(int code) {

                                        }

                                        @Override
                                        public void onAdClick() {
                                            mainView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adConfig.notifyClicked();
                                                }
                                            });
                                            Log.i(BaiduAdapter.TAG, " BaiduAgentMsg clicked");
                                        }

                                        @Override
                                        public void onADExposed() {
                                            Log.i(BaiduAdapter.TAG, " BaiduAgentMsg onADExposed");
                                            mainView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adConfig.notifyExposed();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onADStatusChanged() {
                                            Log.i(BaiduAdapter.TAG, " BaiduAgentMsg onADStatusChanged");
                                        }

                                        @Override
                                        public void onAdUnionClick() {
                                            // A union click is reported to the config as an
                                            // ordinary click.
                                            mainView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adConfig.notifyClicked();
                                                }
                                            });
                                            Log.i(BaiduAdapter.TAG, " BaiduAgentMsg onAdUnionClick");
                                        }
                                    });
                            // The destroy callback only logs; stored responses are released
                            // through releaseAd instead.
                            adConfig.setDestroyCallback(new AdConfig.DestroyCallback() {
                                @Override
                                public void onDestroy() {
                                    Logger.d(BaiduAdapter.TAG,"nativeUnifiedADData "+" destroy");
                                }
                            });
                        }

                    });
                    // A null getData fails the load, while the response stays in nativeResponses
                    // until releaseAd removes it.
                    if (ad.getData() != null) {
                        if(adConfig.isBidding()){
                            // The callback is installed before the price is reported, so it is in
                            // place whenever the auction result arrives.
                            adConfig.setBiddingCallback(new AdConfig.BiddingCallback() {
                                @Override
                                public void onWin() {
                                    // A win only reports load success; the SDK hears the price
                                    // later, in onShow.
                                    adConfig.notifyLoadSuccess(ad);
                                }

                                @Override
                                public void onFail() {
                                    nativeResponse.biddingFail("203");
                                    // Dropping the entry keeps releaseAd from sending a second
                                    // bid-fail for the same loss.
                                    nativeResponses.remove(adConfig.getId());
                                }
                            });
                            // An empty ECPM level fails the load instead of bidding, and a
                            // non-numeric one makes parseInt throw NumberFormatException inside
                            // this callback.
                            if(nativeResponse!=null && !TextUtils.isEmpty(nativeResponse.getECPMLevel())){
                                int price = Integer.parseInt(nativeResponse.getECPMLevel());
                                adConfig.notifyBidPrice(price);
                            }else{
                                adConfig.notifyLoadFailed("", "ECPM爲空");
                            }
                        }else {
                            adConfig.notifyLoadSuccess(ad);
                        }
                        Log.i(BaiduAdapter.TAG, " BaiduAgentMsg load success");
                    } else {
                        adConfig.notifyLoadFailed("", "data is null");
                        Log.i(BaiduAdapter.TAG, " BaiduAgentMsg load failed,data is null");
                    }
                } else {
                    adConfig.notifyLoadFailed("", "data is null");
                }
            }

            @Override
            public void onNativeFail(int errorCode, String reason) {
                // The numeric error code is passed as its decimal string, as in onNoAd.
                adConfig.notifyLoadFailed(errorCode + "", reason);
                Log.i(BaiduAdapter.TAG, " BaiduAgentMsg load failed" + reason);
            }

            @Override
            public void onVideoDownloadSuccess() {
                Log.i(BaiduAdapter.TAG, " BaiduAgentonVideoDownloadSuccess.");
            }

            @Override
            public void onVideoDownloadFailed() {
                Log.i(BaiduAdapter.TAG, " BaiduAgentonVideoDownloadFailed.");
            }

            @Override
            public void onLpClosed() {
                Log.i(BaiduAdapter.TAG, " BaiduAgentonLpClosed.");
            }

            @Override
            public void onNoAd(int errorCode, String reason) {
                adConfig.notifyLoadFailed(errorCode + "", reason);
                Log.i(BaiduAdapter.TAG, " BaiduAgentMsg load onNoAd" + reason);
            }
        });
    }

    /**
     * Returns the ad's existing media view if one is set; otherwise it builds an image view for a
     * random entry of the image list, falling back to the ad's single image URL when the list is
     * null or empty. With four images, nextInt(4) picks an index from 0 to 3.
     */
    private static View buildMediaView(NativeAd ad){
        View nativeView = ad.getMediaView();
        if (nativeView == null) {
            String url;
            List<String> images = ad.getImageList();
            if (images == null || images.isEmpty()) {
                url = ad.getImageUrl();
            } else {
                Random random = new Random();
                int index = random.nextInt(images.size());
                Logger.d(BaiduAdapter.TAG, "getMediaView, size:" + images.size() + ", index:" + index);
                url = images.get(index);
            }
            // Built from the application held by AppSession and stretched with FIT_XY to fill
            // whatever container receives it.
            UrlImageView imageView = new UrlImageView(AppSession.getInstance().getApplication());
            nativeView = imageView;
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageUrl(url);
        }
        return nativeView;
    }
}
