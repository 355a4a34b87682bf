// Stand-in for the Baidu ad SDK's ExpressResponse (a template-rendered ad): holds the view, size and
// ECPM level its caller made it with, keeps the bidding results it is told, renders to its
// interaction listener and hands a dislike its caller makes to the dislike listener.
package com.baidu.mobads.sdk.api;

import android.view.View;

public class ExpressResponse {

    public interface ExpressInteractionListener {
        void onAdClick();

        void onAdExposed();

        void onAdRenderFail(View view, String msg, int code);

        void onAdRenderSuccess(View view, float width, float height);

        void onAdUnionClick();
    }

    public interface ExpressDislikeListener {
        void onDislikeWindowShow();

        void onDislikeItemClick(String reason);

        void onDislikeWindowClose();
    }

    public static final int ERROR_NO_VIEW = 3;

    private final View expressAdView;
    private final float width;
    private final float height;
    private final String ecpmLevel;
    private ExpressInteractionListener interactionListener;
    private ExpressDislikeListener dislikeListener;
    private String biddingSuccess;
    private String biddingFail;

    public ExpressResponse(View expressAdView, float width, float height, String ecpmLevel) {
        this.expressAdView = expressAdView;
        this.width = width;
        this.height = height;
        this.ecpmLevel = ecpmLevel;
    }

    public View getExpressAdView() {
        return expressAdView;
    }

    public String getECPMLevel() {
        return ecpmLevel;
    }

    public void setInteractionListener(ExpressInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public void setAdDislikeListener(ExpressDislikeListener dislikeListener) {
        this.dislikeListener = dislikeListener;
    }

    /** Reports the rendered view and its size, or a failure when there is no view; clicks on it report clicks. */
    public void render() {
        if (interactionListener == null) {
            return;
        }
        if (expressAdView == null) {
            interactionListener.onAdRenderFail(null, "no express view", ERROR_NO_VIEW);
            return;
        }
        expressAdView.setOnClickListener(v -> interactionListener.onAdClick());
        interactionListener.onAdRenderSuccess(expressAdView, width, height);
    }

    /** The person dislikes the ad for the given reason: the dislike window opens, takes it and closes. */
    public void dislike(String reason) {
        if (dislikeListener == null) {
            return;
        }
        dislikeListener.onDislikeWindowShow();
        dislikeListener.onDislikeItemClick(reason);
        dislikeListener.onDislikeWindowClose();
    }

    public void biddingSuccess(String price) {
        biddingSuccess = price;
    }

    public void biddingFail(String reason) {
        biddingFail = reason;
    }

    /** What biddingSuccess was given, or null. */
    public String getBiddingSuccess() {
        return biddingSuccess;
    }

    /** What biddingFail was given, or null. */
    public String getBiddingFail() {
        return biddingFail;
    }
}
