/*
 * Drives a camera view for photo, video and chained log recording, and runs a background object
 * detector that starts a capture whenever it finds something. initCamera wires the camera
 * callback, creates the detector and starts DetectionThread. bindViews must run before any method
 * that touches the countdown, recording indicator or overlay view. Preview frames pass from
 * onFrame into a queue that keeps only the newest frame; the thread converts each to a 640×640
 * bitmap, and the first detection both calls startCapture and draws its box on the overlay. The
 * static mode and clipDuration decide what startCapture, startRecording and onVideoSaved do.
 */
package app.capture;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.mediapipe.tasks.components.containers.Detection;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import com.branerex.panocamera.R;
import com.branerex.panocamera.camera.CameraView;
import com.branerex.panocamera.view.RatioFrameLayout;
import com.branerex.panocamera.view.TargetRectView;
import com.branerex.panocamera.view.TouchView;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import app.detection.Detector;
import app.display.AspectRatio;
import app.filter.CaptureCallback;
import app.render.PanoramaRenderer;
import app.util.AppSettings;
import app.util.BlinkAnimation;
import app.util.Countdown;
import app.util.ImageFiles;
import app.util.MediaStoreUtils;
import app.util.ShutterSound;

public class CaptureController {

    /**
     * Static, so every controller and its callbacks read the same mode. It is a separate field
     * from CaptureManager.mode, even though both enums list the same constants.
     */
    public static CaptureMode mode = CaptureMode.MODE_PHOTO;
    /**
     * Static value passed to CameraView.startRecording. It is -1 until startRecording picks a
     * length for video or log mode, and it keeps its last value for any other mode or unmatched
     * setting.
     */
    public static float clipDuration = -1;
    public Activity context;
    public CameraView cameraView;
    public AspectRatio aspectRatio;
    public ContentResolver resolver;
    public SimpleDateFormat dateFormat;
    public ImageView recordingIndicator;
    public RatioFrameLayout ratioLayout;
    public BlinkAnimation blinkAnimation;
    public AudioManager audioManager;
    public TouchView touchView;
    public Countdown countdown;
    public TextView statusText;
    public TextView timerText;
    public TargetRectView targetRect;
    /**
     * Degrees last given to setOrientation. With 90, DetectionThread rotates frames by -90 and
     * remaps boxes with the rotated formula; any other value uses neither.
     */
    public int orientation = 90;
    public Detector detector;
    /**
     * Holds the latest 640×640 detector input. The blank bitmap made in initCamera is replaced by
     * each convertFrame result on the detection thread.
     */
    public Bitmap frame;
    public DetectionThread detectionThread;
    /**
     * Reused by the detection thread for every hit; only copies of it are handed to the overlay
     * view.
     */
    public Rect detectionRect = new Rect();

    public enum CaptureMode {
        MODE_PANO_VER, MODE_PANO_WIDE, MODE_PHOTO, MODE_VIDEO, MODE_HITCHCOCK, MODE_TIMELAPSE, MODE_LOG;

        /**
         * Returns a new array on each call, so a caller that changes it does not affect other
         * callers.
         */
        public static CaptureMode[] getAllModes() {
            return new CaptureMode[]{MODE_PANO_VER, MODE_PANO_WIDE, MODE_PHOTO, MODE_VIDEO, MODE_HITCHCOCK, MODE_TIMELAPSE, MODE_LOG};
        }
    }

