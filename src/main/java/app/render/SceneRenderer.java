/*
 * Draws a camera or other texture onto a quad. The quad is scaled in x by aspect, placed by the
 * MVP matrix and sampled through the texture's own 4×4 transform. init builds the program on the
 * GL thread and must run before draw. It switches to an external OES sampler when the texture
 * target is not GL_TEXTURE_2D.
 */
package app.render;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.filter.RenderTarget;

/**
 * Draws the camera texture on a quad aspect wide and 2 high, placed by the mvp matrix, with the
 * texture's own transform.
 */
public class SceneRenderer {

    /**
     * The quad is scaled in x before the MVP matrix is applied. With an aspect of 1.5, x spans
     * −1.5 to 1.5 and y spans −1 to 1.
     */
    public static final String VERTEX_SHADER = ""
            + "uniform mat4 uMvpMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "uniform float uAspect;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMvpMatrix * vec4(aPosition.x * uAspect, aPosition.yzw);\n"
            + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";

    /**
     * One (s, t, 0, 1) per vertex, in the same order as RenderTarget.QUAD, so the 4×4 texture
     * matrix can transform it: (0,0), (1,0), (0,1), (1,1).
     */
    public static final FloatBuffer TEX_COORDS = RenderTarget.buffer(
            0f, 0f, 0f, 1f, 1f, 0f, 0f, 1f, 0f, 1f, 0f, 1f, 1f, 1f, 0f, 1f);

    public final int textureTarget;
    public int program;
    public int positionHandle;
    public int texCoordHandle;
    public int mvpHandle;
    public int texMatrixHandle;
    public int aspectHandle;
    public int width;
    public int height;

    public SceneRenderer(int textureTarget) {
        this.textureTarget = textureTarget;
    }

    public void init() {
        boolean external = textureTarget != GLES20.GL_TEXTURE_2D;
        // The extension directive has to come first in the source. samplerExternalOES is required
        // to sample camera textures on the external target.
        String fragmentShader = (external ? "#extension GL_OES_EGL_image_external : require\n" : "")
                + "precision mediump float;\n"
                + "varying vec2 vTexCoord;\n"
                + "uniform " + (external ? "samplerExternalOES" : "sampler2D") + " uTexture;\n"
                + "void main() {\n"
                + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                + "}\n";
        program = GlUtils.createProgram(VERTEX_SHADER, fragmentShader);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        mvpHandle = GLES20.glGetUniformLocation(program, "uMvpMatrix");
        texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix");
        aspectHandle = GLES20.glGetUniformLocation(program, "uAspect");
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void draw(int texture, float[] mvpMatrix, float[] texMatrix, float aspect) {
        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Only two components per vertex are given, so GL fills z with 0 and w with 1, which the
        // shader keeps as aPosition.yzw.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, RenderTarget.QUAD);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 4, GLES20.GL_FLOAT, false, 0, TEX_COORDS);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, texMatrix, 0);
        GLES20.glUniform1f(aspectHandle, aspect);
        // The sampler uniform is never set and keeps its default of 0, so the texture must be
        // bound on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, texture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glBindTexture(textureTarget, 0);
    }
}
