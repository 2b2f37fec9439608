/*
 * Implements PreviewView on a GLSurfaceView and passes the work to a SurfaceRenderer: preview
 * size, listener, overlay, filter, pause, release and recording calls go straight to the renderer.
 * createSurface wraps the renderer's SurfaceTexture in a Surface for a producer to draw into, and
 * getTextureClass reports SurfaceTexture to match. A Handler schedules an optional automatic stop
 * after recording starts.
 */
package app.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.Surface;
import android.view.View;

import java.io.File;

import app.util.AppSettings;

import app.filter.CaptureCallback;
import app.render.SurfaceListener;
import app.render.SurfaceRenderer;
import app.render.SurfaceRendererBuilder;

import app.filter.RenderTarget;

public  class GlPreviewView extends PreviewView {

    public final SurfaceRenderer renderer;

    public final GLSurfaceView view;

    /**
     * new Handler() binds to the constructing thread's Looper, so the constructor must run on a
     * thread with a Looper, and the timed stop runs on that thread.
     */
    public Handler handler;

    @Override
    public Class getTextureClass() {
        return SurfaceTexture.class;
    }

    /**
     * Does nothing here; rotation is not passed on to the renderer.
     */
    @Override
    public void setRotation(int rotation) {

    }

    @Override
    public void setPreviewSize(int width, int height) {
        renderer.setPreviewSize(width, height);
    }

    @Override
    public void setListener(SurfaceListener surfaceListener) {
        renderer.setListener(surfaceListener);
    }

    @Override
    public void setOverlay(CaptureCallback callback) {
        renderer.setOverlay(callback);
    }

    @Override
    public void setFilter(RenderTarget renderTarget) {
        renderer.setFilter(renderTarget);
    }

    @Override
    public void pause() {
        renderer.pause();
    }

    @Override
    public Surface createSurface() {
        // Each call creates a new Surface over the same SurfaceTexture.
        return new Surface(renderer.getSurfaceTexture());
    }

    @Override
    public boolean isReady() {
        return renderer.isReady();
    }


    public GlPreviewView(Context context) {
        handler = new Handler();

        view = new GLSurfaceView(context);
        // The renderer is built around the same GLSurfaceView that getView returns, so the view
        // has to be created first.
        renderer = new SurfaceRendererBuilder(context, view).build();
    }

    @Override
    public View getView() {
        return this.view;
    }

    @Override
    public void release() {
        this.renderer.release();
    }

    @Override
    public boolean isRecording() {
        return this.renderer.isRecording();
    }

    @Override
    public void stopRecording() {
        // The check means a call while idle, or a manual stop after the timer already fired, does
        // not reach the renderer.
        if (renderer.isRecording()) {
            renderer.stopRecording();
        }
    }

    // A positive duration in minutes schedules an automatic stop.
    @Override
    public void startRecording(File file, float durationMinutes) {
        // The third argument is true unless AppSettings.recordingOptionOff is set.
        renderer.startRecording(file, view.getContext(), !AppSettings.recordingOptionOff);
        // Zero or negative means no timer. A value of 0.5 gives a 30000 ms delay, and the int cast
        // drops fractions of a millisecond.
        // Clears any earlier pending auto-stop so it cannot end this recording at the old time.
        handler.removeCallbacksAndMessages(null);
        if (durationMinutes > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopRecording();
                }
            }, (int) (durationMinutes * 60 * 1000));
        }
    }

}
