/*
 * Robolectric tests that drive HomeActivity's camera controls, launched through
 * StandInCamera.launchHome, and read back what Camera2Controller put into the session's repeating
 * request. Gestures and clicks go through CaptureController or the control views. requested()
 * pulls a key from the latest repeating request, and text() reads a label, so each test checks
 * both the camera value and the text shown. The numbers imply a 4000×3000 active array: a zoom of
 * 2 keeps a centred 2000×1500 crop.
 */
package com.branerex.panocamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Looper;
import android.widget.TextView;

import com.branerex.panocamera.R;
import com.branerex.panocamera.camera.Camera2Controller;
import com.branerex.panocamera.camera.StandInCamera;
import com.branerex.panocamera.view.Gestures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

import app.capture.CaptureController;
import app.camera.GlPreviewView;
import app.display.AspectRatio;
import app.display.Size2;
import app.util.MediaStoreUtils;
import util.MediaFile;

@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {

    HomeActivity activity;
    CaptureController controller;
    Camera2Controller camera;

    @Before
    public void launch() {
        activity = StandInCamera.launchHome();
        controller = activity.captureController;
        camera = activity.cameraView.camera;
    }

    <T> T requested(CaptureRequest.Key<T> key) {
        // The session's shadow keeps the latest repeating request. The result is whatever that
        // request holds for the key, so assertions see only what the controller actually
        // submitted.
        return ((StandInCamera.Session) Shadow.extract(camera.captureSession)).repeating.get(key);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pinchZoomsOnTheSensorCentreUpToTheMaximum() {
        Gestures.pinch(controller.touchView, 2);
        // A zoom of 2 halves each side: 4000×3000 becomes 2000×1500, offset by (1000, 750) to stay
        // centred.
        assertEquals(new Rect(1000, 750, 3000, 2250), requested(CaptureRequest.SCALER_CROP_REGION));
        assertEquals("Zoom 2.0× of 4.0×", text(R.id.h1));

        // 10 is clamped to the maximum of 4, giving a 1000×750 crop at (1500, 1125).
        controller.setZoom(true, 10);
        assertEquals(new Rect(1500, 1125, 2500, 1875), requested(CaptureRequest.SCALER_CROP_REGION));
    }

    @Test
    public void tapFocusesAndMetersWhereTheScreenWasTouched() {
        // Screen (0.25, 0.5) is sensor (0.5, 0.75): the region is 20% of the crop's width around it.
        Gestures.tap(controller.touchView, 0.25f, 0.5f);
        // Sensor point (0.5, 0.75) is (2000, 2250). 20% of the 4000-wide crop is 800, so the
        // square starts at (2000−400, 2250−400).
        MeteringRectangle region = new MeteringRectangle(1600, 1850, 800, 800, MeteringRectangle.METERING_WEIGHT_MAX);
        assertEquals(region, requested(CaptureRequest.CONTROL_AF_REGIONS)[0]);
        assertEquals(region, requested(CaptureRequest.CONTROL_AE_REGIONS)[0]);
        // A tap switches autofocus to AUTO so that the new region is used.
        assertEquals(CaptureRequest.CONTROL_AF_MODE_AUTO, (int) requested(CaptureRequest.CONTROL_AF_MODE));
    }

    @Test
    public void dragMovesTheLensWithinItsRange() {
        // Half the height upwards from 0 dioptres: 1.5 × 0.5.
        Gestures.drag(controller.touchView, -0.5f);
        assertEquals(0.75f, requested(CaptureRequest.LENS_FOCUS_DISTANCE), 1e-4f);
        // Moving the lens by hand turns autofocus off.
        assertEquals(CaptureRequest.CONTROL_AF_MODE_OFF, (int) requested(CaptureRequest.CONTROL_AF_MODE));
        assertEquals("Focus 0.75 of 10.00 dioptres", text(R.id.h1));

        // 50 is clamped to the 10-dioptre maximum, and 0.01 is raised to the 0.05 minimum.
        controller.setLensDistance(true, 50);
        assertEquals(10f, requested(CaptureRequest.LENS_FOCUS_DISTANCE), 0);
        controller.setLensDistance(true, 0.01f);
        assertEquals(0.05f, requested(CaptureRequest.LENS_FOCUS_DISTANCE), 0);
    }

    @Test
    public void exposureFollowsItsSignAcrossTheWholeRange() {
        // Each click moves to the next value in the cycle. The labels show steps / 12 EV (6 →
        // +0.5), and zero is shown with a plus sign.
        int[] steps = {6, 12, -12, -6, 0};
        String[] shown = {"+0.5", "+1.0", "-1.0", "-0.5", "+0.0"};
        for (int i = 0; i < steps.length; i++) {
            activity.findViewById(R.id.exposure).performClick();
            assertEquals(steps[i], (int) requested(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
            assertEquals("EV " + shown[i], text(R.id.exposure));
        }
    }

    @Test
    public void eachFlashModeSetsItsAeAndFlashPair() {
        // Torch and off both use AE mode ON and differ only in FLASH_MODE. The other modes leave
        // flash to auto-exposure, with FLASH_MODE_OFF.
        int[][] pairs = {{CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, CaptureRequest.FLASH_MODE_OFF},
                {CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH, CaptureRequest.FLASH_MODE_OFF},
                {CaptureRequest.CONTROL_AE_MODE_ON, CaptureRequest.FLASH_MODE_TORCH},
                {CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE, CaptureRequest.FLASH_MODE_OFF},
                {CaptureRequest.CONTROL_AE_MODE_ON, CaptureRequest.FLASH_MODE_OFF}};
        String[] shown = {"auto", "on", "torch", "red eye", "off"};
        for (int i = 0; i < pairs.length; i++) {
            activity.findViewById(R.id.flash).performClick();
            assertEquals(pairs[i][0], (int) requested(CaptureRequest.CONTROL_AE_MODE));
            assertEquals(pairs[i][1], (int) requested(CaptureRequest.FLASH_MODE));
            assertEquals("Flash " + shown[i], text(R.id.flash));
        }
    }

    @Test
    public void aChosenPictureSizeRestartsThePreviewAndSizesThePhotos() {
        camera.setPictureSize(new Size2(1280, 960));
        // The new size takes effect after the camera thread rebuilds the session, hence the idle
        // before checking it.
        StandInCamera.idle(activity.cameraView);
        assertNotNull(camera.captureSession);

        activity.findViewById(R.id.shutter).performClick();
        StandInCamera.idle(activity.cameraView);
        // The camera thread writes the file and the main looper finishes saving it, so both are
        // run before the gallery folder is read.
        shadowOf(Looper.getMainLooper()).idle();
        MediaFile photo = MediaStoreUtils.loadMediaFiles(activity, MediaStoreUtils.rootPath + MediaStoreUtils.folderName).get(0);
        assertEquals(1280, photo.width);
        assertEquals(960, photo.height);
    }

    @Test
    public void aNewRatioReachesTheCameraAndTheLayout() {
        // The largest picture size of the ratio the camera opened at.
        assertEquals(new Size2(1600, 1200), camera.getPictureSize());
        // One click moves from 4:3 to 16:9. Both the picture size and the preview size must
        // follow, and the picture size becomes the largest one at the new ratio.
        activity.findViewById(R.id.ratio).performClick();
        StandInCamera.idle(activity.cameraView);
        shadowOf(Looper.getMainLooper()).idle();
        AspectRatio wide = AspectRatio.of(16, 9);
        assertEquals(new Size2(1920, 1080), camera.getPictureSize());
        Size2 preview = ((GlPreviewView) camera.preview).renderer.renderer.previewSize;
        assertEquals(wide, AspectRatio.of(preview.getWidth(), preview.getHeight()));
        assertEquals("16:9", text(R.id.ratio));
        // Portrait: the long side stands along the height.
        assertEquals(16 / 9f, (float) controller.ratioLayout.getHeight() / controller.ratioLayout.getWidth(), 0.01f);

        // A further click returns to 4:3.
        activity.findViewById(R.id.ratio).performClick();
        assertEquals(AspectRatio.RATIO_4_3, camera.getAspectRatio());
    }

    @Test
    public void countdownTakesThePictureUnlessTheCameraIsLetGo() {
        MediaStoreUtils.ensureDirectory(); // as the shutter does
        // The count shows "1", so one second of main-looper time fires the capture.
        controller.countdown.start();
        assertEquals("1", text(R.id.p1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandInCamera.idle(activity.cameraView);
        assertEquals(1, MediaStoreUtils.loadMediaFiles(activity, MediaStoreUtils.rootPath + MediaStoreUtils.folderName).size());

        controller.countdown.start();
        // Leaving for the gallery cancels the running countdown and clears its label, so the
        // second start takes no photo.
        activity.findViewById(R.id.tab_gallery).performClick();
        assertFalse(controller.isCountdownRunning());
        assertEquals("", text(R.id.p1));
    }
}
