/*
 * Stand-in for the appunion ad service's NativeAdData (not its code): it holds the creative its
 * caller gives, a media view around an IJKVideoView stand-in, and reports the video, the view's
 * show and clicks, and downloads its caller starts, to the listeners set on it.
 */
package com.fenvirix.appunion.sdk.newapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;

public class NativeAdData {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String renderType, tittle, desc, buttonDesc, iconUrl, videoPath;
    private final Bitmap logo;
    private final MediaView mediaView;
    private NativeAdLoader.VideoListener videoListener;
    private NativeAdLoader.DownloadListener downloadListener;
    private String postionName;

    /** videoPath is the video's file (loading fails while it is missing); videoLength is in ms. */
    public NativeAdData(Context context, String renderType, String tittle, String desc, String buttonDesc,
                        String iconUrl, Bitmap logo, String videoPath, long videoLength) {
        this.renderType = renderType;
        this.tittle = tittle;
        this.desc = desc;
        this.buttonDesc = buttonDesc;
        this.iconUrl = iconUrl;
        this.logo = logo;
        this.videoPath = videoPath;
        this.mediaView = new MediaView(context, videoLength);
    }

    public String getRenderType() {
        return renderType;
    }

    public String getTittle() {
        return tittle;
    }

    public String getDesc() {
        return desc;
    }

    public String getButtonDesc() {
        return buttonDesc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Bitmap getLogo() {
        return logo;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setPostionName(String postionName) {
        this.postionName = postionName;
    }

    /** Starts loading the video; the listener hears whether its file could be opened. */
    public void setVideoListener(NativeAdLoader.VideoListener listener) {
        this.videoListener = listener;
        handler.post(() -> {
            if (videoListener == null) {
                return;
            }
            if (new File(videoPath).isFile()) {
                videoListener.onVideoLoaded();
            } else {
                videoListener.onVideoLoadFailed("video not found: " + videoPath);
            }
        });
    }

    /** onShow once the view is on screen; onClick on each click of it. */
    public void registerView(final View view, final NativeAdLoader.InteractionListener listener) {
        view.setOnClickListener(v -> listener.onClick());
        if (view.isAttachedToWindow()) {
            listener.onShow();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                listener.onShow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setDownLoadListener(NativeAdLoader.DownloadListener listener) {
        this.downloadListener = listener;
    }

    /** Starts a download of the ad's app of the given size; it reports to the download listener. */
    public Download startDownload(String appName, long size) {
        if (downloadListener != null) {
            downloadListener.onDownloadStart(appName);
        }
        return new Download(appName, size);
    }

    public void destroyAd(boolean destroyMedia) {
        mediaView.prepared = false;
        mediaView.video.stop();
        videoListener = null;
        downloadListener = null;
    }

    public class Download {
        private final String appName;
        private final long size;
        private long received;

        Download(String appName, long size) {
            this.appName = appName;
            this.size = size;
        }

        public void receive(long bytes) {
            received = Math.min(size, received + bytes);
            if (downloadListener == null) {
                return;
            }
            if (received < size) {
                downloadListener.onDownloading((int) (received * 100 / size), appName);
            } else {
                downloadListener.onDownloadFinish(appName);
            }
        }

        public void fail(String reason) {
            if (downloadListener != null) {
                downloadListener.onDownloadFailed(appName + ".apk", reason);
            }
        }

        public void installed(String packageName) {
            if (downloadListener != null) {
                downloadListener.onInstalled(appName, packageName);
            }
        }
    }

    /** The ad's media: its first child is the player, which plays once prepared and on screen. */
    public class MediaView extends FrameLayout {
        private final IJKVideoView video;
        private boolean prepared;
        private boolean voiceOpen = true;

        MediaView(Context context, long videoLength) {
            super(context);
            video = new IJKVideoView(context, videoLength, new IJKVideoView.PlayerListener() {
                @Override
                public void onStart() {
                    if (videoListener != null) {
                        videoListener.onVideoPlayStart();
                    }
                }

                @Override
                public void onPause() {
                    if (videoListener != null) {
                        videoListener.onVideoPause();
                    }
                }

                @Override
                public void onFinish() {
                    if (videoListener != null) {
                        videoListener.onVideoPlayFinish();
                    }
                }
            });
            addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        /** Opens the video file again for playing; a missing file is reported as a load failure. */
        public void prepare() {
            prepared = new File(videoPath).isFile();
            if (!prepared) {
                handler.post(() -> {
                    if (videoListener != null) {
                        videoListener.onVideoLoadFailed("video not found: " + videoPath);
                    }
                });
            } else if (isAttachedToWindow()) {
                handler.post(this::play);
            }
        }

        private void play() {
            if (prepared && !video.isShow()) {
                video.start();
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            handler.post(this::play);
        }

        public void setVoiceOpen(boolean open) {
            voiceOpen = open;
        }

        public boolean isVoiceOpen() {
            return voiceOpen;
        }
    }
}
