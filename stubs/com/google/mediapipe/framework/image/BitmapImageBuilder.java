package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

/**
 * Stand-in for MediaPipe's BitmapImageBuilder (the library is not served here): wraps a bitmap
 * as the MPImage a vision task takes.
 */
public class BitmapImageBuilder {

    public final Bitmap bitmap;

    public BitmapImageBuilder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public MPImage build() {
        return new MPImage(bitmap);
    }
}
