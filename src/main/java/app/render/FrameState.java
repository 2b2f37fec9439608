/*
 * Holds an offscreen render target: one RGBA texture attached as the colour buffer of a
 * framebuffer. setSize must run on the GL thread and rebuilds both objects only when the size
 * changes. bind then sends draws into the frame, and getTextureId lets a later pass sample what
 * was drawn. release frees both objects together.
 */
package app.render;

import android.opengl.GLES20;

/**
 * An offscreen frame: a framebuffer with one RGBA texture, made on the GL thread once its size is
 * known. Before that, bind() binds the window.
 */
public class FrameState {
    public int framebufferId;
    public int textureId;
    public int width;
    public int height;

    public void setSize(int width, int height) {
        // Skips the rebuild for an unchanged size, but only once the objects exist, so the first
        // call always creates them.
        if (framebufferId != 0 && width == this.width && height == this.height) {
            return;
        }
        // Deletes the old framebuffer and texture before new ones are made, so a resize does not
        // leak them.
        release();
        this.width = width;
        this.height = height;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // A null pixel pointer allocates storage for the full size without uploading any data.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GlUtils.setTextureFilter(GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
        GLES20.glGenFramebuffers(1, ids, 0);
        framebufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        // Rebinds the window and unbinds the texture, so later draws do not land in this frame by
        // accident.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Draws from now on go into this frame, over its whole size.
     */
    public void bind() {
        // Before setSize, framebufferId is 0, which binds the default framebuffer, and the
        // viewport is 0 by 0.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glViewport(0, 0, width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTextureId() {
        return textureId;
    }

    public void release() {
        if (framebufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            framebufferId = 0;
            textureId = 0;
        }
    }
}
