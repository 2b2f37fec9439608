package com.branerex.panocamera.camera;

import android.net.Uri;

/**
 * What a camera reports to the screen that drives it.
 */
public interface CameraListener {

    void onCameraOpened();

    void onCameraClosed();

    void onVideoSaved(Uri uri);

    void onRecordingFailed();

    /**
     * A still picture, as the JPEG file the camera made.
     */
    void onPictureTaken(byte[] data);
}
