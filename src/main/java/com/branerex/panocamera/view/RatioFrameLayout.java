package com.branerex.panocamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.display.AspectRatio;

/**
 * Holds the camera preview at the picture's aspect ratio.
 */
public class RatioFrameLayout extends FrameLayout {

    public AspectRatio aspectRatio;

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(AspectRatio ratio) {
        aspectRatio = ratio;
        requestLayout();
    }
}
