/*
 * Drives recording on the camera screen through its buttons under Robolectric, then checks clip
 * timing, the recording indicator and what the gallery lists afterwards. The setup wraps the
 * renderer's overlay callback in a proxy, so each saved clip is noted in the saved list before the
 * screen receives it. The tests advance the main looper's clock so that clip timers fire. Mode and
 * clip-length settings are static, so the teardown puts them back before the next test.
 */
package com.branerex.panocamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.branerex.panocamera.R;
import com.branerex.panocamera.camera.StandInCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.camera.GlPreviewView;
import app.capture.CaptureController;
import app.capture.CaptureController.CaptureMode;
import app.filter.CaptureCallback;
import app.render.SurfaceRenderer;
import app.util.AppSettings;
import app.util.MediaStoreUtils;
import util.MediaFile;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    HomeActivity activity;
    List<File> saved = new ArrayList<>();

    @Before
    public void launch() {
        activity = StandInCamera.launchHome();
        // Notes each clip the recorder reports on its way to the camera screen.
        SurfaceRenderer renderer = ((GlPreviewView) activity.cameraView.preview).renderer;
        CaptureCallback screen = renderer.overlay;
        // The proxy forwards every callback method to the original overlay, so the screen behaves
        // as before. For onVideoSaved only, the first argument is also noted as the clip's file.
        renderer.overlay = (CaptureCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{CaptureCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onVideoSaved")) {
                        saved.add((File) args[0]);
                    }
                    return method.invoke(screen, args);
                });
    }

    @After
    public void restore() {
        // These statics outlive a test. Resetting them returns later tests to photo mode and to
        // setting 1, which gives 3-minute video clips and 5-minute log clips by the table in
        // clipLengthFollowsTheSetting.
        CaptureController.mode = CaptureMode.MODE_PHOTO;
        AppSettings.videoDuration = 1;
        AppSettings.logInterval = 1;
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Runs the main-looper tasks that fall due within ms of Robolectric's clock, moving the clock
     * forward, so posted clip timers fire without real waiting.
     */
    static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    boolean recording() {
        return activity.captureController.isBusy();
    }

    String modeWord() {
        return ((TextView) activity.findViewById(R.id.mode)).getText().toString();
    }

    @Test
    public void videoModeRecordsSoundStopsOnItsTimerAndTheGalleryListsTheClip() throws Exception {
        click(R.id.mode);
        assertEquals("Video", modeWord());
        click(R.id.shutter);
        View indicator = activity.findViewById(R.id.M);
        assertTrue(recording());
        assertEquals(View.VISIBLE, indicator.getVisibility());

        // Three minutes is the video clip length at setting 1, so the clip's own timer ends it
        // here and it is reported once.
        advance(3 * 60000);
        assertFalse(recording());
        assertEquals(View.GONE, indicator.getVisibility());
        assertEquals(1, saved.size());
        List<MediaFile> files = MediaStoreUtils.loadMediaFiles(activity, MediaStoreUtils.rootPath + MediaStoreUtils.folderName);
        assertEquals(1, files.size());
        assertEquals(saved.get(0).getPath(), files.get(0).path);
        assertTrue(files.get(0).isVideo);
        // Both permissions granted, the clip records the microphone.
        assertTrue(new String(Files.readAllBytes(saved.get(0).toPath())).contains("audio source 1"));

        advance(60000);
        assertFalse(recording());
    }

    @Test
    public void logModeChainsClipsAndStopEndsThemReportingTheClipOnce() {
        click(R.id.mode);
        click(R.id.mode);
        assertEquals("Log", modeWord());
        click(R.id.shutter);
        // At setting 1 a log clip runs 5 minutes and is saved when it ends. The next clip starts
        // within the following 500 ms rather than at once.
        advance(5 * 60000);
        assertEquals(1, saved.size());
        assertFalse(recording());
        advance(500);
        assertTrue(recording());

        advance(60000);
        // Stopping one minute into the second clip saves it at once and returns the screen to
        // photo mode.
        click(R.id.stop);
        assertFalse(recording());
        assertEquals(2, saved.size());
        assertTrue(saved.get(1).exists());
        assertEquals("Photo", modeWord());
        // Neither the clip's timer nor a next clip follows.
        advance(10 * 60000);
        assertFalse(recording());
        assertEquals(2, saved.size());
    }

    @Test
    public void leavingTheCameraEndsTheLogClipsAndComingBackStartsThemAgain() {
        click(R.id.mode);
        click(R.id.mode);
        click(R.id.shutter);
        // Switching to the gallery saves the running clip before the clock advances at all, and no
        // next clip starts after it. Returning to the camera tab restarts recording at once.
        click(R.id.tab_gallery);
        assertEquals(1, saved.size());
        advance(500);
        assertFalse(recording());

        click(R.id.tab_camera);
        assertTrue(recording());
    }

    @Test
    public void aStoppedClipsTimerCannotEndTheNextRecording() {
        click(R.id.mode);
        click(R.id.shutter);
        // Video mode is started and stopped straight away, so its 3-minute timer must not end the
        // recording that follows.
        click(R.id.stop);
        // A recording without a timer.
        activity.cameraView.startRecording(new File(MediaStoreUtils.rootPath + MediaStoreUtils.folderName, "untimed.mp4"), 0, false);
        // Three minutes is when the stopped clip's timer would have run out.
        advance(3 * 60000);
        assertTrue(recording());
    }

    @Test
    public void clipLengthFollowsTheSetting() {
        int[] videoMinutes = {1, 3, 5, 10};
        int[] logMinutes = {2, 5, 10, 20};
        for (int setting = 0; setting < 4; setting++) {
            AppSettings.videoDuration = setting;
            assertClipLength(CaptureMode.MODE_VIDEO, videoMinutes[setting]);
            AppSettings.logInterval = setting;
            assertClipLength(CaptureMode.MODE_LOG, logMinutes[setting]);
        }
    }

    /**
     * The clip end is fixed before starting, since Robolectric's clock only moves when the looper
     * is advanced. Advancing to one millisecond before the end must leave the clip running, and
     * one more millisecond must end it. For setting 2 in log mode, end is now plus 600000 ms, so
     * the first advance is 599999 ms.
     */
    void assertClipLength(CaptureMode mode, int minutes) {
        CaptureController.mode = mode;
        long end = SystemClock.uptimeMillis() + minutes * 60000L;
        activity.captureController.startRecording(false);
        advance(end - 1 - SystemClock.uptimeMillis());
        assertTrue(mode + " " + minutes, recording());
        // Out of log mode, the clip's end starts no next clip.
        CaptureController.mode = CaptureMode.MODE_PHOTO;
        advance(1);
        assertFalse(mode + " " + minutes, recording());
    }
}
