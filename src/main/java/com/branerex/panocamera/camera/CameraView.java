/*
 * Builds the camera screen from a GL preview that fills the layout and a Camera2Controller wired
 * to both, with this view as the controller's listener. Most calls pass straight to the
 * controller, while recording, pause and the overlay go to the preview. Camera events come back
 * through the CameraListener methods, which turn a saved clip's Uri into a File and a JPEG byte
 * array into a Bitmap for the CaptureCallback; open and close events are ignored.
 */
package com.branerex.panocamera.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.util.List;

import app.camera.GlPreviewView;
import app.camera.PreviewView;
import app.display.AspectRatio;
import app.filter.CaptureCallback;

/**
 * The camera screen's view: a GL preview and the Camera2 device that feeds it. It hears the
 * device and hands photos and clips to the CaptureCallback.
 */
public class CameraView extends FrameLayout implements CameraListener {

    public final PreviewView preview;
    public final Camera2Controller camera;
    public CaptureCallback callback;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The preview exists before the controller because the controller is constructed with it.
        preview = new GlPreviewView(context);
        addView(preview.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Passing this registers the view as the controller's listener while the constructor is
        // still running.
        camera = new Camera2Controller(this, preview, context);
    }

    /**
     * Opens the camera afresh at the ratio, closing it first if it is open.
     */
    public void openCamera(AspectRatio ratio) {
        // Closing first lets this one call serve both the first open and a reopen at a new ratio.
        camera.close();
        camera.open(ratio);
    }

    public void close() {
        camera.close();
    }

    public void release() {
        camera.close();
    }

    public void pause() {
        preview.pause();
    }

    public boolean isOpened() {
        return camera.isCameraOpened();
    }

    public boolean isPreviewReady() {
        return preview.isReady();
    }

    public List getCameraList() {
        return camera.getCameraList();
    }

    public void setAspectRatio(AspectRatio ratio) {
        camera.setAspectRatio(ratio);
    }

    public void setOrientation(int degrees) {
        // The shared rotation is set before the controller hears the angle, so anything that reads
        // BaseCamera.rotation already sees the new value.
        BaseCamera.rotation = degrees;
        camera.setDisplayOrientation(degrees);
    }

    public void takePicture() {
        camera.takePicture();
    }

    public void setFilterCallBack(CaptureCallback callback) {
        this.callback = callback;
        preview.setOverlay(callback);
    }

    public void startRecording(File file, float minutes, boolean isAutoStop) {
        // The clip is recorded by the preview itself, to the given file with the given minutes;
        // the controller takes no part.
        preview.startRecording(file, minutes);
    }

    public void stopRecording() {
        preview.stopRecording();
    }

    public boolean isRecording() {
        return preview.isRecording();
    }

    public void setExposure(double value) {
        camera.setExposureCompensation(value);
    }

    public void setFlash(int flash) {
        camera.setFlashMode(flash);
    }

    public int getFlash() {
        return camera.getFlashMode();
    }

    public void setZoom(float zoom) {
        camera.setZoom(zoom);
    }

    public float getZoom() {
        return camera.getZoom();
    }

    public float getMaxZoom() {
        return BaseCamera.maxZoom;
    }

    /**
     * Focuses and meters at a point given as fractions of the frame; aeLock then holds focus and
     * exposure there.
     */
    public void focusAt(float x, float y, boolean aeLock) {
        camera.focusAndMeter(x, y, aeLock);
    }

    public float getLensDistance() {
        return camera.getFocusDistance();
    }

    public Float getMinLensDistance() {
        return camera.getMinFocusDistance();
    }

    public void setLensDistance(float distance) {
        camera.setFocusDistance(distance);
    }

    /**
     * The lens is busy while a focus and exposure sequence for a photo runs.
     */
    public boolean isLensBusy() {
        // State 0 is taken as idle; any other value of the controller's capture callback state
        // counts as busy.
        return camera.captureCallback.state != 0;
    }

    @Override
    public void onCameraOpened() {
    }

    @Override
    public void onCameraClosed() {
    }

    @Override
    public void onVideoSaved(Uri uri) {
        if (callback != null && uri != null) {
            // uri.getPath() is used as a file system path, so the Uri is expected to be a file
            // Uri.
            callback.onVideoSaved(new File(uri.getPath()));
        }
    }

    @Override
    public void onRecordingFailed() {
        if (callback != null) {
            // The failure reaches the callback as a generic exception with no further detail.
            callback.onError(new IllegalStateException("recording failed"));
        }
    }

    @Override
    public void onPictureTaken(byte[] data) {
        // decodeByteArray returns null for bytes it cannot decode, and then nothing is delivered.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (callback != null && bitmap != null) {
            callback.onPictureTaken(bitmap);
        }
    }
}
