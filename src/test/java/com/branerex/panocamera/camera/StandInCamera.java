package com.branerex.panocamera.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Range;
import android.view.Surface;

import com.branerex.panocamera.ui.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import app.camera.GlPreviewView;
import app.capture.CaptureController;
import app.render.PanoramaRenderer;
import app.util.MediaStoreUtils;

/**
 * Stand-in for the phone's camera, GPU and storage, which do not run under Robolectric, for the
 * tests and the start. install() registers a back camera with Robolectric's camera shadows and
 * empties the storage (DCIM inside, 32 GiB free). With the shadows Device, Session and Reader, a
 * still capture hands a StillImage of the reader's size to the reader's listener, and a capture
 * aimed at a surface outside the session is refused, as the device does, and the session keeps
 * the last repeating request. startPreview() calls the preview renderer's GL callbacks as the GL
 * thread would; with the shadow GlThread, idle() also runs what was queued for the GL thread and
 * draws a frame when one was requested. With the shadow Recorder, the media encoder writes its
 * output file when stopped.
 */
public class StandInCamera {

    /**
     * One place for the whole run, as the app keeps the paths it resolved once.
     */
    public static final File STORAGE = new File("target/stand-in-storage").getAbsoluteFile();
    public static final int[][] PREVIEW_SIZES = {{640, 480}, {1280, 960}, {1440, 1080}, {1920, 1440},
            {1280, 720}, {1920, 1080}, {1080, 1080}};
    public static final int[][] JPEG_SIZES = {{1280, 960}, {1600, 1200}, {1920, 1080}};

