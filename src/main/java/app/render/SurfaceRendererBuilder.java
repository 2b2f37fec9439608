/*
 * Builds the SurfaceRenderer for a context and a GLSurfaceView that it holds.
 */
package app.render;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Sets up the camera preview's renderer on a GLSurfaceView.
 */
public class SurfaceRendererBuilder {

    public final Context context;
    public final GLSurfaceView view;

    public SurfaceRendererBuilder(Context context, GLSurfaceView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Each call makes a new SurfaceRenderer, and its constructor creates a new PanoramaRenderer on
     * the same view.
     */
    public SurfaceRenderer build() {
        return new SurfaceRenderer(context, view);
    }
}
