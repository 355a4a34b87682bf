/*
 * Loads one native video ad for a placement and shows it as a full-screen interstitial with a
 * countdown, a close button, a mute toggle and a button that tracks download state. loadAd keeps
 * the first returned ad and reports success only once its video has loaded, and showInterstitial
 * must come after that, since it reads the stored ad, builds the layout, hands it to SdkUtils and
 * starts VigameApiActivity. The video callbacks set in loadAd and the countdown and buttons set in
 * showInterstitial share the view fields that release clears, so many of them test those fields
 * for null. A broadcast receiver pauses and resumes the video and countdown with screen state and
 * also answers two custom actions, restart and destroy. The mute choice lives in a static field,
 * so it carries over from one ad to the next.
 */
package com.fenvirix.appunion.sdk.newapi.interstitial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirix.appunion.sdk.ImageLoader;
import com.fenvirix.appunion.sdk.R;
import com.fenvirix.appunion.sdk.SdkUtils;
import com.fenvirix.appunion.sdk.newapi.IJKVideoView;
import com.fenvirix.appunion.sdk.newapi.NativeAdData;
import com.fenvirix.appunion.sdk.newapi.NativeAdLoader;
import com.fenvirix.appunion.sdk.newapi.VigameApiActivity;
import com.fenvirix.appunion.sdk.newapi.VigameCountDownView;
import com.fenvirix.appunion.sdk.newapi.media.player.VideoPlaybackListener;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.ThreadUtil;

import java.util.List;

public class InterstitialVideoAd {

    private String tag = "InterstitialVideo";
    private Context context;
    private NativeAdData ad;
    private FrameLayout rootView, mediaContainer;
    private IJKVideoView videoView;
    private VideoPlaybackListener playbackListener;
    private VigameCountDownView countDownView;
    private ImageView iconView, closeView, logoView, voiceView;
    private TextView titleView, descView, buttonView;
    /**
     * Shared by every instance, so a mute chosen on one ad is applied when the next ad is shown.
     */
    private static boolean volumeOn = true;
    private ScreenStateReceiver screenReceiver;
    /**
     * Tracks whether screenReceiver is registered, so it is neither registered twice nor
     * unregistered when it was never registered.
     */
    private boolean receiverRegistered;
    /**
     * Custom broadcast actions the receiver listens for alongside the system screen actions: the
     * first resumes playback like an unlock, the second releases the ad and reports close or
     * error.
     */
    private String restartAction = "action_restart", destroyAction = "action_destroy";
    /**
     * Set only when the five-second countdown ends; a destroy broadcast reports onAdClose when it
     * is true and onAdError when it is false.
     */
    private boolean countDownFinished;
    private InterstitialShowListener showListener;
    private String placementId, positionName;

    private InterstitialVideoAd() {
    }

    /**
     * Only stores the context and placement; nothing is requested until loadAd is called.
     */
    public InterstitialVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /**
     * Order matters here: unregisterScreenListener only acts while videoView is still set, because
     * it uses the video view's context, so it must run before videoView is nulled. The ad is
     * destroyed and the video stopped before their references are dropped.
     */
    private void release() {
        // The receiver goes with the views, so no later broadcast reaches this released ad.
        unregisterScreenListener();
        tag = null;
        if (ad != null) {
            ad.destroyAd(true);
        }
        if (videoView != null) {
            videoView.stop();
        }
        ad = null;
        rootView = null;
        mediaContainer = null;
        playbackListener = null;
        iconView = null;
        titleView = null;
        descView = null;
        buttonView = null;
        logoView = null;
        videoView = null;
        countDownView = null;
    }

