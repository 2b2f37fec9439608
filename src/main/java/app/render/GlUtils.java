/*
 * Helpers that compile and link GLSL programs and that set texture sampling state. Compile and
 * link failures throw IllegalStateException carrying the driver's info log instead of returning 0.
 */
package app.render;

import android.opengl.GLES20;

public final class GlUtils {

    /**
     * Sets the bound texture's filters and clamps it at the edges.
     */
    public static void setTextureFilter(int target, int minFilter, int magFilter) {
        // These settings apply to the texture currently bound to target, so the caller binds that
        // texture first.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        // ES 2.0 requires clamp-to-edge wrapping for non-power-of-two textures, such as
        // frame-sized ones, or they sample as incomplete.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Compiles and links a program; a shader that does not compile or a program that does not
     * link throws with the driver's log.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        // Each compile throws before attaching if its shader fails, leaving the new program
        // unlinked.
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Attributes and uniforms are looked up on the returned program, so a link failure is
        // reported here and not later.
        if (status[0] != GLES20.GL_TRUE) {
            throw new IllegalStateException("Cannot link program: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    /**
     * Returns the shader handle only after checking its compile status, so createProgram never
     * attaches a failed shader.
     */
    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            throw new IllegalStateException("Cannot compile shader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
