/*
 * Draws the frame with each channel multiplied by the matching entry of TINT, keeping alpha. The
 * base calls onInit to find uTint and onDraw to set it before each draw.
 */
package app.filter;

import android.opengl.GLES20;

/**
 * Multiplies the frame by a warm colour.
 */
public class TintFilter extends RenderTarget {

    /**
     * Red, green and blue factors in that order; white comes out as (1.0, 0.9, 0.75).
     */
    public static final float[] TINT = {1.0f, 0.9f, 0.75f};

    public static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform vec3 uTint;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    gl_FragColor = vec4(color.rgb * uTint, color.a);\n"
            + "}\n";

    public int tintHandle;

    @Override
    public String getFragmentShader() {
        return SHADER;
    }

    @Override
    public void onInit() {
        tintHandle = GLES20.glGetUniformLocation(program, "uTint");
    }

    @Override
    public void onDraw() {
        // A count of 1 reads three floats from TINT, starting at offset 0.
        GLES20.glUniform3fv(tintHandle, 1, TINT, 0);
    }
}
