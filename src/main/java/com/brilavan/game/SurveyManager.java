package com.brilavan.game;

import com.brilavan.core.common.utils.HandlerUtils;

/**
 * Hands the survey result from SurveyActivity to the game's listener, on the main thread (the page
 * reports it from a WebView background thread).
 */
public class SurveyManager {

    public interface SurveyListener {
        /**
         * @param isSubmitted true when the page confirmed the survey was submitted
         */
        void onSurveyResult(boolean isSubmitted);
    }

    private static final SurveyManager instance = new SurveyManager();

    private volatile SurveyListener listener;

    public static SurveyManager getInstance() {
        return instance;
    }

    public void setSurveyListener(SurveyListener listener) {
        this.listener = listener;
    }

    public void setSurveyResult(final boolean isSubmitted) {
        final SurveyListener target = listener;
        if (target == null) {
            return;
        }
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                target.onSurveyResult(isSubmitted);
            }
        }, 0L);
    }
}
