/*
 * Stand-in for the web image view (not served by any registry): an ImageView whose setImageUrl
 * hands the download on to universal-image-loader, which the app's ClientModule sets up. As with
 * the original view, a newer setImageUrl supersedes an older one still loading.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class SmartImageView extends ImageView {
    private int requests;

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
        final int request = ++requests;
        // each request is its own target, so that loading the same url twice doesn't cancel either
        NonViewAware target = new NonViewAware(new ImageSize(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels), ViewScaleType.CROP);
        ImageLoader.getInstance().displayImage(url, target, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (request != requests) {
                    return;
                }
                setImageBitmap(loadedImage);
                if (completeListener != null) {
                    completeListener.onComplete();
                }
            }
        });
    }
}
