/*
 * Supplies GLSurfaceView with the first EGL config that has 8 bits per colour channel and is
 * renderable by OpenGL ES 3 when version is 3 or more, else ES 2. It throws instead of returning
 * null when nothing matches.
 */
package app.render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an RGBA8888 window config for OpenGL ES of the given major version, with an 8-bit stencil
 * when asked.
 */
public class EglConfigChooserBase implements GLSurfaceView.EGLConfigChooser {

    /**
     * EGL bit values for the renderable type attribute; ES3_BIT is for version 3 or above.
     */
    public static final int EGL_OPENGL_ES2_BIT = 4;
    public static final int EGL_OPENGL_ES3_BIT = 0x40;

    public final boolean hasStencil;
    public final int version;

    public EglConfigChooserBase(boolean hasStencil, int version) {
        this.hasStencil = hasStencil;
        this.version = version;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // No depth size is asked for, so configs with no depth buffer qualify as well. A stencil
        // size of 0 accepts any stencil depth.
        int[] attributes = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_STENCIL_SIZE, hasStencil ? 8 : 0,
                EGL10.EGL_RENDERABLE_TYPE, version >= 3 ? EGL_OPENGL_ES3_BIT : EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for at most one config. It throws both when the call fails and when it succeeds
        // with zero matches.
        if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
            throw new IllegalStateException("No EGL config for OpenGL ES " + version);
        }
        return configs[0];
    }
}
