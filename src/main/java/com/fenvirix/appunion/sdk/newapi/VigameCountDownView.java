package com.fenvirix.appunion.sdk.newapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Counts down its length from a start position (ms), showing the whole seconds left, and tells
 * its listener when the count starts and when it reaches the end.
 */
public class VigameCountDownView extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long timeLength;
    private long endTime;
    private String endText = "0";
    private CountDownTimerListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.uptimeMillis();
            if (left <= 0) {
                setText(endText);
                if (listener != null) {
                    listener.onFinishCount();
                }
                return;
            }
            setText(String.valueOf((left + 999) / 1000));
            // The next tick lands where the shown number changes.
            handler.postDelayed(this, (left - 1) % 1000 + 1);
        }
    };

    public VigameCountDownView(Context context) {
        super(context);
    }

    public VigameCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public void setCountDownTimerListener(CountDownTimerListener listener) {
        this.listener = listener;
    }

    /**
     * Counts the rest of the length from startPosition, in milliseconds (0 counts it all).
     */
    public void start(long startPosition) {
        handler.removeCallbacks(tick);
        endTime = SystemClock.uptimeMillis() + timeLength - startPosition;
        if (listener != null) {
            listener.onStartCount();
        }
        tick.run();
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    /**
     * The text shown at the end of the count; shown at once as well.
     */
    public void setEndText(String endText) {
        this.endText = endText;
        setText(endText);
    }

    public interface CountDownTimerListener {
        void onStartCount();

        void onFinishCount();
    }
}
