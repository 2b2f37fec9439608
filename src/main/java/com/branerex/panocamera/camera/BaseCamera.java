/*
 * Defines the operations a camera back end provides over a PreviewView, reporting events through
 * its CameraListener. What the open camera supports sits in static fields, shared by every
 * instance and readable by code that holds no camera, such as CameraView.getMaxZoom.
 * CameraView.setOrientation writes rotation before passing the angle on to the camera.
 */
package com.branerex.panocamera.camera;

import java.util.List;
import java.util.Set;

import app.camera.PreviewView;
import app.display.AspectRatio;
import app.display.MeteringMode;
import app.display.Size2;

/**
 * A camera device shown on a preview. What the open camera offers is kept in the static fields.
 */
public abstract class BaseCamera {

    /**
     * How the device is held (0, 90 or -90); photos and clips are turned by it.
     */
    public static int rotation;
    public static float maxZoom;
    /**
     * These flags record which recording profiles the open camera offers: 2160p, and time-lapse at
     * 1080p and 2160p.
     */
    public static boolean profile2160pAvailable;
    public static boolean profileTimeLapse1080pAvailable;
    public static boolean profileTimeLapse2160pAvailable;
    public static boolean videoStabilizationSupported;
    /**
     * Preview frames are converted to NV21 only while this is set.
     */
    public static boolean yuvEnabled;

    public final CameraListener listener;
    public final PreviewView preview;
    /**
     * A per-instance recording flag, unlike the shared capability fields above.
     */
    public boolean recording;

    /**
     * The listener and preview stay fixed for the camera's whole life.
     */
    public BaseCamera(CameraListener listener, PreviewView preview) {
        this.listener = listener;
        this.preview = preview;
    }

    public abstract AspectRatio getAspectRatio();

    public abstract boolean open(AspectRatio ratio);

    public abstract void close();

    public abstract List getCameraList();

    public abstract void startFocus();

    public abstract void focusAndMeter(float x, float y, boolean ae);

    public abstract void takePicture();

    public abstract void stopRecording();

    public abstract boolean startVideoRecording(float duration, boolean isTimeLapse);

    public abstract Size2 getScreenSize();

    public abstract Size2 getPictureSize();

    public abstract Set getPreviewSizes();

    public abstract boolean setAspectRatio(AspectRatio ratio);

    public abstract boolean isCameraOpened();

    public abstract boolean isFrontFacing();

    public abstract void setDisplayOrientation(int orientation);

    public abstract void setExposureCompensation(double value);

    public abstract MeteringMode getMetering();

    public abstract void setMeteringMode(MeteringMode mode);

    public abstract float getFocusDistance();

    public abstract Float getMinFocusDistance();

    public abstract boolean setFocusDistance(float distance);

    public abstract void setPictureSize(Size2 size);

    public abstract float getZoom();

    public abstract void setZoom(float zoom);

    public abstract int getFlashMode();

    public abstract void setFlashMode(int flash);
}
