/*
 * Robolectric tests of object detection, run in native graphics mode, on HomeActivity launched
 * through StandInCamera. The path under test is a frame from the preview renderer, to the
 * detection thread in CaptureController, to a TargetRectView box and a saved photo. A bright
 * square must produce a photo and a box. Plain frames, frames while recording, and a missing
 * detector must produce neither, and release must stop the thread before dropping the detector.
 */
package com.branerex.panocamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.branerex.panocamera.R;
import com.branerex.panocamera.camera.StandInCamera;
import com.branerex.panocamera.view.TargetRectView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.camera.GlPreviewView;
import app.capture.CaptureController;
import app.render.PanoramaRenderer;
import app.render.SurfaceRenderer;
import app.util.MediaStoreUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObjectDetectionTest {

    HomeActivity activity;
    SurfaceRenderer renderer;
    TargetRectView box;

    @Before
    public void launch() {
        activity = StandInCamera.launchHome();
        renderer = ((GlPreviewView) activity.cameraView.preview).renderer;
        box = activity.findViewById(R.id.C0);
    }

    /**
     * Waits until the detection thread took every frame and waits for more, then runs what it
     * posted to the views and the camera's thread.
     */
    void waitForDetection() throws InterruptedException {
        StandInCamera.awaitDetection(activity.captureController);
        ShadowLooper.idleMainLooper();
        StandInCamera.idle(activity.cameraView);
    }

    int photos() {
        String[] names = new File(MediaStoreUtils.rootPath + MediaStoreUtils.folderName).list();
        // list() returns null when the folder does not exist yet, which counts as no photos.
        return names == null ? 0 : names.length;
    }

    @Test
    public void aBrightSquareTakesAPhotoAndShowsItsBoxForHalfASecond() throws Exception {
        // A square a quarter of the view wide, starting an eighth of the width in and halfway
        // down.
        int left = PanoramaRenderer.viewWidth / 8;
        int top = PanoramaRenderer.viewHeight / 2;
        int side = PanoramaRenderer.viewWidth / 4;
        // Repeated at 90° and 0°: the box must land within 3 pixels of the drawn square in both,
        // so detections are mapped back through the screen rotation.
        for (int orientation : new int[]{90, 0}) {
            activity.onScreenOrientationChanged(orientation);
            byte[] frame = StandInCamera.frame(left, top, side);
            // What the GPU drew; glReadPixels leaves it in the renderer's buffer.
            System.arraycopy(frame, 0, renderer.renderer.pixelBuffer.array(), 0, frame.length);
            // Drawing the frame must request the pixel array that feeds detection.
            renderer.renderer.onDrawFrame(null);
            assertTrue(renderer.renderer.arrayCaptureRequested);
            waitForDetection();

            Rect shown = box.rect;
            String at = orientation + ": " + shown;
            assertTrue(at, Math.abs(shown.left - left) <= 3 && Math.abs(shown.top - top) <= 3);
            assertTrue(at, Math.abs(shown.right - left - side) <= 3 && Math.abs(shown.bottom - top - side) <= 3);
            // After 500 ms the box is cleared.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertTrue(box.rect.isEmpty());
        }
        // One photo for each orientation.
        assertEquals(2, photos());
    }

    @Test
    public void withoutADetectorFramesAreLeftAlone() throws Exception {
        activity.captureController.detector = null; // as when it could not be made
        renderer.onFrame(StandInCamera.frame(10, 10, PanoramaRenderer.viewWidth / 4));
        waitForDetection();
        // The thread keeps running and drops frames rather than failing when there is no detector.
        assertTrue(activity.captureController.detectionThread.isAlive());
        assertEquals(0, photos());
    }

    @Test
    public void releaseEndsDetectionBeforeClosingTheDetector() {
        CaptureController controller = activity.captureController;
        renderer.onFrame(StandInCamera.frame(10, 10, PanoramaRenderer.viewWidth / 4));
        controller.release();
        // The thread is already dead right after release returns, so release waits for it before
        // it sets the detector to null.
        assertFalse(controller.detectionThread.isAlive());
        assertNull(controller.detector);
    }

    @Test
    public void plainFramesAndFramesWhileRecordingTakeNoPhoto() throws Exception {
        // A side of 0 draws no square.
        renderer.onFrame(StandInCamera.frame(0, 0, 0));
        waitForDetection();
        // While recording, even a frame with a bright square is ignored. The flag is reset
        // afterwards.
        renderer.recording = true;
        renderer.onFrame(StandInCamera.frame(10, 10, PanoramaRenderer.viewWidth / 4));
        waitForDetection();
        renderer.recording = false;

        assertTrue(box.rect.isEmpty());
        assertEquals(0, photos());
    }
}
