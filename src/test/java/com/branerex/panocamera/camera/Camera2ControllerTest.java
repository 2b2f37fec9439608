/*
 * Tests Camera2Controller's capture size choice, aspect ratio filtering and JPEG rotation against
 * the back camera that StandInCamera registers. Each test gets a fresh camera from a CameraView
 * with its characteristics read. The static picture quality and 4K flag are reset after each test
 * because they outlive it.
 */
package com.branerex.panocamera.camera;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import app.display.AspectRatio;
import app.display.Size2;
import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class Camera2ControllerTest {

    Camera2Controller camera;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        StandInCamera.install(context);
        camera = new CameraView(context).camera;
        camera.initCameraCharacteristics();
    }

    @After
    public void restoreSettings() {
        AppSettings.pictureQuality = 2;
        BaseCamera.profile2160pAvailable = false;
    }

    @Test
    public void previewSizeFollowsPictureQuality() {
        camera.configureSizes();
        // Qualities 0 to 3 give 640x480, 1280x960, then 1440x1080 twice. Without 4K, quality 3
        // gets no larger size than quality 2.
        Size2[] expected = {new Size2(640, 480), new Size2(1280, 960), new Size2(1440, 1080), new Size2(1440, 1080)};
        for (int quality = 0; quality < 4; quality++) {
            AppSettings.pictureQuality = quality;
            assertEquals("quality " + quality, expected[quality], camera.chooseCaptureSize());
        }
        // 2880x2160 where 4K is offered: no 4:3 preview size is that large, so the largest one.
        BaseCamera.profile2160pAvailable = true;
        assertEquals(new Size2(1920, 1440), camera.chooseCaptureSize());
    }

    @Test
    public void ratiosWithoutAJpegSizeAreDropped() {
        camera.aspectRatio = AspectRatio.of(1, 1);
        camera.configureSizes();
        assertEquals(new HashSet<>(Arrays.asList(AspectRatio.of(4, 3), AspectRatio.of(16, 9))),
                camera.previewSizes.getRatios());
        assertEquals(AspectRatio.of(4, 3), camera.aspectRatio);
    }

    @Test
    public void jpegOrientationTurnsAgainstTheBackLensAndWithTheFront() {
        // With the sensor at 90 degrees, the back lens maps a rotation of 90 to 0 and -90 to 180.
        // The front lens gives the reverse.
        assertEquals(0, camera.getJpegOrientation(90));
        assertEquals(180, camera.getJpegOrientation(-90));
        camera.frontFacing = true;
        assertEquals(180, camera.getJpegOrientation(90));
        assertEquals(0, camera.getJpegOrientation(-90));
    }
}
