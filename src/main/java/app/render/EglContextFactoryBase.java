/*
 * Supplies GLSurfaceView with OpenGL ES contexts of the major version given to the constructor.
 * These contexts share nothing with other contexts, and destroyContext frees each one on the same
 * display.
 */
package app.render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Makes OpenGL ES contexts of the given major version.
 */
public class EglContextFactoryBase implements GLSurfaceView.EGLContextFactory {

    /**
     * The EGL attribute key that selects the client API major version.
     */
    public static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    public final int version;

    public EglContextFactoryBase(int version) {
        this.version = version;
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        int[] attributes = {EGL_CONTEXT_CLIENT_VERSION, version, EGL10.EGL_NONE};
        // EGL_NO_CONTEXT as the share context means textures and programs from other contexts
        // cannot be seen in this one.
        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attributes);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
    }
}
