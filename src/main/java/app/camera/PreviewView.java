/*
 * Abstract preview target for the camera code: subclasses supply the view, the Surface to render
 * into, filter and overlay hooks, and recording control. width and height are plain fields that
 * setSize sets together and the getters read back, kept apart from the abstract setPreviewSize.
 */
package app.camera;

import android.view.Surface;
import android.view.View;

import java.io.File;

import app.filter.CaptureCallback;
import app.render.SurfaceListener;

import app.filter.RenderTarget;

public abstract class PreviewView {

    /**
     * Defaults to 0 until setSize is called.
     */
    public int width;
    public int height;

    public abstract void pause();

    public abstract Class getTextureClass();

    public abstract Surface createSurface();

    public abstract View getView();

    public abstract boolean isReady();

    public abstract boolean isRecording();

    public abstract void setPreviewSize(int width, int height);

    public abstract void setOverlay(CaptureCallback callback);

    public abstract void setListener(SurfaceListener surfaceListener);

    public abstract void setRotation(int rotation);

    public abstract void setFilter(RenderTarget renderTarget);

    public abstract void startRecording(File file, float durationMinutes);

    public abstract void stopRecording();

    public abstract void release();

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Only stores the values; it does not call setPreviewSize or touch the view.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
