package app.filter;

import android.graphics.Bitmap;

import java.io.File;

/**
 * What the camera screen hands back: errors, saved clips, preview pixels and taken photos.
 */
public interface CaptureCallback {

    void onError(Exception exception);

    void onVideoSaved(File file);

    /**
     * RGBA pixels of one drawn preview frame, the size of the preview view.
     */
    void onFrame(byte[] buffer);

    void onPictureTaken(Bitmap bitmap);
}
