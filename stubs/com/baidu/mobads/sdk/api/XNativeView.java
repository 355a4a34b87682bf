// Stand-in for the Baidu ad SDK's XNativeView: a RelativeLayout that keeps the video state it is
// given and tells its listener when rendering starts, pauses and resumes; it plays no video.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

public class XNativeView extends RelativeLayout {

    private NativeResponse nativeItem;
    private INativeVideoListener videoListener;
    private boolean videoMute;
    private boolean showProgress;
    private int progressBarColor;
    private int progressBackgroundColor;
    private int progressHeightInDp;
    private boolean started;
    private boolean playing;

    public XNativeView(Context context) {
        super(context);
    }

    public void setNativeItem(NativeResponse nativeItem) {
        this.nativeItem = nativeItem;
    }

    public NativeResponse getNativeItem() {
        return nativeItem;
    }

    public void setNativeVideoListener(INativeVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /** Starts the item's video, or resumes it after a pause; an item without a video is an error. */
    public void render() {
        if (nativeItem == null || TextUtils.isEmpty(nativeItem.getVideoUrl())) {
            if (videoListener != null) {
                videoListener.onError();
            }
            return;
        }
        if (playing) {
            return;
        }
        playing = true;
        if (videoListener != null) {
            if (started) {
                videoListener.onResume();
            } else {
                videoListener.onRenderingStart();
            }
        }
        started = true;
    }

    public void pause() {
        if (!playing) {
            return;
        }
        playing = false;
        if (videoListener != null) {
            videoListener.onPause();
        }
    }

    public void setVideoMute(boolean videoMute) {
        this.videoMute = videoMute;
    }

    public boolean isVideoMute() {
        return videoMute;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setProgressBarColor(int color) {
        progressBarColor = color;
    }

    public void setProgressBackgroundColor(int color) {
        progressBackgroundColor = color;
    }

    public void setProgressHeightInDp(int heightInDp) {
        progressHeightInDp = heightInDp;
    }
}
