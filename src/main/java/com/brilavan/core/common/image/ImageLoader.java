/*
 * Each loadImage call reads the URL on a TaskUtils worker and decodes it with BitmapFactory, then
 * posts the outcome to the main thread, where the listener gets one of onLoadSuccess or
 * onLoadFailed with the URL it was given.
 */
package com.brilavan.core.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.brilavan.core.common.utils.TaskUtils;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a bitmap from an http(s) or file URL off the main thread and answers on the main thread.
 */
public class ImageLoader {

    public interface ImageLoadListener {
        void onLoadFailed(String url, String error);

        void onLoadSuccess(String url, Bitmap bitmap);
    }

    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * Bound to the main looper, so listener calls run on the UI thread whatever thread called
     * loadImage.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(Context context, final String url, final ImageLoadListener listener) {
        TaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error;
                // try-with-resources closes the stream on success and on failure.
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream gives null for data it cannot decode, which is then reported as
                    // a failure.
                    error = bitmap == null ? "not an image" : null;
                } catch (Exception e) {
                    // Any exception, such as a malformed URL or a network error, becomes the
                    // failure text.
                    error = String.valueOf(e);
                }
                final Bitmap result = bitmap;
                final String failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onLoadSuccess(url, result);
                        } else {
                            listener.onLoadFailed(url, failure);
                        }
                    }
                });
            }
        });
    }
}
