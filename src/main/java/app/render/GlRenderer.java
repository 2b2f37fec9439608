/*
 * Base GLSurfaceView renderer that draws each frame offscreen and then presents it.
 * onSurfaceCreated builds the frame and scene before calling initGl, and onSurfaceChanged sizes
 * both before resize. onDrawFrame runs the queued events, renders through drawFrame into the bound
 * frame, and then has the scene draw that frame's texture to the window. The callbacks are final,
 * so subclasses plug in only through the three abstract hooks.
 */
package app.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.filter.RenderTarget;

public abstract class GlRenderer implements GLSurfaceView.Renderer {

    /**
     * Other threads may add to this queue only while holding its lock, because onDrawFrame drains
     * it under that lock on the GL thread.
     */
    public final Queue<Runnable> pendingEvents = new LinkedList<>();
    public FrameState frame;
    public RenderTarget scene;

    @Override
    public final void onDrawFrame(GL10 ignored){
        synchronized (pendingEvents){
            while (!pendingEvents.isEmpty()) {
                pendingEvents.poll().run();
            }
        }
        /*绘制到frame*/
        frame.bind();
        drawFrame(frame);

        // Framebuffer 0 is the window surface, so the clear and scene.draw below write to the
        // screen and not into the frame.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        scene.draw(frame.getTextureId(),null);
    }

    @Override
    public final void onSurfaceChanged(GL10 ignored, int width, int height){
        frame.setSize(width, height);
        scene.setSize(width, height);
        resize(width,height);
        GLES20.glViewport(0, 0, frame.getWidth(), frame.getHeight());
    }

    @Override
    public final void onSurfaceCreated(GL10 ignored, EGLConfig config){
        frame = new FrameState();
        scene = new RenderTarget();
        scene.init();
        initGl(config);
    }
    @Override
    public void finalize(){
    }

    public abstract void initGl(EGLConfig config);
    public abstract void resize(int width, int height);

    public abstract void drawFrame(FrameState frameState);
}