    /**
     * Requests a single ad. The load listener gets exactly one outcome per path: onAdLoadFail for
     * an empty list, a non-video render type or a loader failure, and otherwise a later onAdLoaded
     * or onAdLoadFail from the video listener.
     */
    public void loadAd(InterstitialLoadListener listener) {
        Log.e(tag, "--loadAd--");
        NativeAdLoader loader = new NativeAdLoader(context, placementId);
        loader.loadAd(1, new NativeAdLoader.LoadListener() {
            @Override
            public void loadSuccess(List<NativeAdData> list) {
                if (list != null && list.size() > 0 && list.get(0) != null) {
                    ad = list.get(0);
                    // Only the "plaqueVideo" render type is accepted; loadSuccess itself does not
                    // report success, that waits for onVideoLoaded.
                    if (ad.getRenderType().equals("plaqueVideo")) {
                        ad.setVideoListener(new NativeAdLoader.VideoListener() {
                            @Override
                            public void onVideoLoaded() {
                                listener.onAdLoaded();
                            }

                            @Override
                            public void onVideoLoadFailed(String msg) {
                                listener.onAdLoadFail(msg);
                                // countDownView is only set once showInterstitial has run, so this
                                // reveals the close button only if the ad is already on screen
                                // when its video fails.
                                if (countDownView != null) {
                                    countDownView.stop();
                                    countDownView.setEndText("0");
                                    countDownView.setVisibility(View.GONE);
                                    closeView.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onVideoPlayError(String msg) {

                            }

                            @Override
                            public void onVideoPlayStart() {
                                if (playbackListener != null) {
                                    playbackListener.onVideoStart();
                                }
                                if (countDownView != null && videoView != null) {
                                    // Posted to the view's message queue; the video is rewound to
                                    // the start and the countdown starts from zero, so both begin
                                    // together.
                                    countDownView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            videoView.seekTo(0L);
                                            countDownView.start(0L);
                                        }
                                    });
                                }

                            }

                            @Override
                            public void onVideoPlayFinish() {
                                // Playback ending stops the countdown early and shows the close
                                // button, even if the five seconds have not yet passed.
                                if (countDownView != null) {
                                    countDownView.stop();
                                    countDownView.setEndText("0");
                                    countDownView.setVisibility(View.GONE);
                                    closeView.setVisibility(View.VISIBLE);
                                }
                                if (videoView != null) {
                                    // The current frame is grabbed, the video paused, and the
                                    // frame laid over the container before the video view is
                                    // removed, so the last frame stays on screen as a still image.
                                    Bitmap frame = videoView.decodeFrame();
                                    if (frame != null) {
                                        Log.e(tag, "--onVideoPlayFinish--");
                                        ImageView img = new ImageView(context);
                                        img.setImageBitmap(frame);
                                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                                        videoView.pause();
                                        mediaContainer.addView(img, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                                        mediaContainer.removeView(videoView);
                                    }
                                }
                            }

                            @Override
                            public void onVideoPause() {
                                // A paused video stops the countdown so the close button cannot
                                // appear while nothing is playing.
                                if (countDownView != null) {
                                    countDownView.stop();
                                }

                                if (playbackListener != null) {
                                    playbackListener.onVideoPause();
                                }
                            }
                        });
                    } else {
                        listener.onAdLoadFail("PlacementId is not plaque type");
                    }
                } else {
                    listener.onAdLoadFail("InterstitialVideo return empty");
                }
            }

            @Override
            public void loadFailed(String msg) {
                listener.onAdLoadFail(msg);
            }
        });
    }

