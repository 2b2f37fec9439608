package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

/**
 * Stand-in for MediaPipe's MPImage (the library is not served here): the image a vision task is
 * given, here holding the bitmap it was built from.
 */
public class MPImage {

    public final Bitmap bitmap;

    public MPImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
