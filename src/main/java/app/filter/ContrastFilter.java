/*
 * Scales each channel's distance from 0.5 by CONTRAST, clamped to 0..1, keeping alpha.
 */
package app.filter;

import android.opengl.GLES20;

/**
 * Spreads the channels away from mid grey.
 */
public class ContrastFilter extends RenderTarget {

    /**
     * Mid grey stays put; at 1.2, 0.8 becomes 0.86 and 0.1 becomes 0.02, and inputs below about
     * 0.083 or above about 0.917 clip.
     */
    public static final float CONTRAST = 1.2f;

    public static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform float uContrast;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    vec3 spread = (color.rgb - 0.5) * uContrast + 0.5;\n"
            + "    gl_FragColor = vec4(clamp(spread, 0.0, 1.0), color.a);\n"
            + "}\n";

    public int contrastHandle;

    @Override
    public String getFragmentShader() {
        return SHADER;
    }

    @Override
    public void onInit() {
        contrastHandle = GLES20.glGetUniformLocation(program, "uContrast");
    }

    @Override
    public void onDraw() {
        GLES20.glUniform1f(contrastHandle, CONTRAST);
    }
}
