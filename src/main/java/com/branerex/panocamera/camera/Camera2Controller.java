/*
 * Drives an Android Camera2 device for preview, still photos and video recording behind the
 * BaseCamera interface. open reads the chosen camera's characteristics, groups preview and JPEG
 * sizes by aspect ratio, creates the image readers and opens the device on a background
 * HandlerThread. The device callback then builds a capture session whose repeating request carries
 * the shared requestBuilder, which the focus, flash, zoom and exposure setters change and
 * resubmit. Stills can go through FocusAeCallback's focus-lock and AE-precapture steps before a
 * one-shot JPEG capture. Recording swaps the preview session for one that also feeds a
 * MediaRecorder surface, and stopping builds a preview session again. close tears all of this down
 * and stops the background thread last.
 */
package com.branerex.panocamera.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.util.Range;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;

import com.branerex.panocamera.ui.SmartViewService;
import com.branerex.panocamera.view.TimeLapseView;

import app.display.AspectRatio;
import app.display.MeteringMode;
import app.display.Size2;
import app.display.SizeGroups;
import app.camera.PreviewView;
import app.render.SurfaceListener;
import app.util.AppSettings;
import util.CameraUtils;
import util.LocationUtils;
import app.util.MediaStoreUtils;

import java.io.FileDescriptor;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

public class Camera2Controller extends BaseCamera {

    public final Context context;
    public MediaRecorder mediaRecorder;
    public final CameraManager cameraManager;
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;
    public CameraCaptureSession captureSession;
    /**
     * yuvReader delivers small YUV_420_888 frames that are copied into frameBuffer; photoReader
     * delivers JPEGs to imageAvailableListener. createImageReaders rebuilds both, and close
     * releases them.
     */
    public ImageReader yuvReader, photoReader;
    /**
     * Shared builder for the repeating preview or record request; setters change it and resubmit
     * it. A new builder is made with every new session, so earlier settings are lost except the
     * AF, flash and zoom values that onConfigured writes in again.
     */
    public CaptureRequest.Builder requestBuilder;
    /**
     * Last lens focus distance from capture results or from setFocusDistance; focusAndMeter holds
     * focus at this value when it locks exposure.
     */
    public float focusDistance;
    /**
     * sessionConfiguring keeps createCaptureSession from building a second session; frontFacing
     * flips the sign of rotation in getJpegOrientation and skips the focus-lock sequence in
     * takePicture.
     */
    public boolean sessionConfiguring, frontFacing;
    /**
     * Static, so shared by every instance: the YUV reader is created at this size, and its
     * listener overwrites the values with the real frame dimensions.
     */
    public static int frameWidth = 480, frameHeight = 270;
    /**
     * NV21 copy of the latest YUV frame, width*height*3/2 bytes, filled only while yuvEnabled is
     * set.
     */
    public byte[] frameBuffer;
    /**
     * This default region's weight leaves metering to the device.
     */
    public MeteringRectangle[] meteringRegions = new MeteringRectangle[]{new MeteringRectangle(0, 0, 0, 0, MeteringRectangle.METERING_WEIGHT_DONT_CARE)};
    public CameraCharacteristics characteristics;
    public CameraDevice cameraDevice;
    public Size[] outputSizes;
    public Size2 pictureSize;
    public Handler mainHandler = new Handler();
    public String cameraId = "0";
    /**
     * Counts preview results after a tap-to-focus that locks exposure; see focusAndMeter.
     */
    public int frameCounter;
    public Surface previewSurface;
    public Uri outputUri;
    /**
     * Preview sizes from the preview texture class, grouped by aspect ratio; captureSizes groups
     * JPEG sizes the same way, and configureSizes keeps only ratios found in both.
     */
    public final SizeGroups previewSizes = new SizeGroups();
    public final SizeGroups captureSizes = new SizeGroups();
    public AspectRatio aspectRatio = AspectRatio.RATIO_4_3;
    /**
     * Set by focusAndMeter when the tap also locks exposure. While true, startFocus does nothing,
     * takePicture skips the lock sequence and capturePhoto does not copy the AF mode.
     */
    public boolean aeLocked = false;
    /**
     * Flash setting as an int code, turned into Camera2 AE and flash modes by applyFlashMode and
     * capturePhoto; 0 counts as flash off in the metering and capture checks.
     */
    public int flashMode = 0;
    /**
     * Closest focus in diopters from LENS_INFO_MINIMUM_FOCUS_DISTANCE; when null, setFocusDistance
     * refuses every value and applyAfMode never fixes focus.
     */
    public Float minFocusDistance;
    /**
     * Pairs of camera id and front-facing flag, filled once in the constructor.
     */
    public final ArrayList cameraList = new ArrayList();
    public Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Digital zoom factor, clamped by applyZoomCrop to 1..maxZoom; it starts from the saved zoom.
     */
    public float zoomLevel = 1f;
    public Integer lensFacingValue;
    /**
     * Maps an index to a LENS_FACING value: 0 to back, 1 to front.
     */
    public static final SparseIntArray facingIndexMap = new SparseIntArray();

    static {
        facingIndexMap.put(0, CameraCharacteristics.LENS_FACING_BACK);
        facingIndexMap.put(1, CameraCharacteristics.LENS_FACING_FRONT);
    }

    public MeteringMode meteringMode = MeteringMode.DEFAULT;

