package app.render;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;

import java.io.File;
import java.io.IOException;

import app.display.Size2;
import app.filter.CaptureCallback;
import app.filter.RenderTarget;

/**
 * The camera preview on a GLSurfaceView: a PanoramaRenderer drawing the camera's texture. It
 * passes the surface's news to its listener and, once an overlay is set, reads every drawn frame
 * back for it. While recording, the drawn frames also go to a video file.
 */
public class SurfaceRenderer implements SurfaceListener, CaptureCallback {

    public final Context context;
    public final GLSurfaceView view;
    public final PanoramaRenderer renderer;
    public SurfaceListener listener;
    public CaptureCallback overlay;
    public boolean recording;
    public MediaRecorder recorder;
    public RecordingFilter recordingFilter;
    public File file;

    public SurfaceRenderer(Context context, GLSurfaceView view) {
        this.context = context;
        this.view = view;
        renderer = new PanoramaRenderer(view);
        renderer.setViewportController(this);
    }

    /**
     * The camera's frame size; the texture takes frames of it and the scene keeps its shape.
     */
    public void setPreviewSize(int width, int height) {
        renderer.setPreviewSize(new Size2(width, height));
        renderer.setOrientation(0);
        renderer.updateAspectMatrices(width, height, false);
        getSurfaceTexture().setDefaultBufferSize(width, height);
    }

    public void setListener(SurfaceListener listener) {
        this.listener = listener;
    }

    public void setOverlay(CaptureCallback callback) {
        overlay = callback;
        renderer.setCaptureCallback(this);
        renderer.requestArrayCapture();
    }

    public void setFilter(RenderTarget target) {
        renderer.setRenderTargetAsync(target);
    }

    public void pause() {
        view.onPause();
    }

    /**
     * Ready once the GL thread made the camera texture.
     */
    public boolean isReady() {
        return renderer.getTextureHolder() != null;
    }

    public SurfaceTexture getSurfaceTexture() {
        return renderer.getTextureHolder().getSurfaceTexture();
    }

    public void release() {
        if (recording) {
            stopRecording();
        }
        view.onPause();
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Encodes the drawn frames, at the view's size, into the file, with the microphone when
     * withAudio and the app may record sound: a MediaRecorder takes them on its input surface,
     * which the GL thread draws each frame into.
     */
    public void startRecording(File file, Context context, boolean withAudio) {
        this.file = file;
        // Encoders take even sizes only.
        int width = PanoramaRenderer.viewWidth / 2 * 2;
        int height = PanoramaRenderer.viewHeight / 2 * 2;
        boolean audio = withAudio && context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        recorder = new MediaRecorder();
        if (audio) {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(file.getPath());
        recorder.setVideoSize(width, height);
        recorder.setVideoFrameRate(30);
        recorder.setVideoEncodingBitRate(width * height * 4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (audio) {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(128000);
        }
        try {
            recorder.prepare();
        } catch (IOException e) {
            recorder.release();
            onError(e);
            return;
        }
        recorder.start();
        recording = true;
        recordingFilter = new RecordingFilter(recorder.getSurface(), width, height, renderer);
        renderer.setFilterAsync(recordingFilter);
    }

    /**
     * Ends the clip and reports its file. The GL thread stops drawing into the encoder and lets its
     * surface go.
     */
    public void stopRecording() {
        recording = false;
        renderer.setFilterAsync(null);
        final RecordingFilter filter = recordingFilter;
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                filter.release();
            }
        });
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // No frame reached the encoder, so the file holds no clip.
            onError(e);
        }
        recorder.release();
        onVideoSaved(file);
    }

    @Override
    public void onSurfaceAvailable() {
        if (listener != null) {
            listener.onSurfaceAvailable();
        }
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        if (listener != null) {
            listener.onSurfaceSizeChanged(width, height);
        }
    }

    @Override
    public void onError(Exception exception) {
        overlay.onError(exception);
    }

    @Override
    public void onVideoSaved(File file) {
        overlay.onVideoSaved(file);
    }

    /**
     * Hands the frame on and asks for the next one.
     */
    @Override
    public void onFrame(byte[] buffer) {
        overlay.onFrame(buffer);
        renderer.requestArrayCapture();
    }

    @Override
    public void onPictureTaken(Bitmap bitmap) {
        overlay.onPictureTaken(bitmap);
    }
}
