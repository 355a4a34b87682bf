package com.ad.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brilavan.core.common.image.ImageLoader;
import com.brilavan.core.common.utils.Logger;
import com.libAD.adapter.BaiduAdapter;

/**
 * An ImageView that shows the image at a URL, loaded by the core ImageLoader. Only the last URL
 * set is shown, whichever load ends first.
 */
public class UrlImageView extends ImageView {

    private String imageUrl;

    public UrlImageView(Context context) {
        super(context);
    }

    public void setImageUrl(String url) {
        imageUrl = url;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageLoader.getInstance().loadImage(getContext(), url, new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoadFailed(String url, String error) {
                Logger.e(BaiduAdapter.TAG, "UrlImageView load failed: " + url + ", " + error);
            }

            @Override
            public void onLoadSuccess(String url, Bitmap bitmap) {
                if (url.equals(imageUrl)) {
                    setImageBitmap(bitmap);
                }
            }
        });
    }
}
