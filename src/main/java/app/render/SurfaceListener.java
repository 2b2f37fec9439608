package app.render;

/**
 * Told when the preview's GL surface exists and when its size changes.
 */
public interface SurfaceListener {

    void onSurfaceAvailable();

    void onSurfaceSizeChanged(int width, int height);
}
