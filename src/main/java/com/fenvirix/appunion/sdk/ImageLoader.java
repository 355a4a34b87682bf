/*
 * Wraps the core ImageLoader singleton so that callers see this package's two-method listener. The
 * wrapper drops the URL and error on failure and passes only the bitmap on success. The Context
 * given to the constructor is used for every load.
 */
package com.fenvirix.appunion.sdk;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Loads a bitmap from a URL through the core ImageLoader and answers on the main thread.
 */
public class ImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void loadImage(String url, final ImageLoadListener listener) {
        com.brilavan.core.common.image.ImageLoader.getInstance().loadImage(context, url,
                new com.brilavan.core.common.image.ImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoadFailed(String url, String error) {
                        // The listener is called without a null check, so a caller must pass a
                        // non-null one.
                        listener.onFail();
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        listener.onLoaded(bitmap);
                    }
                });
    }

    public interface ImageLoadListener {
        void onLoaded(Bitmap bitmap);

        void onFail();
    }
}
