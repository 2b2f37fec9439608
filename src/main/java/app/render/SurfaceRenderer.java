package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import java.io.File;

import app.display.Size2;
import app.filter.CaptureCallback;
import app.filter.RenderTarget;

/**
 * The camera preview on a GLSurfaceView: a PanoramaRenderer drawing the camera's texture. It
 * passes the surface's news to its listener and, once an overlay is set, reads every drawn frame
 * back for it.
 */
public class SurfaceRenderer implements SurfaceListener, CaptureCallback {

    public final Context context;
    public final GLSurfaceView view;
    public final PanoramaRenderer renderer;
    public SurfaceListener listener;
    public CaptureCallback overlay;
    public boolean recording;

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
        return renderer.getSurfaceTexture() != null;
    }

    public SurfaceTexture getSurfaceTexture() {
        return renderer.getSurfaceTexture().getSurfaceTexture();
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
     * Encodes the drawn frames into the file; written with the video recording.
     */
    public void startRecording(File file, Context context, boolean withAudio) {
    }

    public void stopRecording() {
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