    /**
     * Can run on any thread, including DetectionThread. Photo mode frees space and shoots at once,
     * video mode starts recording on the UI thread, and other modes only play the shutter sound.
     */
    public final void startCapture() {
        MediaStoreUtils.ensureDirectory();

        if (AppSettings.shutterSound) {
            ShutterSound.play();
        }
        switch (mode) {
            case MODE_PHOTO:
                // Reserve in MB chosen by storageReserve; 0 or any unlisted value keeps 1024.
                // Example: reserve 2 needs 51200 MB, so 30 GiB free (30720 MB) is below it and
                // triggers a deletion.
                int requiredStorageMB = 1024; // 1GB 默认
                if (AppSettings.storageReserve == 1) {
                    requiredStorageMB = 1024 * 10; // 10GB
                } else if (AppSettings.storageReserve == 2) {
                    requiredStorageMB = 1024 * 50; // 50GB
                } else if (AppSettings.storageReserve == 3) {
                    requiredStorageMB = 1024 * 50 * 2; // 100GB
                }

                StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                // Integer division floors to whole MB. At most one image is deleted per capture,
                // so free space may still be under the reserve after this call.
                if (statFs.getAvailableBytes() / 1024 / 1024 < requiredStorageMB) {
                    // Deletes only when findImage returns a Uri; with none, the picture is still
                    // taken.
                    Uri oldestUri = MediaStoreUtils.findImage(context);
                    if (oldestUri != null) {
                        MediaStoreUtils.delete(resolver, oldestUri);
                    }
                }
                cameraView.takePicture();
                break;
            case MODE_VIDEO:
                // Posted to the UI thread because startRecording changes views and startCapture
                // may be called from the detection thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startRecording(false);
                    }
                });
                break;
        }
    }

    public void applyAspectRatio() {
        cameraView.openCamera(aspectRatio);
    }

    public void setExposure(double value) {
        cameraView.setExposure(value);
    }

    public void setFlash(int flashState) {
        cameraView.setFlash(flashState);
    }

    /**
     * When isRelative is false, value is a factor around 1 turned into an offset: 1.2 with a
     * current distance of 3.0 gives 1.5*0.2+3.0 = 3.3. The result is clamped between 0.05 and
     * getMinLensDistance(). While the lens is busy the request is ignored, but the touch view
     * still shows the current distance.
     */
    public void setLensDistance(boolean isRelative, float value) {
        if (!isLensBusy()) {
            if (!isRelative) {
                value = 1.5f * (value - 1) + cameraView.getLensDistance();
            }
            if (value < 0.05f) {
                value = 0.05f;
            }
            if (value > cameraView.getMinLensDistance()) {
                value = cameraView.getMinLensDistance();
            }
            cameraView.setLensDistance(value);
        }
        touchView.showLensDistance(isRelative, cameraView.getLensDistance(), cameraView.getMinLensDistance());
    }

    public void setOrientation(int degrees) {
        orientation = degrees;
        cameraView.setOrientation(degrees);
    }

    /**
     * Must run before startRecording, releaseCamera, isCountdownRunning or any detection hit,
     * since those use the views and countdown set here.
     */
    public void bindViews(View rootView) {
        targetRect = rootView.findViewById(R.id.C0);
        touchView = rootView.findViewById(R.id.h1);
        recordingIndicator = rootView.findViewById(R.id.M);
        ratioLayout = rootView.findViewById(R.id.v);
        timerText = rootView.findViewById(R.id.p1);
        // When the countdown finishes it takes a picture straight through the camera view,
        // skipping startCapture's storage check and shutter sound. It does this only while the
        // camera is open.
        countdown = new Countdown(timerText, 1);
        statusText = rootView.findViewById(R.id.N1);
        countdown.setListener(new Countdown.Listener() {
            @Override
            public void onFinish(Countdown countdown) {
                if (cameraView.isOpened()) {
                    cameraView.takePicture();
                }
            }
        });
    }

    /**
     * isRelative true sets the zoom to value as given. False multiplies the current zoom, so 2.0
     * with value 1.1 becomes 2.2. The touch view then shows the camera's zoom as read back after
     * setting.
     */
    public void setZoom(boolean isRelative, float value) {
        if (isRelative) {
            cameraView.setZoom(value);
        } else {
            float newZoom = cameraView.getZoom() * value;
            cameraView.setZoom(newZoom);
        }
        touchView.showZoom(isRelative, cameraView.getZoom(), cameraView.getMaxZoom());
    }

    /**
     * A null ratio falls back to 4:3, and the camera view and layout always get the same ratio.
     */
    public void setAspectRatio(AspectRatio ratio) {
        if (ratio == null) {
            aspectRatio = AspectRatio.RATIO_4_3;
        } else {
            aspectRatio = ratio;
        }
        cameraView.setAspectRatio(aspectRatio);
        ratioLayout.setAspectRatio(aspectRatio);

        // Log mode starts its first clip one second after the ratio is set, on the camera view's
        // thread.
        if (mode == CaptureMode.MODE_LOG) {
            cameraView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRecording(false);
                }
            }, 1000);
        }
    }

    /**
     * Deletes at most one video to free space, then sets clipDuration for the current mode and
     * starts a clip in the app folder. Each call puts a new BlinkAnimation in the field.
     * recordingIndicator must already be bound.
     */
    public void startRecording(boolean isAutoStop) {
        MediaStoreUtils.ensureDirectory();

        // 显示存储空间不足
        int requiredStorageMB = 1024; // 1GB 默认
        // Same reserve table as startCapture: 1, 2 and 3 raise the 1024 MB default to 10240, 51200
        // and 102400 MB.
        if (AppSettings.storageReserve == 1) {
            requiredStorageMB = 1024 * 10; // 10GB
        } else if (AppSettings.storageReserve == 2) {
            requiredStorageMB = 1024 * 50; // 50GB
        } else if (AppSettings.storageReserve == 3) {
            requiredStorageMB = 1024 * 50 * 2; // 100GB
        }

        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        if (statFs.getAvailableBytes() / 1024 / 1024 < requiredStorageMB) {
            Uri oldestUri = MediaStoreUtils.findVideo(context);
            if (oldestUri != null) {
                MediaStoreUtils.delete(resolver, oldestUri);
                // The toast appears only when a video was actually deleted, not merely when space
                // is low.
                Toast.makeText(context, context.getString(R.string.e), Toast.LENGTH_SHORT).show();
            }
        }

        if (mode == CaptureMode.MODE_VIDEO) {
            // Example: videoDuration 2 gives clipDuration 5. A value outside 0–3 leaves
            // clipDuration as the last call set it.
            switch (AppSettings.videoDuration) {
                case 0:
                    clipDuration = 1;
                    break;
                case 1:
                    clipDuration = 3;
                    break;
                case 2:
                    clipDuration = 5;
                    break;
                case 3:
                    clipDuration = 10;
                    break;
            }
        } else if (mode == CaptureMode.MODE_LOG) {
            // Log mode picks its clip length from logInterval in the same way; each finished clip
            // restarts recording through onVideoSaved.
            switch (AppSettings.logInterval) {
                case 0:
                    clipDuration = 2;
                    break;
                case 1:
                    clipDuration = 5;
                    break;
                case 2:
                    clipDuration = 10;
                    break;
                case 3:
                    clipDuration = 20;
                    break;
            }
        }

        // isAutoStop is passed to the camera view unchanged; every call in this class passes
        // false.
        cameraView.startRecording(new File(MediaStoreUtils.rootPath + MediaStoreUtils.folderName, MediaStoreUtils.newFileName(false)),
                clipDuration,
                isAutoStop);
        recordingIndicator.setVisibility(View.VISIBLE);
        blinkAnimation = new BlinkAnimation(recordingIndicator);
        blinkAnimation.start();
    }

    /**
     * Bluetooth SCO is switched off only when it is on; otherwise the audio manager is left as it
     * is.
     */
    public void stopRecording() {
        cameraView.stopRecording();
        if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false); // 断开 SCO 连接
            audioManager.stopBluetoothSco(); // 停止 Bluetooth SCO 连接
        }
    }

    public void release() {
        // The detection thread ends before its detector is closed, so no running detection uses a
        // closed or null detector.
        if (detectionThread != null) {
            detectionThread.stopThread();
            try {
                detectionThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (detector != null) {
            detector.close();
            // With the field null, onFrame drops every later frame.
            detector = null;
        }
    }

    public void pauseCamera() {
        cameraView.pause();
    }

    /**
     * Stops a running recording before releasing the camera, and cancels a pending countdown so
     * its finish callback does not fire afterwards.
     */
    public void releaseCamera() {
        if (isBusy()) {
            stopRecording();
        }
        cameraView.release();
        if (isCountdownRunning()) {
            countdown.cancel();
        }
    }

    public boolean isCountdownRunning() {
        return countdown.isRunning();
    }

    /**
     * ctx must be an Activity, since it is cast for runOnUiThread and isDestroyed. A failure
     * during detector setup is only printed and leaves detector, and possibly frame, null; onFrame
     * then drops every frame.
     */
    public void initCamera(Context ctx, CameraView cameraView) {

        context = (Activity) ctx;
        resolver = context.getContentResolver();

        ShutterSound.init(context, R.raw.a);

        audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        this.cameraView = cameraView;
        dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

        try {
            int minWidth = 640;
            int minHeight = 640;
            // Set up for single-image mode; detect is called only from DetectionThread.
            detector = new Detector(0.6f, 3, 0, RunningMode.IMAGE, context.getApplicationContext(), null);
            frame = Bitmap.createBitmap(minWidth, minHeight, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The detection thread is started whether or not the detector was created; without one it
        // gets no frames.
        detectionThread = new DetectionThread("detection");
        detectionThread.start();

        cameraView.setFilterCallBack(new CaptureCallback() {
            @Override
            public void onError(Exception exception) {

            }

            @Override
            public void onVideoSaved(File file) {

                // Sharing is skipped once the activity is gone, but the log-mode restart and
                // indicator reset below still run.
                if (context != null && !context.isDestroyed()) {
                    if (mode == CaptureMode.MODE_VIDEO) {
                        if (AppSettings.autoShare) {
                            try {
                                // Sends the saved clip to one fixed external share activity, named
                                // by package and class. Any failure to launch it is caught and
                                // ignored.
                                Intent intent = new Intent();
                                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                                intent.setComponent(comp);
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, ImageFiles.getUri(context, file));
                                intent.setType("video/*");
                                context.startActivity(intent);
                            } catch (Exception e) {

                            }

                        }
                    }
                }

                // In log mode, each saved clip schedules the next recording 500 ms later, so clips
                // chain until the mode changes or the camera is let go.
                if (mode == CaptureMode.MODE_LOG) {
                    cameraView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the restart if, within the 500 ms, the camera was closed or a
                            // recording has already started.
                            if (cameraView.isOpened() && !isBusy()) {
                                startRecording(false);
                            }
                        }
                    }, 500);
                }
                // Runs for every saved clip, so in log mode the indicator is hidden between clips
                // until startRecording shows it again.
                recordingIndicator.setVisibility(View.GONE);
                if (blinkAnimation != null) {
                    blinkAnimation.cancel();
                }
            }

            @Override
            public void onFrame(byte[] buffer) {
                // Frames are dropped while recording, so detection cannot trigger a capture
                // mid-clip, and when no detector could be made.
                if (isBusy() || detector == null) {
                    return;
                }
                // The same array is queued, not a copy.
                detectionThread.enqueueFrame(buffer);
            }


            @Override
            public void onPictureTaken(Bitmap bitmap) {

                // Builds the path the same way as recordings, with newFileName(true) giving an
                // image name.
                final File imageFile = new File(MediaStoreUtils.rootPath + MediaStoreUtils.folderName, MediaStoreUtils.newFileName(true));

                ImageFiles.save(bitmap, imageFile.getAbsolutePath());
                Uri uri = ImageFiles.getUri(context, imageFile);

                // A null Uri only skips sharing; the file has already been saved.
                if (uri != null) {
                    if (context != null && !context.isDestroyed()) {
                        if (AppSettings.autoShare) {
                            try {
                                Intent intent = new Intent();
                                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                                intent.setComponent(comp);
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                intent.setType("image/*");
                                context.startActivity(intent);
                            } catch (Exception e) {

                            }

                        }
                    }
                }
            }
        });

    }

    /**
     * Takes preview frames one at a time, runs detection and reacts to the first hit. The running
     * flag and the interrupt from stopThread together end the loop.
     */
    public class DetectionThread extends Thread {
        public LinkedBlockingQueue<byte[]> frameQueue = new LinkedBlockingQueue<>();
        public boolean running = true;

        public DetectionThread(String name) {
            super(name);
        }

        /**
         * Drops any frame still waiting before adding the new one, so a slow detector works on the
         * newest frame instead of a growing backlog.
         */
        public void enqueueFrame(byte[] frameData) {
            if (!frameQueue.isEmpty()) {
                frameQueue.clear();
            }
            frameQueue.offer(frameData);
        }

        /**
         * The interrupt wakes a thread blocked in take(). The caught InterruptedException sends
         * the loop back to check running, which is now false.
         */
        public void stopThread() {
            running = false;
            this.interrupt(); // 停止线程
        }


        /**
         * frameData must hold viewWidth×viewHeight pixels of 4 bytes each, or copyPixelsFromBuffer
         * throws. The image is scaled, then optionally flipped vertically and rotated about the
         * target centre; for example, 1080×1440 scales by about 0.593 and 0.444 to reach 640×640.
         */
        public Bitmap convertFrame(byte[] frameData, int viewWidth, int viewHeight, int targetWidth, int targetHeight, boolean flipY, float rotateDegrees) {

            Bitmap viewBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            ByteBuffer byteBuffer = ByteBuffer.wrap(frameData);
            viewBitmap.copyPixelsFromBuffer(byteBuffer);

            float scaleX = (float) targetWidth / viewWidth;
            float scaleY = (float) targetHeight / viewHeight;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);

            if (flipY) {
                // Mirrors vertically; the translate moves the flipped image from negative y back
                // into 0..targetHeight.
                matrix.postScale(1, -1);
                matrix.postTranslate(0, targetHeight);
            }

            if (rotateDegrees != 0) {
                // For a square target such as 640×640, a 90° turn about its centre keeps the
                // bounds unchanged.
                matrix.postRotate(rotateDegrees, targetWidth / 2.0f, targetHeight / 2.0f);
            }

            Bitmap scaledBitmap = Bitmap.createBitmap(viewBitmap, 0, 0, viewWidth, viewHeight, matrix, true);
            viewBitmap.recycle();
            return scaledBitmap;
        }

        @Override
        public void run() {
            super.run();

            // Each pass blocks until a frame arrives, so the loop idles without spinning when no
            // frames come in.
            while (running) {
                try {
                    byte[] frameData = frameQueue.take();
                    // The view size is read for every frame, so each frame must match the
                    // renderer's current size.
                    int width = PanoramaRenderer.viewWidth;
                    int height = PanoramaRenderer.viewHeight;

                    // Frames are turned -90° before detection only when orientation is 90; any
                    // other value leaves them unrotated.
                    float rotation = orientation == 90 ? -90 : 0;

                    // AI 物体检测
                    frame = convertFrame(frameData, width, height, 640, 640, true, rotation);


                    List<Detection> detections = detector.detect(frame);

                    if (detections != null && !detections.isEmpty()) {

                        // The capture starts on this thread before the box is drawn, and it starts
                        // again for every frame that has a detection.
                        startCapture();
                        // 获取识别结果的边界框
                        RectF boundingBox = detections.get(0).boundingBox();

                        // Factors from the 640×640 detector space back to view pixels.
                        float scaleX = (float) width / 640;
                        float scaleY = (float) height / 640;

                        // Undoes the -90° turn: the box's bottom and top give x, mirrored from the
                        // right edge, and its left and right give y. Example: width 1080 and
                        // height 1440 (scales 1.6875 and 2.25) with a box of left 100, top 200,
                        // right 300, bottom 400 map to (405, 225, 742, 675).
                        if (orientation == 90) {
                            detectionRect.set(width - (int) (boundingBox.bottom * scaleX),
                                    (int) (boundingBox.left * scaleY),
                                    (int) (width - boundingBox.top * scaleX),
                                   (int) (boundingBox.right * scaleY));
                        } else {
                            // Without rotation, the box only needs scaling to the view size.
                            detectionRect.set((int) (boundingBox.left * scaleX),
                                    (int) (boundingBox.top * scaleY),
                                    (int) (boundingBox.right * scaleX),
                                    (int) (boundingBox.bottom * scaleY));
                        }

                        // Posts a copy to the view's thread so the view is touched only there and
                        // the next detection cannot change the box it shows. The box is cleared
                        // 500 ms later.
                        final Rect shownRect = new Rect(detectionRect);
                        // A zero delay still queues the update on the view's thread rather than
                        // running it here.
                        targetRect.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                targetRect.setRect(shownRect);
                            }
                        }, 0);

                        targetRect.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                targetRect.clear();
                            }
                        }, 500);

                    }

                } catch (InterruptedException e) {

                }
            }
        }
    }

    public float getMaxZoom() {
        return cameraView.getMaxZoom();
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Swaps and mirrors the axes before focusing: x 0.25 and y 0.6 become focusAt(0.6, 0.75).
     */
    public void setFocusPoint(float x, float y, boolean normalized) {
        cameraView.focusAt(y, 1 - x, normalized);
    }


    /**
     * Boxed Float from the camera view; setLensDistance uses the same value as its upper clamp.
     */
    public Float getMinLensDistance() {
        return cameraView.getMinLensDistance();
    }

    public void closeCamera() {
        cameraView.close();
    }

    public List getCameraIds() {
        return cameraView.getCameraList();
    }

    public boolean isLensBusy() {
        return cameraView.isLensBusy();
    }

    /**
     * Busy means recording only; a pending countdown or photo does not count.
     */
    public boolean isBusy() {
        return cameraView.isRecording();
    }

    public int getFlash() {
        return cameraView.getFlash();
    }

    public boolean isPreviewReady() {
        return cameraView.isPreviewReady();
    }
}
