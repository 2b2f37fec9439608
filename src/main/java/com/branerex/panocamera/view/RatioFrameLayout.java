package com.branerex.panocamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.display.AspectRatio;

/**
 * Holds the camera preview at the picture's aspect ratio: as large as fits in the space given,
 * the ratio's long side along the space's long side (the height on a portrait screen).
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (aspectRatio == null || width == 0 || height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int longSide = Math.max(aspectRatio.getWidth(), aspectRatio.getHeight());
        int shortSide = Math.min(aspectRatio.getWidth(), aspectRatio.getHeight());
        // Width over height of the preview as it stands on screen.
        float across = height >= width ? (float) shortSide / longSide : (float) longSide / shortSide;
        if (width / across <= height) {
            height = Math.round(width / across);
        } else {
            width = Math.round(height * across);
        }
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
