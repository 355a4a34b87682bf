package com.fenvirix.appunion.sdk.newapi.media.player;

/**
 * Hears the interstitial's video start and pause.
 */
public interface VideoPlaybackListener {
    void onVideoStart();

    void onVideoPause();
}
