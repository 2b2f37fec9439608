package app.render;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import app.filter.RenderTarget;
import filter.RenderFilter;

/**
 * Feeds a video encoder: after each preview frame is drawn, the GL thread draws the finished
 * frame once more into the encoder's input surface, through a window surface on the preview's own
 * EGL context, stamped with the time it was drawn.
 */
public class RecordingFilter extends RenderFilter {

    public static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public final Surface surface;
    public final GlRenderer renderer;
    public final RenderTarget target = new RenderTarget();
    public EGLDisplay display;
    public EGLContext context;
    public EGLSurface windowSurface;

    public RecordingFilter(Surface surface, int width, int height, GlRenderer renderer) {
        this.surface = surface;
        this.renderer = renderer;
        target.setSize(width, height);
    }

    @Override
    public void attachContext(EGLContext context, int textureId) {
        this.context = context;
        display = EGL14.eglGetCurrentDisplay();
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, new int[1], 0);
        windowSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        target.init();
    }

    /**
     * Draws the finished frame rather than the camera texture it is handed, so the clip shows what
     * the screen shows, filter included; then the preview's surfaces are current again.
     */
    @Override
    public void draw(int textureId, float[] textureMatrix, float[] mvpMatrix, float aspect) {
        EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGL14.eglMakeCurrent(display, windowSurface, windowSurface, context);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        target.draw(renderer.frame.getTextureId(), null);
        EGLExt.eglPresentationTimeANDROID(display, windowSurface, System.nanoTime());
        EGL14.eglSwapBuffers(display, windowSurface);
        EGL14.eglMakeCurrent(display, drawSurface, readSurface, context);
    }

    /**
     * Runs on the GL thread once the renderer no longer draws this filter.
     */
    public void release() {
        target.release();
        EGL14.eglDestroySurface(display, windowSurface);
    }
}
