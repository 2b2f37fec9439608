package com.branerex.panocamera.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.Image;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Stand-in for a still picture from the camera device, which does not run under Robolectric: a
 * grey JPEG of the asked size, encoded here, held as an Image with the whole file in its one plane
 * as a JPEG ImageReader gives it. The tests' camera shadows (StandInCamera) hand it over.
 */
public class StillImage extends Image {

    public final int width;
    public final int height;
    public final ByteBuffer data;

    public StillImage(int width, int height) {
        this.width = width;
        this.height = height;
        Bitmap still = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        still.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        still.compress(Bitmap.CompressFormat.JPEG, 90, out);
        data = ByteBuffer.wrap(out.toByteArray());
    }

    @Override
    public int getFormat() {
        return ImageFormat.JPEG;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public int getTransform() {
        return 0;
    }

    @Override
    public int getScalingMode() {
        return 0;
    }

    @Override
    public Plane[] getPlanes() {
        return new Plane[]{new Plane() {
            @Override
            public int getRowStride() {
                return 0;
            }

            @Override
            public int getPixelStride() {
                return 0;
            }

            @Override
            public ByteBuffer getBuffer() {
                return data;
            }
        }};
    }

    @Override
    public void close() {
    }
}
