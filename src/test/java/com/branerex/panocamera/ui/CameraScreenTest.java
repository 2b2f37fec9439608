/*
 * Robolectric tests of HomeActivity's camera screen, beyond the controls: opening and reopening
 * the camera, the permission flow, saving and sharing a photo, freeing space under a storage
 * reserve, and swapping preview filters on the GL side. Most tests launch through
 * StandInCamera.launchHome and run the camera thread with StandInCamera.idle before checking
 * anything. Static AppSettings fields outlive a test, so restoreSettings resets the two that tests
 * change.
 */
package com.branerex.panocamera.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.branerex.panocamera.R;
import com.branerex.panocamera.camera.Camera2Controller;
import com.branerex.panocamera.camera.StandInCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

import app.camera.FilterFactory;
import app.camera.GlPreviewView;
import app.effect.GrayscaleFilter;
import app.filter.RenderTarget;
import app.render.FrameState;
import app.render.PanoramaRenderer;
import app.display.Size2;
import app.util.AppSettings;
import app.util.MediaStoreUtils;
import util.MediaFile;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    HomeActivity activity;

    @Before
    public void launch() {
        activity = StandInCamera.launchHome();
    }

    @After
    public void restoreSettings() {
        AppSettings.autoShare = false;
        AppSettings.storageReserve = 0;
    }

    @Test
    public void openingConfiguresASessionWithAPreviewSizeForTheRatio() {
        Camera2Controller camera = activity.cameraView.camera;
        assertNotNull(camera.captureSession);
        // 1440×1080 is a 4:3 preview for the ratio the camera opens at.
        assertEquals(new Size2(1440, 1080), ((GlPreviewView) camera.preview).renderer.renderer.previewSize);

        activity.findViewById(R.id.tab_gallery).performClick();
        // Leaving the camera tab closes the device, and returning opens a new session once the
        // camera thread has run.
        assertNull(camera.cameraDevice);
        activity.findViewById(R.id.tab_camera).performClick();
        StandInCamera.idle(activity.cameraView);
        assertNotNull(camera.captureSession);
    }

    @Test
    public void cameraOpensOnceItsPermissionIsGrantedEvenWithoutTheMicrophone() {
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // Both permissions are denied before a second activity is built, so it asks for both and
        // makes no controller.
        shadowOf(activity.getApplication()).denyPermissions(both);
        HomeActivity asking = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(asking.captureController);
        assertArrayEquals(both, shadowOf(asking).getLastRequestedPermission().requestedPermissions);

        shadowOf(asking.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED: the camera is granted and the
        // microphone is refused, yet the controller is still made.
        asking.onRequestPermissionsResult(HomeActivity.REQUEST_CAMERA, both, new int[]{0, -1});
        assertNotNull(asking.captureController);
    }

    @Test
    public void shutterSavesAPhotoTheGalleryLists() {
        // With autoShare on, saving starts a share activity whose stream is a content URI.
        AppSettings.autoShare = true;
        activity.findViewById(R.id.shutter).performClick();
        StandInCamera.idle(activity.cameraView);

        List<MediaFile> files = MediaStoreUtils.loadMediaFiles(activity, MediaStoreUtils.rootPath + MediaStoreUtils.folderName);
        assertEquals(1, files.size());
        // 1600 is the width of the default 4:3 picture size.
        assertEquals(1600, files.get(0).width);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("content", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void storageReserveDeletesTheOldestImageOnlyWhenShort() throws Exception {
        // Two empty images in a folder under rootPath; only their modification times, 1000 and
        // 2000, tell which one is older.
        File day = new File(MediaStoreUtils.rootPath, "2020-01-01");
        day.mkdirs();
        File oldest = new File(day, "IMG_1.jpg");
        File newer = new File(day, "IMG_2.jpg");
        oldest.createNewFile();
        newer.createNewFile();
        oldest.setLastModified(1000);
        newer.setLastModified(2000);
        AppSettings.storageReserve = 1;
        File storage = Environment.getExternalStorageDirectory();

        // With all 3,000,000 blocks available, the capture deletes nothing.
        ShadowStatFs.registerStats(storage, 3000000, 3000000, 3000000);
        activity.captureController.startCapture();
        StandInCamera.idle(activity.cameraView);
        assertTrue(oldest.exists());

        // With only 1,000,000 blocks available, the capture deletes the image with the older time
        // and keeps the newer one.
        ShadowStatFs.registerStats(storage, 3000000, 1000000, 1000000);
        activity.captureController.startCapture();
        StandInCamera.idle(activity.cameraView);
        assertFalse(oldest.exists());
        assertTrue(newer.exists());
    }

    /** Counts what the GL thread does with it. */
    static class CountingTarget extends RenderTarget {
        /**
         * Each count is raised after the super call, so the base class still does its GL work and
         * the counts record completed calls.
         */
        int inits, draws, releases;

        @Override
        public void init() {
            super.init();
            inits++;
        }

        @Override
        public void draw(int texture, FrameState frame) {
            super.draw(texture, frame);
            draws++;
        }

        @Override
        public void release() {
            super.release();
            releases++;
        }
    }

    @Test
    public void aFilterSetOnThePreviewIsInitialisedAndDrawnAndTheOldOneReleased() {
        PanoramaRenderer renderer = ((GlPreviewView) activity.cameraView.preview).renderer.renderer;
        CountingTarget first = new CountingTarget();
        activity.cameraView.preview.setFilter(first);
        // The GL work runs when the thread is idled: one init, then one draw of the current frame.
        StandInCamera.idle(activity.cameraView);
        assertEquals(1, first.inits);
        assertEquals(1, first.draws);

        // The control takes the type after the last one asked for: 0 -> 1, the grey filter.
        FilterFactory.lastType = 0;
        TextView control = activity.findViewById(R.id.filter);
        control.performClick();
        StandInCamera.idle(activity.cameraView);
        // The old target is released and never drawn again.
        assertEquals(1, first.releases);
        assertEquals(1, first.draws);
        RenderTarget grey = renderer.renderTarget;
        assertEquals(GrayscaleFilter.class, grey.getClass());
        // A non-zero program shows the grey filter was built on the GL thread.
        assertTrue(grey.program != 0);
        assertEquals("Filter 1", control.getText().toString());

        CountingTarget next = new CountingTarget();
        activity.cameraView.preview.setFilter(next);
        StandInCamera.idle(activity.cameraView);
        // Replacing the grey filter releases it, which sets its program back to 0.
        assertEquals(0, grey.program);
        assertEquals(1, next.inits);
        assertEquals(1, next.draws);
    }
}