    /**
     * Lists every camera id with its facing. If the camera service is missing or no camera is
     * found, it returns before the preview listener is set, so size changes never start a session.
     * An exception while listing ends the loop and keeps the ids already gathered.
     */
    public Camera2Controller(CameraListener listener, PreviewView preview, Context context) {
        super(listener, preview);
        this.context = context;
        zoomLevel = CameraUtils.getSavedZoom();
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) {
            return;
        }

        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                boolean isFront = lensFacing == CameraCharacteristics.LENS_FACING_FRONT;
                cameraList.add(new Pair(id, isFront));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cameraList.size() == 0) return;

        this.preview.setListener(new SurfaceListener() {
            @Override
            public void onSurfaceAvailable() {
            }

            // Size changes may come before or after the device opens; createCaptureSession returns
            // at once unless the camera is open, the preview ready, the JPEG reader built and no
            // session set up.
            @Override
            public void onSurfaceSizeChanged(int width, int height) {
                preview.setSize(width, height);
                createCaptureSession();
            }
        });
    }

    @Override
    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Runs on the caller's thread up to openCamera; the device opens asynchronously and the
     * session is built later in deviceStateCallback.onOpened. Returns false only when
     * initCameraCharacteristics returns -1; other failures throw.
     */
    @Override
    public boolean open(AspectRatio ratio) {
        aspectRatio = ratio;
        // The thread must exist first, because the readers and the device callbacks post to
        // backgroundHandler.
        startBackgroundThread();
        // 获取相机参数
        if (-1 == initCameraCharacteristics()) return false;

        // 获取相机支持的参数
        configureSizes();

        setAspectRatio(aspectRatio);

        // Readers are built before the device opens, so photoReader is ready when onOpened creates
        // the session.
        createImageReaders();
        openCamera();
        return true;
    }

    /**
     * Closes the session before the device, and releases the recorder before stopping the
     * background thread. If a recording was running, its outputUri is still reported as saved.
     */
    @Override
    public void close() {
        closeCaptureSession();
        if (isCameraOpened()) {
            cameraDevice.close();
            cameraDevice = null;
        }

        if (photoReader != null) {
            photoReader.close();
            photoReader = null;
        }
        if (yuvReader != null) {
            yuvReader.close();
            yuvReader = null;
        }

        releaseRecorder();
        if (recording) {
            listener.onVideoSaved(outputUri);
            recording = false;
        }
        stopBackgroundThread();
    }

    /**
     * Callback for the shared repeating request, used by the preview, focus, flash and zoom paths;
     * besides running the state machine it records the lens distance from each completed result.
     */
    public FocusAeCallback captureCallback = new FocusAeCallback() {

        // Reached from state 2: sends one AE precapture trigger and moves to state 3 so process
        // waits for the precapture result. The trigger goes back to idle right after, so later
        // builds of the shared builder do not trigger precapture again.
        @Override
        public void onFocusLocked() {
            // 锁定焦点，提交一个请求
            requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            setState(3);

            try {
                captureSession.capture(requestBuilder.build(), this, backgroundHandler);
                requestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                        CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);

            } catch (Exception e) {
                Log.e("Camera2", "Failed to run preCapture sequence.", e);
            }
        }

        // Last step of the sequence, reached in state 5: takes the still.
        @Override
        public void onExposureReady() {
            capturePhoto();
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request
                , TotalCaptureResult result) {
            // The state machine runs before the distance is stored.
            super.onCaptureCompleted(session, request, result);

            Float distance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
            if (distance != null) {
                focusDistance = distance;
            }
        }
    };

    /**
     * Device callbacks run on backgroundHandler; clearing cameraDevice on disconnect or error
     * makes isCameraOpened false, so session creation and recording refuse to run until the device
     * is opened again.
     */
    public final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        // The device must be stored before createCaptureSession, whose first check is
        // isCameraOpened.
        @Override
        public void onOpened(CameraDevice device) {
            cameraDevice = device;
            listener.onCameraOpened();
            createCaptureSession();
        }

        @Override
        public void onClosed(CameraDevice camera) {
            listener.onCameraClosed();
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            device.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice device, int error) {
            String msg = "onError: " + device.getId() + " (" + error + ")";
            Log.e("Camera2", msg);
            device.close();
            cameraDevice = null;
        }
    };

    public final CameraCaptureSession.StateCallback sessionStateCallback
            = new CameraCaptureSession.StateCallback() {
        // Skips a session that finishes configuring after the device was closed. The builder is
        // new, so AF, flash and zoom are written into it again before the repeating request
        // starts.
        @Override
        public void onConfigured(CameraCaptureSession session) {
            if (!isCameraOpened()) return;
            captureSession = session;
            applyAfMode();
            applyFlashMode();
            applyZoom();
            try {
                captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
            } catch (Exception e) {
                Log.e("Camera2", "Failed to start camera preview because it couldn't access camera", e);
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.e("Camera2", "Failed to configure capture session.");
        }

        // Forgets the field only when the closed session is the current one, so a late close of an
        // older session does not drop a newer one.
        @Override
        public void onClosed(CameraCaptureSession session) {
            if (captureSession != null && captureSession.equals(session)) {
                captureSession = null;
            }
        }

    };

    /**
     * Returns the stored surface if one exists, otherwise asks the preview for one.
     */
    public final Surface getPreviewSurface() {
        if (previewSurface != null) {
            return previewSurface;
        }

        return preview.createSurface();
    }

    /**
     * Picks a preview size, makes a builder that targets only the preview surface, and asks the
     * device for a session with the preview and JPEG reader outputs; the result arrives in
     * sessionStateCallback. Failure to create the request or session becomes a RuntimeException.
     */
    public final void createCaptureSession() {
        // Only one session may be set up at a time. sessionConfiguring stays true after a session
        // starts, and only closing the session clears it, so the caller must close first to
        // rebuild.
        if (!isCameraOpened() || !preview.isReady() || photoReader == null || sessionConfiguring) {
            return;
        }

        sessionConfiguring = true;

        // The preview must learn its buffer size before its surface is taken for the session.
        Size2 previewSize = chooseCaptureSize();
        preview.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
        Surface previewSurface = getPreviewSurface();
        try {
            if (AppSettings.previewStabilization) {//视频防抖
                // With preview stabilization the record template is used, with electronic video
                // stabilization on and optical stabilization off.
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
                requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
            } else {
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            }
            requestBuilder.addTarget(previewSurface);
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, photoReader.getSurface()),
                    sessionStateCallback, backgroundHandler);
        } catch (Exception e) {
            throw new RuntimeException("Failed to start camera session");
        }
    }

    @Override
    public List getCameraList() {
        return cameraList;
    }

    /**
     * Returns to continuous autofocus over meteringRegions, continuous-video while recording and
     * continuous-picture otherwise, and resets the state machine to 0. AE regions are set only
     * with flash off. Does nothing while focusAndMeter has exposure locked or when no session
     * exists.
     */
    @Override
    public void startFocus() {
        if (aeLocked || captureSession == null) {
            return;
        }
        requestBuilder.set(CaptureRequest.CONTROL_MODE,
                CaptureRequest.CONTROL_MODE_AUTO);
        if (recording) {
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        } else {
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        }
        if (isAfRegionSupported()) {
            requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringRegions);
        }

        if (flashMode == 0 && isAeRegionSupported()) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, meteringRegions);
        }

        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        try {
            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
            captureCallback.setState(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * x and y are fractions of the current crop region. It cancels any AF trigger with one
     * capture, stops the repeating request, sets a square AF region (and an AE region when flash
     * is off) around the point, unlocks AE and AWB, starts a repeating request with a local
     * callback and then fires one AF start trigger. A CameraAccessException on the cancel capture
     * is rethrown unchecked.
     */
    @Override
    public void focusAndMeter(float x, float y, boolean ae) {
        if (captureSession == null) return;
        aeLocked = ae;
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_CANCEL
        );
        try {
            captureSession.capture(requestBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            throw new RuntimeException(e);
        }
        try {
            captureSession.stopRepeating();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Rect activeRegion = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        Rect zoomRegion = requestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
        if (zoomRegion == null) {
            // 没有裁剪区域，无法计算对焦区域
            return;
        }

        // 计算传感器坐标
        int sensorX = (int) (zoomRegion.left + x * zoomRegion.width());
        // Example: crop region 0,0,4000,3000 with x 0.5 and y 0.5 gives the sensor point
        // 2000,1500; focusSize is 400, so the rectangle starts at 1600,1100 and is 800 by 800.
        // Left and top are clamped at 0, while the size stays focusSize*2.
        int sensorY = (int) (zoomRegion.top + y * zoomRegion.height());

        // 定义对焦区域大小
        int focusSize = zoomRegion.width() / 10; // half of 20%

        // 创建新的MeteringRectangle
        MeteringRectangle focusArea = new MeteringRectangle(
                Math.max(sensorX - focusSize, 0),
                Math.max(sensorY - focusSize, 0),
                focusSize * 2,
                focusSize * 2,
                MeteringRectangle.METERING_WEIGHT_MAX
        );

        // 设置对焦区域
        if (isAfRegionSupported()) {
            requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{focusArea});
        }
        if (flashMode == 0 && isAeRegionSupported()) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{focusArea});
        }

        // 开始预览
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
        requestBuilder.set(CaptureRequest.CONTROL_MODE,
                CaptureRequest.CONTROL_MODE_AUTO);
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
        requestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, false);
        requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 0); // 0表示无补偿

        // Reset before the new repeating request so the lock count below starts from zero.
        frameCounter = 0;
        try {
            captureSession.setRepeatingRequest(requestBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                               TotalCaptureResult result) {
                    processResult(result);
                }

                public final void processResult(CaptureResult result) {
                    Integer state = result.get(CaptureResult.CONTROL_AF_STATE);
                    Float distance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
                    if (distance != null) {
                        focusDistance = distance;
                    }

                    // With exposure locking, each result that is not an active AF scan, or has no
                    // AF state, counts; after 51 of them AF is turned off at the last distance and
                    // AE and AWB are locked. The counter then drops to -1000, so the lock is not
                    // applied again until another 1051 such results.
                    if (aeLocked && (state == null || state != CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN)) {
                        frameCounter++;
                        if (frameCounter > 50) {
                            frameCounter = -1000;
                            // lock focus at the last distance and lock AE/AWB
                            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                            requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, focusDistance);
                            requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, true);
                            requestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, true);
                            // 开始预览
                            try {
                                // Switching back to the shared captureCallback stops this local
                                // callback from getting further results.
                                captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
                                captureCallback.setState(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, backgroundHandler);

            // The start trigger goes out as a single capture after the repeating request, so it
            // fires once while the repeating request keeps the idle value.
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_START);
            // 发送对焦请求
            captureSession.capture(requestBuilder.build(), null, backgroundHandler);
        } catch (Exception e) {
            Log.e("Camera2", "setRepeatingRequest failed, " + e.getMessage());
        }

    }

    /**
     * True when the device accepts at least one AE metering region; a missing key counts as
     * unsupported.
     */
    public final boolean isAeRegionSupported() {
        Integer maxRegionsAe = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        return maxRegionsAe != null && maxRegionsAe >= 1;
    }

    /**
     * Same test for AF regions.
     */
    public final boolean isAfRegionSupported() {
        Integer maxRegionsAf = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        return maxRegionsAf != null && maxRegionsAf >= 1;
    }

    /**
     * Uses the focus-lock and precapture sequence only when flash is not off, the camera is not
     * front-facing, AF is not off and exposure is not locked; otherwise the still is taken at
     * once. The AF test reads the shared builder, so manual focus from setFocusDistance also goes
     * straight to capture.
     */
    @Override
    public void takePicture() {
        if (flashMode != 0 && !frontFacing
                && requestBuilder.get(CaptureRequest.CONTROL_AF_MODE)
                != CameraCharacteristics.CONTROL_AF_MODE_OFF && !aeLocked) {
            lockFocus();
        } else {
            capturePhoto();
        }
    }

    /**
     * Resubmits the repeating request with an idle trigger, then sends one AF start trigger in
     * state 1 so captureCallback.process waits for a locked AF state and continues in
     * onFocusLocked or onExposureReady.
     */
    public final void lockFocus() {
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        try {
            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            // The state is set before the capture is sent so the first result of the trigger is
            // handled in state 1.
            captureCallback.setState(1);
            captureSession.capture(requestBuilder.build(), captureCallback, backgroundHandler);
        } catch (Exception e) {
            Log.e("Camera2", "Failed to lock focus.", e);
        }
    }

    /**
     * Builds a separate still request aimed only at the JPEG reader and copies exposure
     * compensation, crop region and, unless exposure is locked or AF is off, the AF mode from the
     * shared builder. The repeating request is stopped before the capture. On completion preview
     * resumes through restartCameraPreview, or, with AF off, by resubmitting the shared builder
     * unchanged so a manual focus distance is kept. The JPEG arrives in imageAvailableListener.
     */
    public final void capturePhoto() {
        try {
            CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(photoReader.getSurface());
            // 设置AF模式以对准目标
            if (!aeLocked && requestBuilder.get(CaptureRequest.CONTROL_AF_MODE)
                            != CameraCharacteristics.CONTROL_AF_MODE_OFF) {
                captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, requestBuilder.get(CaptureRequest.CONTROL_AF_MODE));
            }

            // flash modes: 0 off, 1 auto, 2 on, 3 torch, 4 red eye
            switch (flashMode) {
                case 0:
                    captureBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON);
                    captureBuilder.set(CaptureRequest.FLASH_MODE,
                            CameraCharacteristics.FLASH_MODE_OFF);
                    break;
                case 3:
                    captureBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON);
                    captureBuilder.set(CaptureRequest.FLASH_MODE,
                            CameraCharacteristics.FLASH_MODE_TORCH);
                    break;
                // Only codes 0 and 3 set FLASH_MODE here; the on, auto and red-eye cases leave it
                // at the template's value and rely on the AE mode.
                case 2:
                    captureBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                    break;
                case 1:
                    captureBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    break;
                case 4:
                    captureBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE);
                    break;
            }
            // BaseCamera.rotation is a device rotation in degrees; see getJpegOrientation.
            int orientation = getJpegOrientation(BaseCamera.rotation);
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, orientation);

            captureBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                    requestBuilder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));

            // The GPS tag is added only when a last location exists and saving location is turned
            // on.
            Location location = LocationUtils.getLastLocation(context);
            if (location != null && CameraUtils.saveLocation)
                captureBuilder.set(CaptureRequest.JPEG_GPS_LOCATION, location);

            captureBuilder.set(CaptureRequest.SCALER_CROP_REGION, requestBuilder.get(CaptureRequest.SCALER_CROP_REGION));

            captureSession.stopRepeating();
            captureSession.capture(captureBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                                               CaptureRequest request,
                                               TotalCaptureResult result) {
                    if (requestBuilder.get(CaptureRequest.CONTROL_AF_MODE)
                            != CameraCharacteristics.CONTROL_AF_MODE_OFF) {
                        restartCameraPreview();
                    } else {
                        try {
                            captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
                            captureCallback.setState(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, backgroundHandler);

        } catch (Exception e) {
            Log.e("Camera2", "Cannot capture a still picture.", e);
        }
    }

    /**
     * Cancels the AF trigger with one capture, writes AF and flash modes into the shared builder
     * again, then restarts the repeating request with an idle trigger and resets the state machine
     * to 0. The crop region is not rewritten; it stays in the builder.
     */
    public final void restartCameraPreview() {
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
        try {
            captureSession.capture(requestBuilder.build(), captureCallback, backgroundHandler);
            applyAfMode();
            applyFlashMode();

            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
            captureCallback.setState(0);
        } catch (Exception e) {
            Log.e("Camera2", "Failed to restartCamera camera preview.", e);
        }
    }

    // 初始化当前的摄像头的数据
    public final int initCameraCharacteristics() {
        // Loads characteristics for CameraUtils.cameraId and stores facing, the front flag and the
        // time-lapse profile flags, then returns the hardware level that open compares with -1.
        // cameraId must parse as an integer for CamcorderProfile; any failure, including a
        // non-numeric id or a missing level, is rethrown as a RuntimeException.
        try {
            cameraId = CameraUtils.cameraId;
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
            Integer level = characteristics.get(
                    CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            lensFacingValue = characteristics.get(
                    CameraCharacteristics.LENS_FACING);
            frontFacing = lensFacingValue == CameraCharacteristics.LENS_FACING_FRONT;

            //支持4k
            profileTimeLapse2160pAvailable = CamcorderProfile.hasProfile(Integer.valueOf(cameraId), CamcorderProfile.QUALITY_TIME_LAPSE_2160P);
            profileTimeLapse1080pAvailable = CamcorderProfile.hasProfile(Integer.valueOf(cameraId), CamcorderProfile.QUALITY_TIME_LAPSE_1080P);

            return level;
        } catch (Exception e) {
            throw new RuntimeException("Failed to get a list of camera devices", e);
        }
    }

    // Creates image readers for capturing photos and reading YUV data
    public final void createImageReaders() {
        // Does nothing until configureSizes has filled captureSizes for the current ratio, so open
        // calls that first. Each call closes and replaces both readers; the JPEG reader keeps
        // pictureSize once chosen, which is why setAspectRatio and setPictureSize set it before
        // calling here.
        if (captureSizes.isEmpty() || captureSizes.getSizes(aspectRatio) == null) {
            return;
        }

        if (photoReader != null) {
            photoReader.close();
        }
        // The JPEG reader uses the picture size, at first the largest capture size for the ratio,
        // and holds up to 2 images.
        if (pictureSize == null) {
            pictureSize = captureSizes.getSizes(aspectRatio).last();
        }
        Size2 size = pictureSize;
        photoReader = ImageReader.newInstance(size.getWidth(),
                size.getHeight(), ImageFormat.JPEG, 2);
        photoReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler);

        if (yuvReader != null) {
            yuvReader.close();
        }
        // This reader holds one image, so each frame must be closed before the next can be
        // acquired.
        yuvReader = ImageReader.newInstance(frameWidth, frameHeight, ImageFormat.YUV_420_888
                , 1);
        yuvReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireNextImage();

                // Example: 480 by 270 gives a 129600-byte Y area plus 64800 chroma bytes, 194400
                // in total.
                int frameSize = frameWidth * frameHeight * 3 / 2;
                if (frameBuffer == null || frameBuffer.length != frameSize) {
                    frameWidth = image.getWidth();
                    frameHeight = image.getHeight();
                    frameBuffer = new byte[frameSize];
                }

                if (yuvEnabled) {
                    try {
                        if (image.getPlanes().length == 3) {
                            ByteBuffer bufferY = image.getPlanes()[0].getBuffer();
                            ByteBuffer bufferU = image.getPlanes()[1].getBuffer();
                            ByteBuffer bufferV = image.getPlanes()[2].getBuffer();

                            int lengthY = frameWidth * frameHeight;
                            int chromaPixelStride = image.getPlanes()[1].getPixelStride();

                            // copy Y, then interleave V and U (NV21)
                            bufferY.get(frameBuffer, 0, bufferY.remaining());
                            // The chroma area has lengthY/2 bytes: even offsets take V and odd
                            // offsets take U, which is the NV21 order. When the chroma pixel
                            // stride is not 1, the two planes' samples are interleaved in memory,
                            // so one byte is skipped after each read.
                            for (int i = 0; i < lengthY / 2; i++) {
                                if (i % 2 == 0) {
                                    frameBuffer[lengthY + i] = bufferV.get();
                                    if (chromaPixelStride != 1) {
                                        if (bufferV.hasRemaining()) {
                                            bufferV.get();
                                        }
                                    }
                                } else {
                                    frameBuffer[lengthY + i] = bufferU.get();
                                    if (chromaPixelStride != 1) {
                                        if (bufferU.hasRemaining()) {
                                            bufferU.get();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d("camdev", "异常:" + e.getMessage());
                    }
                }

                if (image != null) image.close();

            }
        }, backgroundHandler);

    }

    // Chooses the preview size for the current aspect ratio
    public final Size2 chooseCaptureSize() {
        // Maps AppSettings.pictureQuality to a minimum size (0 is 480 by 640, 1 is 720 by 1280, 2
        // is 1080 by 1440, any other is 2160 by 2880 when the 2160p profile exists and 1080 by
        // 1440 if not), turns it to landscape, and returns the first preview size of the current
        // ratio, in the set's order, that covers it. If none covers it, the set's last size is
        // returned. Example: quality 1 needs at least 1280 by 720.
        int height, width;
        switch (AppSettings.pictureQuality) {
            case 0:
                width = 480;
                height = 640;
                break;
            case 1:
                width = 720;
                height = 1280;
                break;
            case 2:
                width = 1080;
                height = 1440;
                break;
            default:
                if (profile2160pAvailable) {
                    width = 2160;
                    height = 2880;
                } else {
                    width = 1080;
                    height = 1440;
                }
                break;
        }
        // Make width the larger dimension
        if (width < height) {
            // XOR swap, with no temporary. For example, width 480 and height 640 become width 640
            // and height 480.
            height ^= width;
            width = height ^ width;
            height = height ^ width;
        }

        SortedSet<Size2> sizes = previewSizes.getSizes(aspectRatio);
        for (Size2 size2 : sizes) {
            if (size2.getWidth() >= width && size2.getHeight() >= height) {
                return size2;
            }
        }

        return sizes.last();
    }

    // Applies the profile's encoding settings to the recorder
    public final void configureRecorder(CamcorderProfile profile, boolean isTimeLapse) {
        // Calls follow MediaRecorder's order: output format first, then frame rate, size, bit rate
        // and encoder. Audio settings are skipped for time lapse because prepareVideoRecorder sets
        // no audio source then.
        mediaRecorder.setOutputFormat(profile.fileFormat);
        mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
        mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
        mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
        mediaRecorder.setVideoEncoder(profile.videoCodec);
        if (isTimeLapse) return;
        mediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
        mediaRecorder.setAudioChannels(profile.audioChannels);
        mediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
        mediaRecorder.setAudioEncoder(profile.audioCodec);
    }

    // 初始化数据写入文件，编码，比例等参数
    public final void prepareVideoRecorder(float duration, int videoMode, int rotation,
                                      boolean isTimeLapse) {
        // Sets sources, output file, profile, location and listeners on a MediaRecorder, making
        // one if needed, but neither prepares nor starts it. Sources are set before
        // configureRecorder sets the output format, as MediaRecorder requires.
        if (!isCameraOpened()) return;
        CamcorderProfile profile;

        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }

        // The orientation hint uses the same sensor-and-rotation formula as JPEG stills.
        mediaRecorder.setOrientationHint(getJpegOrientation(rotation));
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        if (!isTimeLapse)
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // The content URI is kept in outputUri and reported when recording ends; the recorder
        // writes to the file descriptor.
        Pair<Uri, FileDescriptor> pair = MediaStoreUtils.createVideoOutput(context.getContentResolver());
        outputUri = pair.first;
        mediaRecorder.setOutputFile(pair.second);

        // 建立文件的Profile
        if (isTimeLapse) {
            // Time lapse: mode 0 asks for 720p, mode 4 for 2160p and any other mode for 1080p,
            // each falling back to the highest time-lapse profile when missing.
            switch (videoMode) {
                case 0:
                    if (CamcorderProfile.hasProfile(Integer.valueOf(cameraId), CamcorderProfile.QUALITY_TIME_LAPSE_720P)) {
                        profile = CamcorderProfile.get(Integer.valueOf(cameraId),
                                CamcorderProfile.QUALITY_TIME_LAPSE_720P);
                    } else {
                        profile = CamcorderProfile.get(Integer.valueOf(cameraId),
                                CamcorderProfile.QUALITY_TIME_LAPSE_HIGH);
                    }
                    break;
                case 4:
                    if (CamcorderProfile.hasProfile(Integer.valueOf(cameraId), CamcorderProfile.QUALITY_TIME_LAPSE_2160P)) {
                        profile = CamcorderProfile.get(Integer.valueOf(cameraId),
                                CamcorderProfile.QUALITY_TIME_LAPSE_2160P);
                    } else {
                        profile = CamcorderProfile.get(Integer.valueOf(cameraId),
                                CamcorderProfile.QUALITY_TIME_LAPSE_HIGH);
                    }
                    break;
                default:
                    if (CamcorderProfile.hasProfile(Integer.valueOf(cameraId), CamcorderProfile.QUALITY_TIME_LAPSE_1080P)) {
                        profile = CamcorderProfile.get(Integer.valueOf(cameraId),
                                CamcorderProfile.QUALITY_TIME_LAPSE_1080P);
                    } else {
                        profile = CamcorderProfile.get(Integer.valueOf(cameraId),
                                CamcorderProfile.QUALITY_TIME_LAPSE_HIGH);
                    }
                    break;
            }
        } else {
            // Normal video: modes 0 and 1 use 720p, modes 4 and 5 use 2160p when
            // profile2160pAvailable is set and 1080p if not, and any other mode uses 1080p.
            switch (videoMode) {
                case 0:
                case 1:
                    profile = CamcorderProfile.get(Integer.valueOf(cameraId),
                            CamcorderProfile.QUALITY_720P);
                    break;
                case 4:
                case 5:
                    if (profile2160pAvailable) {
                        profile = CamcorderProfile.get(Integer.valueOf(cameraId),
                                CamcorderProfile.QUALITY_2160P);
                    } else {
                        profile = CamcorderProfile.get(Integer.valueOf(cameraId),
                                CamcorderProfile.QUALITY_1080P);
                    }
                    break;
                default:
                    profile = CamcorderProfile.get(Integer.valueOf(cameraId),
                            CamcorderProfile.QUALITY_1080P);
                    break;
            }
        }
        // 设置定位的数据
        Location location = LocationUtils.getLastLocation(context);
        if (location != null && CameraUtils.saveLocation)
            mediaRecorder.setLocation((float) location.getLatitude(),
                    (float) location.getLongitude());
        // Use a frame width matching the aspect ratio if the camera supports it
        int w = profile.videoFrameHeight * aspectRatio.getWidth() / aspectRatio.getHeight();
        // Example: a 1080-high profile with ratio 4:3 gives w 1440; the profile width becomes 1440
        // only if the camera lists a 1440 by 1080 output, otherwise it keeps its own width.
        for (int i = 0; i < outputSizes.length; i++) {
            Size s = outputSizes[i];
            if (s.getHeight() == profile.videoFrameHeight && s.getWidth() == w) {
                profile.videoFrameWidth = w;
            }
        }
        configureRecorder(profile, isTimeLapse);

        // Capture rate is in frames per second, so TimeLapseView.interval is taken as seconds
        // between frames; an interval of 5 records 0.2 frames per second.
        if (isTimeLapse) mediaRecorder.setCaptureRate(1.0f / TimeLapseView.interval);

        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
                // Reaching the duration or file-size limit, or any recorder error below, ends
                // recording through stopRecording, which saves the file and brings back the
                // preview session.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                        || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    stopRecording();
                }
            }
        });

        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mediaRecorder, int what, int extra) {
                stopRecording();
            }
        });
    }

    /**
     * Called from close and stopRecording; afterwards mediaRecorder is null, so
     * prepareVideoRecorder builds a fresh one next time.
     */
    public final void releaseRecorder() {
        if (mediaRecorder == null) return;
        try {
            // stop() throws when nothing valid was recorded. In that case onRecordingFailed is
            // reported; the recorder is let go either way.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            listener.onRecordingFailed();
            e.printStackTrace();
        } finally {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Each open starts a new thread; device, session and reader callbacks all run on it.
     */
    public final void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * quitSafely lets messages already queued run, and join waits for the thread to end. If the
     * wait is interrupted, the thread and handler fields stay set.
     */
    public final void stopBackgroundThread() {
        if (backgroundThread == null) return;
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every pending callback on mainHandler, including the timed stop from
     * startRecordingSession, before checking recording. Without an output URI it reports null and
     * returns; otherwise it releases the recorder, closes the record session, builds a preview
     * session and reports the saved URI. closeCaptureSession clears sessionConfiguring, which lets
     * createCaptureSession run.
     */
    @Override
    public void stopRecording() {
        mainHandler.removeCallbacksAndMessages(null);
        if (!recording) return;
        recording = false;

        if (outputUri == null) {
            listener.onVideoSaved(null);
            return;
        }

        releaseRecorder();
        closeCaptureSession();

        createCaptureSession();

        listener.onVideoSaved(outputUri);
        outputUri = null;
    }

    /**
     * Asynchronous: the result arrives in deviceStateCallback on backgroundHandler. A failed open
     * request is rethrown with the camera id.
     */
    public final void openCamera() {
        try {
            cameraManager.openCamera(cameraId, deviceStateCallback, backgroundHandler);
        } catch (Exception e) {
            throw new RuntimeException("Failed to open camera: " + cameraId, e);
        }
    }

    /**
     * Passes BaseCamera's rotation field; duration is in minutes, as used in
     * startRecordingSession.
     */
    @Override
    public boolean startVideoRecording(float duration, boolean isTimeLapse) {
        return startRecordingSession(duration, rotation, isTimeLapse);
    }

    /**
     * Adds the device rotation for front cameras and subtracts it for back cameras, then wraps to
     * 0..359. Example: sensor 90 and rotation 90 give 0 on a back camera and 180 on a front one.
     */
    public final int getJpegOrientation(int rotation) {
        return (characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)
                + rotation * (frontFacing ? 1 : -1) + 360) % 360;
    }

    // 按照相机设置的参数来设定支持的图片分辨率
    public final void configureSizes() {
        // Reads the 2160p profile, max digital zoom, video stabilization (supported when more than
        // one mode is listed) and minimum focus distance. Preview sizes come from the preview
        // texture class, skipping any over 4000 wide or 2160 tall; ratios with no JPEG size are
        // dropped, and a dropped current ratio is replaced by the first remaining one. A missing
        // configuration map throws, and missing preview sizes reset the stored camera id to "0"
        // and return with previewSizes empty.
        profile2160pAvailable = CamcorderProfile.hasProfile(Integer.valueOf(cameraId), CamcorderProfile.QUALITY_2160P);

        int[] stabilizationModes = characteristics.get(
                CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
        maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (stabilizationModes != null) {
            videoStabilizationSupported = stabilizationModes.length > 1;
        }
        minFocusDistance = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        StreamConfigurationMap map = characteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

        if (map == null) {
            throw new IllegalStateException("Failed to get configuration map: " + cameraId);
        }
        previewSizes.clear();
        outputSizes = map.getOutputSizes(preview.getTextureClass());
        if (outputSizes == null) {
            CameraUtils.setCameraId(context, "0");
            return;
        }
        for (Size size : outputSizes) {
            int width = size.getWidth();
            int height = size.getHeight();
            if (width > 4000 || height > 2160) continue;
            previewSizes.add(new Size2(width, height));
        }

        captureSizes.clear();
        collectPhotoSizes(captureSizes, map);
        for (Iterator<AspectRatio> it = previewSizes.getRatios().iterator();
             it.hasNext(); ) {
            final AspectRatio ratio = it.next();
            if (!captureSizes.getRatios().contains(ratio)) {
                it.remove();
            }
        }

        if (!previewSizes.getRatios().contains(aspectRatio)) {
            aspectRatio = previewSizes.getRatios().iterator().next();
        }
    }

    /**
     * Adds each JPEG output size up to 4000 wide to the captureSizes field.
     */
    public void collectPhotoSizes(SizeGroups captureSizes, StreamConfigurationMap map) {
        for (Size size : map.getOutputSizes(ImageFormat.JPEG)) {
            if (size.getWidth() > 4000) continue;
            this.captureSizes.add(new Size2(size.getWidth(), size.getHeight()));
        }
    }

    /**
     * Prepares the recorder, replaces the preview session with one whose record-template request
     * targets both the preview and recorder surfaces, starts recording and can schedule
     * stopRecording. Errors while preparing report onRecordingFailed; errors after that also close
     * and reopen the camera through resetCamera.
     */
    public boolean startRecordingSession(float duration, int rotation, boolean isTimeLapse) {
        // Returns false at once if a recording is already running or the camera is not open.
        if (recording || !isCameraOpened()) return false;

        int videoMode = CameraUtils.getVideoMode();
        try {
            prepareVideoRecorder(duration, videoMode, rotation, isTimeLapse);
        } catch (Exception e) {
            listener.onRecordingFailed();
            return false;
        }
        try {
            // prepare must come before getSurface, since the recorder surface exists only after
            // prepare.
            mediaRecorder.prepare();
            // The preview session is closed before the new set of outputs is set up.
            closeCaptureSession();

            Size2 previewSize = chooseCaptureSize();
            preview.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = getPreviewSurface();
            Surface recorderSurface = mediaRecorder.getSurface();

            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            requestBuilder.addTarget(previewSurface);
            requestBuilder.addTarget(recorderSurface);
            if (CameraUtils.videoStabilization) {//视频防抖
                requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
                requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
            }

            // Modes 1, 3 and 5 ask auto exposure for a fixed 60 fps range.
            if (videoMode == 1
                    || videoMode == 3
                    || videoMode == 5) {
                requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                        new Range<>(60, 60));
            }

            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, recorderSurface),
                    sessionStateCallback, backgroundHandler);

            mediaRecorder.start();
            recording = true;

            // duration is in minutes: 1.5 posts the stop after 90000 ms. The post goes to
            // mainHandler, which stopRecording clears.
            if (duration > 0) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopRecording();
                    }
                }, (int) (duration * 60 * 1000));
            }
        } catch (Exception e) {
            e.printStackTrace();
            recording = false;
            resetCamera();
            listener.onRecordingFailed();
            Log.d("camdev", "异常了:" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * A full restart: close stops the background thread and open starts a new one with the current
     * ratio.
     */
    public final void resetCamera() {
        close();
        open(aspectRatio);
    }

    @Override
    public Size2 getScreenSize() {
        return new Size2(preview.getWidth(), preview.getHeight());
    }

    @Override
    public Size2 getPictureSize() {
        return pictureSize;
    }

    @Override
    public Set getPreviewSizes() {
        return previewSizes.getRatios();
    }

    /**
     * Returns false when given a ratio while no preview sizes are known, when the ratio is null or
     * unchanged, or when no preview size has it. On a change it takes the last capture size of the
     * new ratio as the picture size, rebuilds both readers, and closes and recreates the session.
     */
    @Override
    public boolean setAspectRatio(AspectRatio ratio) {
        if (!(ratio == null || !previewSizes.isEmpty())) {
            return false;
        }
        if (ratio != null && !ratio.equals(aspectRatio)
                && previewSizes.getRatios().contains(ratio)) {
            aspectRatio = ratio;
            pictureSize = captureSizes.getSizes(ratio).last();
            createImageReaders();
            closeCaptureSession();
            createCaptureSession();
            return true;
        }
        return false;
    }

    @Override
    public boolean isCameraOpened() {
        return cameraDevice != null;
    }

    // current camera state
    @Override
    public boolean isFrontFacing() {
        return frontFacing;
    }

    @Override
    public void setDisplayOrientation(int orientation) {
        preview.setRotation(orientation);
    }

    @Override
    public void setExposureCompensation(double value) {
        Range<Integer> range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        if (range != null) {
            int lower = range.getLower();
            int upper = range.getUpper();
            if (lower != 0 || upper != 0) {
                // A positive value scales the upper end, a negative one the lower end. With a range
                // of -12..12, value 0.5 gives 6 and -0.5 gives -6. Values in -1..1 keep the result
                // inside the range. A 0..0 range means compensation is unsupported.
                float compensation = (float) ((value >= 0.0 ? upper : lower * -1) * value);
                // Errors while resubmitting are swallowed; the value stays in the shared builder,
                // and capturePhoto copies it into stills.
                try {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, (int) compensation);
                    captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
                } catch (Exception e) {
                }
            }
        }
    }

    // metering mode
    @Override
    public MeteringMode getMetering() {
        return meteringMode;
    }

    /**
     * Only stores the mode; ignored while recording or when unchanged.
     */
    @Override
    public void setMeteringMode(MeteringMode mode) {
        if (meteringMode == mode || recording) {
            return;
        }
        this.meteringMode = mode;
    }

    @Override
    public float getFocusDistance() {
        return focusDistance;
    }

    @Override
    public Float getMinFocusDistance() {
        return minFocusDistance;
    }

    /**
     * Distances are diopters, so larger values focus closer and values above minFocusDistance are
     * rejected. Below 0.05 only the field becomes 0.05 and false is returned without touching the
     * request. Otherwise AF is turned off and the distance applied by a repeating request with no
     * callback, so the state machine gets no results until another call resubmits with
     * captureCallback.
     */
    @Override
    public boolean setFocusDistance(float distance) {
        if (captureSession == null) return false;
        if (minFocusDistance == null) return false;
        if (distance > minFocusDistance) {
            return false;
        }
        if (distance < 0.05F) {
            focusDistance = 0.05F;
            return false;
        }
        focusDistance = distance;

        try {
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_OFF);
            requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, distance);
            captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Closes the session itself, then rebuilds both readers at the new size and creates a new
     * session. A null size is ignored.
     */
    @Override
    public void setPictureSize(Size2 size) {
        if (size == null) {
            return;
        }
        if (captureSession != null) {
            try {
                captureSession.stopRepeating();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The session is closed even if stopRepeating fails, and a new one may be set up.
                captureSession.close();
                captureSession = null;
                sessionConfiguring = false;
            }
        }
        if (photoReader != null) {
            photoReader.close();
        }
        pictureSize = size;
        createImageReaders();
        createCaptureSession();
    }

    @Override
    public float getZoom() {
        return zoomLevel;
    }

    /**
     * applyZoomCrop clamps the value and writes both zoomLevel and the crop region before the
     * request is resubmitted. Without a session nothing is stored, and onConfigured later applies
     * the current zoomLevel. On failure zoomLevel goes back to its old value.
     */
    @Override
    public void setZoom(float zoom) {
        if (zoom == zoomLevel) {
            return;
        }
        if (captureSession == null) {
            return;
        }
        float oldZoom = zoomLevel;
        applyZoomCrop(zoom);
        try {
            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
            zoomLevel = oldZoom;
        }
    }

    @Override
    public int getFlashMode() {
        return flashMode;
    }

    /**
     * The mode is stored even before a builder exists, and onConfigured applies it once a session
     * is ready. If resubmitting fails, the field goes back to the old mode.
     */
    @Override
    public void setFlashMode(int flash) {
        int oldFlash = flashMode;
        if (flashMode == flash) {
            return;
        }
        flashMode = flash;

        if (requestBuilder == null) {
            return;
        }
        applyFlashMode();
        if (captureSession != null) {
            try {
                captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
            } catch (Exception e) {
                flashMode = oldFlash;
            }
        }
    }

    /**
     * Writes AE and flash modes for flashMode into the shared builder only; the caller must
     * resubmit it. Torch (3) keeps plain AE with FLASH_MODE_TORCH, while the on, auto and red-eye
     * codes keep FLASH_MODE off and let the AE mode fire the flash. Unknown codes change nothing.
     */
    public final void applyFlashMode() {
        switch (flashMode) {
            case 0:
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraCharacteristics.FLASH_MODE_OFF);
                break;
            case 3:
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraCharacteristics.FLASH_MODE_TORCH);
                break;
            case 2:
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraCharacteristics.FLASH_MODE_OFF);
                break;
            case 1:
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraCharacteristics.FLASH_MODE_OFF);
                break;
            case 4:
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CameraCharacteristics.FLASH_MODE_OFF);
                break;
        }
    }

    /**
     * While SmartViewService runs with focus mode 0 on a camera that reports a minimum focus
     * distance, focus is fixed at 1/20 diopter, which is 20 metres. Otherwise continuous-picture
     * AF is used unless the device lists no AF modes or only OFF.
     */
    public final void applyAfMode() {
        if (SmartViewService.isRunning()
                && minFocusDistance != null
                && AppSettings.focusMode == 0) {
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 1f / 20f);
        } else {
            int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            if (modes == null || modes.length == 0
                    || (modes.length == 1 && modes[0] == CameraCharacteristics.CONTROL_AF_MODE_OFF)) {
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            } else {
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            }
        }
    }

    public final void applyZoom() {
        applyZoomCrop(zoomLevel);
    }

    /**
     * Clamps zoom to 1..maxZoom, stores it, and centres a crop of 1/zoom of the active array's
     * width and height. Example: a 4000 by 3000 array at zoom 2 gives cropW 2000 and cropH 1500,
     * so the region is 1000,750 to 3000,2250. Does nothing without an active array size or when
     * maxZoom is 0.
     */
    public final void applyZoomCrop(float zoom) {
        Rect activeRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (activeRect == null || maxZoom == 0) {
            return;
        }
        if (zoom > maxZoom) {
            zoom = maxZoom;
        }
        if (zoom < 1) {
            zoom = 1;
        }
        zoomLevel = zoom;
        float ratio = 1.0f / zoom;
        int cropW = activeRect.width() - Math.round(activeRect.width() * ratio);
        int cropH = activeRect.height() - Math.round(activeRect.height() * ratio);
        Rect cropRegion = new Rect(cropW / 2, cropH / 2, activeRect.width() - cropW / 2,
                activeRect.height() - cropH / 2);
        requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
    }

    /**
     * Receives stills from photoReader on backgroundHandler, copies plane 0 into a new array and
     * passes it to onPictureTaken only for JPEG images. The image is closed in finally so the
     * two-image reader keeps room; any exception is swallowed.
     */
    public final ImageReader.OnImageAvailableListener imageAvailableListener
            = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            try {
                Image image = reader.acquireNextImage();
                try {
                    Image.Plane[] planes = image.getPlanes();
                    if (planes.length > 0) {
                        ByteBuffer buffer = planes[0].getBuffer();
                        byte[] data = new byte[buffer.remaining()];
                        buffer.get(data);

                        if (image.getFormat() == ImageFormat.JPEG) {
                            // 通过这回调，拿到当前的图片
                            listener.onPictureTaken(data);
                        }
                    }
                } finally {
                    if (image != null) {
                        image.close();
                    }
                }
            } catch (Exception e) {
            }

        }
    };

    /**
     * Clears both the session and the configuring flag; the close finishes asynchronously, and
     * sessionStateCallback.onClosed then finds the field already null.
     */
    public final void closeCaptureSession() {
        if (captureSession == null) return;
        captureSession.close();
        captureSession = null;
        sessionConfiguring = false;
    }

    // Drives the focus lock / AE precapture sequence before a still capture.
    // States: 0 preview, 1 waiting for focus lock, 2 focus locked, 3 waiting for precapture,
    // 4 waiting for exposure, 5 ready to capture.
    public abstract static class FocusAeCallback extends CameraCaptureSession.CaptureCallback {
        /**
         * Current step of the sequence; changed from process, lockFocus, onFocusLocked and the
         * resets to 0 after captures.
         */
        public int state;
        /**
         * Time the wait for exposure began, checked against the two-second limit in state 4.
         */
        public long preCaptureTime;

        /**
         * Runs for every partial and full result. State 1 waits for AF to report locked, focused
         * or not: if AE has not converged it moves to 2 and calls onFocusLocked, otherwise,
         * including a missing AE state, it jumps to 5 and calls onExposureReady. State 3 moves to
         * 4 on precapture, flash required, converged or no AE state. State 4 finishes on
         * convergence, a missing AE state or two seconds. Other states are ignored.
         */
        public final void process(CaptureResult result) {
            switch (state) {
                case 1: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    if (afState != null && (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                            || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)) {
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        if (aeState != null && aeState != CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                            setState(2);
                            onFocusLocked();
                        } else {
                            setState(5);
                            onExposureReady();
                        }
                    }
                    break;
                }
                case 3: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null
                            || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE
                            || aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED
                            || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        setState(4);
                        preCaptureTime = System.currentTimeMillis();
                    }
                    break;
                }
                case 4: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                        setState(5);
                        onExposureReady();
                    }
                    // give up waiting for exposure after two seconds
                    if (System.currentTimeMillis() - preCaptureTime >= 2000L) {
                        setState(5);
                        onExposureReady();
                    }
                    break;
                }
            }
        }

        /**
         * Any state other than 1, 3 or 4 makes process ignore results.
         */
        public void setState(int state) {
            this.state = state;
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            process(result);
        }

        /**
         * Partial results are processed too, so a state change can happen before the full result
         * arrives.
         */
        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult result) {
            process(result);
        }

        public abstract void onFocusLocked();

        public abstract void onExposureReady();
    }

}
