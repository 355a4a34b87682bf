/*
 * Stand-in for the appunion SDK's IJKVideoView player (not its code): it plays nothing, but keeps
 * play/pause/position state for a video of a given length on the main looper's clock.
 */
package com.fenvirix.appunion.sdk.newapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

public class IJKVideoView extends View {

    /** How the player tells its ad what happened. */
    interface PlayerListener {
        void onStart();

        void onPause();

        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long length;
    private final PlayerListener listener;
    private long position;
    private long resumedAt;
    private boolean playing;
    private boolean shown;
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            position = length;
            playing = false;
            listener.onFinish();
        }
    };

    IJKVideoView(Context context, long length, PlayerListener listener) {
        super(context);
        this.length = length;
        this.listener = listener;
    }

    void start() {
        shown = true;
        resume();
        listener.onStart();
    }

    private void resume() {
        playing = true;
        resumedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(end);
        handler.postDelayed(end, length - position);
    }

    public void pause() {
        if (playing) {
            position = getCurrentProgress();
            playing = false;
            handler.removeCallbacks(end);
            listener.onPause();
        }
    }

    /** Plays on from where it was paused. */
    public void restart() {
        if (shown && !playing && position < length) {
            resume();
        }
    }

    public void seekTo(long pos) {
        position = Math.max(0, Math.min(length, pos));
        if (playing) {
            resume();
        }
    }

    public void stop() {
        handler.removeCallbacks(end);
        playing = false;
        shown = false;
        position = 0;
    }

    public boolean isShow() {
        return shown;
    }

    public long getCurrentProgress() {
        return playing ? Math.min(length, position + SystemClock.uptimeMillis() - resumedAt) : position;
    }

    /** The current frame: what the view draws, at its size. */
    public Bitmap decodeFrame() {
        Bitmap frame = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(frame));
        return frame;
    }
}
