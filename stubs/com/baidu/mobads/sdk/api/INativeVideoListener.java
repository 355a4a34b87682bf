// Stand-in for the Baidu ad SDK's INativeVideoListener: the video events XNativeView reports.
package com.baidu.mobads.sdk.api;

public interface INativeVideoListener {
    void onRenderingStart();

    void onError();

    void onPause();

    void onResume();

    void onCompletion();
}
