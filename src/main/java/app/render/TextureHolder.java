/*
 * Wraps a SurfaceTexture built on a given GL texture name and gives the renderer the operations it
 * needs: latching frames, the per-frame transform and the external OES target. The wrapper listens
 * to the SurfaceTexture itself and forwards each notification to the listener set later, if one is
 * set.
 */
package app.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;

public class TextureHolder implements SurfaceTexture.OnFrameAvailableListener {
    public SurfaceTexture surfaceTexture;
    public SurfaceTexture.OnFrameAvailableListener frameListener;

    public TextureHolder(int textureId) {
        this.surfaceTexture = new SurfaceTexture(textureId);
        this.surfaceTexture.setOnFrameAvailableListener(this);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    public void getTransformMatrix(float[] modelMatrix) {
        this.surfaceTexture.getTransformMatrix(modelMatrix);
    }

    public void setFrameListener(SurfaceTexture.OnFrameAvailableListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Must run on the thread where the GL context that owns the texture is current.
     */
    public void updateTexImage() {
        this.surfaceTexture.updateTexImage();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (this.frameListener != null) {
            this.frameListener.onFrameAvailable(this.surfaceTexture);
        }
    }
}
