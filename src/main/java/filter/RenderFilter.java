package filter;

import android.opengl.EGLContext;

/**
 * A filter PanoramaRenderer draws over the scene, straight from the camera texture.
 */
public abstract class RenderFilter {

    /**
     * 0, 90 or -90: how the filter turns the frame.
     */
    public int rotation;

    /**
     * Runs on the GL thread, with the renderer's context and camera texture.
     */
    public abstract void attachContext(EGLContext context, int textureId);

    public abstract void draw(int textureId, float[] textureMatrix, float[] mvpMatrix, float aspect);
}
