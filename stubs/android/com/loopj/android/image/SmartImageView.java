/*
 * Stand-in for the web image view (not served by any registry): an ImageView whose setImageUrl
 * hands the download and display on to universal-image-loader, which the app's ClientModule sets up.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class SmartImageView extends ImageView {

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, null);
    }

    public void setImageUrl(String url, final SmartImageTask.OnCompleteListener completeListener) {
        ImageLoader.getInstance().displayImage(url, this, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (completeListener != null) {
                    completeListener.onComplete();
                }
            }
        });
    }
}
