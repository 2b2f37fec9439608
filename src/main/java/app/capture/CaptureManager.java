/*
 * Keeps one shared helper that records clips and saves the pictures a camera view delivers, with
 * no detection, countdown or sharing. getInstance creates the instance lazily. initCamera must run
 * first to set the context and camera view, and setRecordingIndicator before any recording. The
 * static mode and clipDuration are separate from CaptureController's fields of the same names. In
 * log mode, setting the aspect ratio starts the first clip and each saved clip schedules the next
 * one.
 */
package app.capture;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.Toast;

import com.branerex.panocamera.R;
import com.branerex.panocamera.camera.CameraView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.display.AspectRatio;
import app.filter.CaptureCallback;
import app.util.AppSettings;
import app.util.BlinkAnimation;
import app.util.ImageFiles;
import app.util.MediaStoreUtils;
import app.util.ShutterSound;

public class CaptureManager {

    /**
     * Read by startRecording and the callbacks to choose the clip length and whether to chain log
     * clips.
     */
    public static CaptureMode mode = CaptureMode.MODE_PHOTO;
    /**
     * Passed to the camera view for each clip; -1 until a video or log recording sets it.
     */
    public static float clipDuration = -1;
    public Context context;
    public CameraView cameraView;
    public AspectRatio aspectRatio;
    public ContentResolver resolver;
    public SimpleDateFormat dateFormat;
    public View recordingIndicator;
    public BlinkAnimation blinkAnimation;
    public AudioManager audioManager;
    public int orientation = 90;

    public enum CaptureMode {
        MODE_PANO_VER, MODE_PANO_WIDE, MODE_PHOTO, MODE_VIDEO, MODE_HITCHCOCK, MODE_TIMELAPSE, MODE_LOG;

        public static CaptureMode[] getAllModes() {
            return new CaptureMode[]{MODE_PANO_VER, MODE_PANO_WIDE, MODE_PHOTO, MODE_VIDEO, MODE_HITCHCOCK, MODE_TIMELAPSE, MODE_LOG};
        }
    }

    /**
     * Stops a running clip first, so the camera view is not released in the middle of a recording.
     */
    public void releaseCamera() {
        if (isBusy()) {
            stopRecording();
        }
        cameraView.release();
    }

    public int getFlash() {
        return cameraView.getFlash();
    }


    public static CaptureManager instance;


    /**
     * Double-checked creation: the lock is taken only while instance is still null, and the second
     * check stops two waiting threads from each creating an instance.
     */
    public static CaptureManager getInstance() {
        if (instance == null) {
            synchronized (CaptureManager.class) {
                if (instance == null) {
                    instance = new CaptureManager();
                }
            }
        }
        return instance;
    }


    /**
     * recordingIndicator is not set here. setRecordingIndicator must be called before startRecording or
     * onVideoSaved run.
     */
    public void initCamera(Context ctx, CameraView cameraView) {
        this.context = ctx;
        this.resolver = ctx.getContentResolver();

        ShutterSound.init(context, R.raw.a);

        audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        this.cameraView = cameraView;
        dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());

        cameraView.setFilterCallBack(new CaptureCallback() {
            @Override
            public void onError(Exception exception) {

            }

            @Override
            public void onVideoSaved(File file) {

                // In log mode, each saved clip schedules the next recording 500 ms later, so clips
                // chain until the camera is released.
                if (mode == CaptureMode.MODE_LOG) {
                    cameraView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike CaptureController, the restart checks only that the camera is
                            // open, not whether a recording is already running.
                            if (cameraView.isOpened()) {
                                startRecording(false);
                            }
                        }
                    }, 500);
                }
                // recordingIndicator must be set by then. It is hidden after every clip, including
                // between log clips.
                recordingIndicator.setVisibility(View.GONE);
                if (blinkAnimation != null) {
                    blinkAnimation.cancel();
                }
            }

            @Override
            public void onFrame(byte[] buffer) {

            }


            @Override
            public void onPictureTaken(Bitmap bitmap) {
                // The name is made here and joined to the app folder with File.separator; no Uri
                // is looked up.
                final String fileName = MediaStoreUtils.newFileName(true);
                ImageFiles.save(bitmap, MediaStoreUtils.rootPath + MediaStoreUtils.folderName + File.separator + fileName);
            }
        });

    }


    public boolean isBusy() {
        return cameraView.isRecording();
    }

    public void setFlash(int flashState) {
        cameraView.setFlash(flashState);
    }

    public void setOrientation(int degrees) {
        orientation = degrees;
        cameraView.setOrientation(degrees);
    }

    public void setRecordingIndicator(View view) {
        this.recordingIndicator = view;
    }

    public void setAspectRatio(AspectRatio ratio) {
        if (ratio == null) {
            aspectRatio = AspectRatio.RATIO_4_3;
        } else {
            aspectRatio = ratio;
        }
        cameraView.setAspectRatio(aspectRatio);

        // Log mode starts recording 300 ms after the ratio is set, on the camera view's thread.
        if (mode == CaptureMode.MODE_LOG) {
            cameraView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRecording(false);
                }
            }, 300);
        }
    }

    /**
     * Deletes at most one video when free space is below the reserve, then sets clipDuration and
     * starts a clip. Example: storageReserve 1 needs 10240 MB, so with 8000 MB free one video is
     * deleted and a toast is shown.
     */
    public void startRecording(boolean isAutoStop) {
        MediaStoreUtils.ensureDirectory();

        // 显示存储空间不足
        int requiredStorageMB = 1024; // 1GB 默认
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
                Toast.makeText(context, context.getString(R.string.e), Toast.LENGTH_SHORT).show();
            }
        }

        if (mode == CaptureMode.MODE_VIDEO) {
            // Only 0–2 are mapped here; any other videoDuration keeps clipDuration from earlier.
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
            }
        } else if (mode == CaptureMode.MODE_LOG) {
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

        cameraView.startRecording(new File(MediaStoreUtils.rootPath + MediaStoreUtils.folderName,
                        MediaStoreUtils.newFileName(false)),
                clipDuration,
                isAutoStop);
        // recordingIndicator must be set first. Each call puts a new BlinkAnimation in the field.
        recordingIndicator.setVisibility(View.VISIBLE);
        blinkAnimation = new BlinkAnimation(recordingIndicator);
        blinkAnimation.start();
    }

    /**
     * Only stops the camera view's clip; audio routing is left alone.
     */
    public void stopRecording() {
        cameraView.stopRecording();
    }
}