    public static void install(Context context) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        shadow.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        List<StreamConfiguration> streams = new ArrayList<>();
        for (int[] size : PREVIEW_SIZES) {
            streams.add(new StreamConfiguration(0x22 /* implementation defined */, size[0], size[1], false));
        }
        for (int[] size : JPEG_SIZES) {
            streams.add(new StreamConfiguration(0x21 /* blob */, size[0], size[1], false));
        }
        StreamConfigurationDuration[] none = new StreamConfigurationDuration[0];
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(
                streams.toArray(new StreamConfiguration[0]), none, none, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, false));
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", characteristics);
        try (Stream<Path> files = Files.walk(STORAGE.toPath())) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            // none yet
        }
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        ShadowStatFs.registerStats(STORAGE, 8388608, 8388608, 8388608);
    }

    /**
     * The app's start on the stand-in camera, the camera and microphone granted: HomeActivity with
     * its camera screen's preview running.
     */
    public static HomeActivity launchHome() {
        Application app = RuntimeEnvironment.getApplication();
        install(app);
        // MediaStoreUtils keeps the path it found when first loaded, perhaps by another test.
        MediaStoreUtils.rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/MonitorCamera/";
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        startPreview(activity.cameraView);
        return activity;
    }

    /**
     * A preview frame as glReadPixels reads it: RGBA rows from the bottom up, dark grey with a
     * light grey square of the side at (left, top) in view pixels.
     */
    public static byte[] frame(int left, int top, int side) {
        int width = PanoramaRenderer.viewWidth;
        int height = PanoramaRenderer.viewHeight;
        byte[] frame = new byte[width * height * 4];
        for (int i = 0; i < width * height; i++) {
            int x = i % width, y = height - 1 - i / width;
            boolean square = x >= left && x < left + side && y >= top && y < top + side;
            frame[4 * i] = frame[4 * i + 1] = frame[4 * i + 2] = (byte) (square ? 235 : 20);
            frame[4 * i + 3] = (byte) 255;
        }
        return frame;
    }

    /**
     * Waits until the detection thread took every frame and waits for more.
     */
    public static void awaitDetection(CaptureController controller) throws InterruptedException {
        CaptureController.DetectionThread thread = controller.detectionThread;
        long end = System.currentTimeMillis() + 20000;
        while (!thread.frameQueue.isEmpty() || thread.getState() != Thread.State.WAITING) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("detection did not finish");
            }
            Thread.sleep(10);
        }
    }

    /**
     * The GL thread's first calls, then the camera's thread catches up.
     */
    public static void startPreview(CameraView view) {
        PanoramaRenderer renderer = ((GlPreviewView) view.preview).renderer.renderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        idle(view);
    }

    /**
     * Waits for the camera's thread twice, as what it runs may post there again; then the GL
     * thread runs its queued events and, once its surface exists, draws a requested frame.
     */
    public static void idle(CameraView view) {
        for (int i = 0; i < 2; i++) {
            HandlerThread thread = view.camera.backgroundThread;
            if (thread != null) {
                shadowOf(thread.getLooper()).idle();
            }
        }
        GlPreviewView preview = (GlPreviewView) view.preview;
        GlThread gl = Shadow.extract(preview.view);
        while (!gl.events.isEmpty()) {
            gl.events.remove(0).run();
        }
        if (gl.renderRequested && preview.renderer.renderer.frame != null) {
            gl.renderRequested = false;
            preview.renderer.renderer.onDrawFrame(null);
        }
    }

    /**
     * Keeps the events and render requests for the GL thread until idle() runs them.
     */
    @Implements(GLSurfaceView.class)
    public static class GlThread extends ShadowGLSurfaceView {
        public final List<Runnable> events = new ArrayList<>();
        public boolean renderRequested;

        @Implementation
        protected void queueEvent(Runnable event) {
            events.add(event);
        }

        @Implementation
        protected void requestRender() {
            renderRequested = true;
        }
    }

    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl")
    public static class Device extends ShadowCameraDeviceImpl {
        public List<Surface> outputs = new ArrayList<>();

        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                                            Handler handler) throws CameraAccessException {
            this.outputs = outputs;
            super.createCaptureSession(outputs, callback, handler);
        }
    }

    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject
        public CameraCaptureSessionImpl session;
        /**
         * The last repeating request the app set, what the device would now apply to each frame.
         */
        public CaptureRequest repeating;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                                          Handler handler) throws CameraAccessException {
            repeating = request;
            return super.setRepeatingRequest(request, callback, handler);
        }

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            Device device = Shadow.extract(ReflectionHelpers.getField(session, "mDeviceImpl"));
            for (Surface target : request.getTargets()) {
                if (!device.outputs.contains(target)) {
                    throw new IllegalArgumentException("CaptureRequest contains unconfigured Input/Output Surface!");
                }
                if (Reader.READERS.containsKey(target)) {
                    Reader.READERS.get(target).shoot();
                }
            }
            return 1;
        }
    }

    @Implements(ImageReader.class)
    public static class Reader {
        public static final Map<Surface, Reader> READERS = new HashMap<>();
        @RealObject
        public ImageReader reader;
        public ImageReader.OnImageAvailableListener listener;
        public Handler handler;
        public StillImage still;

        @Implementation
        protected Surface nativeGetSurface() {
            Surface surface = new Surface();
            READERS.put(surface, this);
            return surface;
        }

        @Implementation
        protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener, Handler handler) {
            this.listener = listener;
            this.handler = handler;
        }

        public void shoot() {
            still = new StillImage(reader.getWidth(), reader.getHeight());
            handler.post(() -> listener.onImageAvailable(reader));
        }

        @Implementation
        protected Image acquireNextImage() {
            return still;
        }
    }

    /**
     * The media encoder: stop() writes the output file, a few bytes telling what it was set to
     * record, where a phone writes the encoded clip, and gives the file the size and length a
     * phone's clip would carry.
     */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        public long started;

        @Implementation
        @Override
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            String path = getOutputPath();
            try (FileWriter writer = new FileWriter(path)) {
                writer.write("video " + getVideoWidth() + "x" + getVideoHeight() + " at " + getVideoFrameRate()
                        + " fps, encoder " + getVideoEncoder() + ", audio source " + getAudioSource() + "\n");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + getVideoWidth());
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + getVideoHeight());
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                    "" + (SystemClock.uptimeMillis() - started));
        }
    }
}