    /**
     * Needs both the receiver and the video view, since it registers through the video view's
     * context; if already registered it unregisters first so the receiver is never registered
     * twice.
     */
    public void registerScreenListener() {
        if (screenReceiver != null && videoView != null) {
            if (receiverRegistered) {
                unregisterScreenListener();
                receiverRegistered = false;
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(restartAction);
            intentFilter.addAction(destroyAction);
            videoView.getContext().registerReceiver(screenReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    /**
     * Does nothing unless the receiver exists, the video view is still set and a registration is
     * recorded.
     */
    public void unregisterScreenListener() {
        if (screenReceiver != null && videoView != null && receiverRegistered) {
            videoView.getContext().unregisterReceiver(screenReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * The stored name is passed to the ad only when the ad reports onShow.
     */
    public void setPostionName(String positionName) {
        this.positionName = positionName;
    }

    /**
     * Needs a prior successful loadAd; if the ad has no media view it logs and returns without
     * calling any show listener method. Otherwise it prepares the media, builds the view tree,
     * wires the controls, opens the ad activity and fills in text and images.
     */
    public void showInterstitial(InterstitialShowListener listener) {
        Log.e(tag, "--showInterstitial--");
        if (ad.getMediaView() != null) {
            ad.getMediaView().prepare();
        } else {
            Logger.error(tag, "--mediaView--");
            return;
        }
        // Reset on each show, so a destroy broadcast on this showing reports error until its own
        // countdown ends.
        countDownFinished = false;
        this.showListener = listener;
        // Inflated with no parent; the tree is placed on screen later by the activity via
        // SdkUtils.setAdView.
        rootView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.vigame_native_plaque_video_layout, null);
        mediaContainer = rootView.findViewById(R.id.media_container);
        countDownView = rootView.findViewById(R.id.countDownView);

        closeView = rootView.findViewById(R.id.img_close);
        iconView = rootView.findViewById(R.id.img_icon);
        logoView = rootView.findViewById(R.id.img_log);
        titleView = rootView.findViewById(R.id.tv_tittle);
        descView = rootView.findViewById(R.id.tv_desc);
        buttonView = rootView.findViewById(R.id.tv_btn);
        voiceView = rootView.findViewById(R.id.voice_selector);

        mediaContainer.addView(ad.getMediaView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        if (volumeOn) {
            voiceView.setImageResource(R.drawable.vigame_volume_on);
            ad.getMediaView().setVoiceOpen(true);
        } else {
            voiceView.setImageResource(R.drawable.vigame_volume_off);
            ad.getMediaView().setVoiceOpen(false);
        }

        // The saved volume state is applied again one second after the first setting, with the
        // same branches as above.
        voiceView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (volumeOn) {
                    voiceView.setImageResource(R.drawable.vigame_volume_on);
                    ad.getMediaView().setVoiceOpen(true);
                } else {
                    voiceView.setImageResource(R.drawable.vigame_volume_off);
                    ad.getMediaView().setVoiceOpen(false);
                }
            }
        }, 1000);
        voiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared static flag, so the choice also holds for later ads.
                volumeOn = !volumeOn;
                if (volumeOn) {
                    voiceView.setImageResource(R.drawable.vigame_volume_on);
                    ad.getMediaView().setVoiceOpen(true);
                } else {
                    voiceView.setImageResource(R.drawable.vigame_volume_off);
                    ad.getMediaView().setVoiceOpen(false);
                }
            }
        });


        // Assumes the media view's first child is the video player; the receiver and the
        // play-start and play-finish callbacks all act on this reference.
        videoView = (IJKVideoView) ad.getMediaView().getChildAt(0);

        // The receiver is created once per instance and registered only on that first creation.
        if (screenReceiver == null) {
            screenReceiver = new ScreenStateReceiver();
            registerScreenListener();
        }

        // Five seconds; when the countdown ends the close button replaces it and countDownFinished
        // is set.
        countDownView.setTimeLength(5000);
        countDownView.setCountDownTimerListener(new VigameCountDownView.CountDownTimerListener() {
            @Override
            public void onStartCount() {
            }

            @Override
            public void onFinishCount() {
                if (countDownView != null) {
                    countDownFinished = true;
                    countDownView.setVisibility(View.GONE);
                    closeView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The close view takes taps whichever way it appears: countdown end, video end or failure.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
                listener.onAdClose();
                SdkUtils.closeAdActivity(context);
            }
        });

        // Clicks and impressions come back through this listener; onShow also hands the ad the
        // position name set by setPostionName.
        ad.registerView(rootView, new NativeAdLoader.InteractionListener() {
            @Override
            public void onShow() {
                ad.setPostionName(positionName);
                listener.onAdShow();
            }

            @Override
            public void onClick() {
                listener.onAdClicked();
            }

            public void onError() {
                listener.onAdError();
            }
        });

        // The root view is handed over before the activity starts, so the activity can pick it up.
        SdkUtils.setAdView(rootView);

        Intent intent = new Intent(context, VigameApiActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

        if (ad.getIconUrl() != null) {
            new ImageLoader(context)
                    .loadImage(ad.getIconUrl(), new ImageLoader.ImageLoadListener() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            // The ad may already be released when the icon arrives.
                            if (iconView != null) {
                                iconView.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onFail() {
                            // If the icon fails to load the ad's logo bitmap is used instead, as
                            // it is when there is no icon URL.
                            if (ad != null) {
                                iconView.setImageBitmap(ad.getLogo());
                            }
                        }
                    });
        } else {
            iconView.setImageBitmap(ad.getLogo());
        }

        logoView.setImageBitmap(ad.getLogo());

        // Missing title or description hides its view instead of leaving it blank.
        if (ad.getTittle() != null) {
            titleView.setText(ad.getTittle());
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (ad.getDesc() != null) {
            descView.setText(ad.getDesc());
        } else {
            descView.setVisibility(View.GONE);
        }

        // only the last two characters of the button text are shown (all of a shorter one)
        buttonView.setText(ad.getButtonDesc() != null ? ad.getButtonDesc().substring(Math.max(0, ad.getButtonDesc().length() - 2)) : "下载");
        // 20 dp converted to pixels, because the size is given in COMPLEX_UNIT_PX.
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SdkUtils.dpToPx(context, 20.0F));

        // Download callbacks update the button through runOnUiThread, since a view may only be
        // changed on the UI thread. The button shows progress, then the install text, falls back
        // to the default download text on failure, and shows the open text once installed.
        ad.setDownLoadListener(new NativeAdLoader.DownloadListener() {
            @Override
            public void onDownloadStart(String appName) {

            }

            @Override
            public void onDownloading(final int progress, String appName) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A progress of 42 shows as "42%".
                        buttonView.setText(progress + "%");
                    }
                });
            }

            @Override
            public void onDownloadFinish(String appName) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buttonView.setText("安装");
                    }
                });
            }

            @Override
            public void onDownloadFailed(String file, String reason) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buttonView.setText("下载");
                    }
                });
            }

            @Override
            public void onInstalled(String appName, String packageName) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buttonView.setText("打开");
                    }
                });
            }
        });
    }

    /**
     * Inner class, so it reads and clears the enclosing ad's views and listener directly.
     * Screen-on only logs; screen-off pauses; unlock or the restart action resumes; the destroy
     * action releases.
     */
    public class ScreenStateReceiver extends BroadcastReceiver {

        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Log.e(tag, "--开屏--");

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Log.e(tag, "--锁屏--");
                // The countdown is stopped only when there is a video view to pause, so both halt
                // together.
                if (videoView != null) {
                    videoView.pause();
                    if (countDownView != null) {
                        countDownView.stop();
                    }
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action) || restartAction.equals(action)) {
                Log.e(tag, "--解锁--");
                // Resumes only if the video view reports it is showing, and restarts the countdown
                // from the video's current progress so the two stay in step.
                if (videoView != null && videoView.isShow()) {
                    videoView.restart();
                    if (countDownView != null) {
                        countDownView.start(videoView.getCurrentProgress());
                    }
                }
            } else if (action.equals(destroyAction)) {
                Log.e(tag, "--强制关闭--");
                // Release runs first, then the outcome is reported: a countdown that already ended
                // counts as a normal close, an earlier destroy as an error.
                release();
                if (countDownFinished) {
                    if (showListener != null) {
                        showListener.onAdClose();
                    }
                } else {
                    if (showListener != null) {
                        showListener.onAdError();
                    }
                }
            }
        }
    }

    /**
     * onAdLoaded fires only once the ad's video has loaded. onAdLoadFail carries a message from
     * the loader, the video, or the empty-result and wrong-type checks, and can also fire after
     * the ad is shown if its video then fails to load.
     */
    public interface InterstitialLoadListener {
        void onAdLoaded();

        void onAdLoadFail(String msg);
    }

    /**
     * onAdClose comes from a tap on the close view or from a destroy broadcast after the countdown
     * ended. onAdError comes from the ad's interaction listener or from a destroy broadcast before
     * the countdown ended.
     */
    public interface InterstitialShowListener {
        void onAdShow();

        void onAdClicked();

        void onAdError();

        void onAdClose();
    }
}
