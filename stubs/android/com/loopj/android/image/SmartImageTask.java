/*
 * Stand-in for the web image view's task class (not served by any registry): only its completion
 * callback is used; the loading itself is handed on to universal-image-loader by SmartImageView.
 */
package com.loopj.android.image;

public class SmartImageTask {
    public interface OnCompleteListener {
        void onComplete();
    }
}
