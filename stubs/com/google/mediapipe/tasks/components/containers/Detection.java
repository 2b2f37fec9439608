package com.google.mediapipe.tasks.components.containers;

import android.graphics.RectF;

/**
 * Stand-in for MediaPipe Tasks' Detection (the library is not served here): one object found in
 * an image, with its box in the image's pixels.
 */
public class Detection {

    public final RectF boundingBox;

    public Detection(RectF boundingBox) {
        this.boundingBox = boundingBox;
    }

    public RectF boundingBox() {
        return boundingBox;
    }
}
