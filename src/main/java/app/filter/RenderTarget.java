package app.filter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.render.FrameState;
import app.render.GlUtils;

/**
 * Draws a 2D texture over a whole frame through a fragment shader. This base passes the texture
 * through unchanged; each filter gives its own shader and sets its uniforms in onDraw.
 */
public class RenderTarget {

    public static final String VERTEX_SHADER = ""
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTexCoord = aTexCoord;\n"
            + "}\n";

    public static final String PASS_THROUGH_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    public static final FloatBuffer QUAD = buffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
    public static final FloatBuffer QUAD_TEX = buffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);

    public int program;
    public int positionHandle;
    public int texCoordHandle;
    public int textureHandle;
    public int width;
    public int height;

    public static FloatBuffer buffer(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public String getFragmentShader() {
        return PASS_THROUGH_SHADER;
    }

    /**
     * Compiles the program; runs on the GL thread.
     */
    public void init() {
        program = GlUtils.createProgram(VERTEX_SHADER, getFragmentShader());
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        textureHandle = GLES20.glGetUniformLocation(program, "uTexture");
        onInit();
    }

    /**
     * Looks up the filter's own uniforms once the program exists.
     */
    public void onInit() {
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Draws texture into frame, or with no frame into whatever is bound, over this target's size.
     */
    public void draw(int texture, FrameState frame) {
        if (frame != null) {
            frame.bind();
        } else {
            GLES20.glViewport(0, 0, width, height);
        }
        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, QUAD_TEX);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(textureHandle, 0);
        onDraw();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Sets the filter's own uniforms before each draw.
     */
    public void onDraw() {
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
