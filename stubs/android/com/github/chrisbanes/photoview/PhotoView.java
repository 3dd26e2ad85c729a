/*
 * Stand-in for chrisbanes' PhotoView (com.github.chrisbanes.photoview.PhotoView), a library not served
 * by any registry here. The app only shows an image in it and sets click and long-click listeners, so
 * it is a plain AppCompatImageView (no pinch zoom).
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
