/*
 * Multiplies each colour channel by 2 to the power of EXPOSURE, clamped to 1, keeping alpha.
 */
package app.filter;

import android.opengl.GLES20;

/**
 * Scales the light by a number of stops.
 */
public class ExposureFilter extends RenderTarget {

    /**
     * Half a stop is a factor of about 1.414, so 0.5 becomes about 0.71, and any input above about
     * 0.71 clips to white.
     */
    public static final float EXPOSURE = 0.5f;

    public static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform float uExposure;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    vec3 exposed = color.rgb * pow(2.0, uExposure);\n"
            + "    gl_FragColor = vec4(clamp(exposed, 0.0, 1.0), color.a);\n"
            + "}\n";

    public int exposureHandle;

    @Override
    public String getFragmentShader() {
        return SHADER;
    }

    @Override
    public void onInit() {
        exposureHandle = GLES20.glGetUniformLocation(program, "uExposure");
    }

    @Override
    public void onDraw() {
        GLES20.glUniform1f(exposureHandle, EXPOSURE);
    }
}
