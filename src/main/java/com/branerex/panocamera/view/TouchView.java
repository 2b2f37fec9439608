package com.branerex.panocamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The layer over the preview that takes the camera gestures and shows zoom and lens distance.
 */
public class TouchView extends View {

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showZoom(boolean isRelative, float zoom, float maxZoom) {
    }

    public void showLensDistance(boolean isRelative, float distance, Float minDistance) {
    }
}
