/*
 * Draws the frame with a saturation boost that shrinks as a pixel's spread between its highest and
 * lowest channel grows. Dull colours therefore gain more than vivid ones. The base calls onInit to
 * find uVibrance and onDraw to set it.
 */
package app.filter;

import android.opengl.GLES20;

/**
 * Saturates the dull colours more than the vivid ones.
 */
public class VibranceFilter extends RenderTarget {

    public static final float VIBRANCE = 0.6f;

    /**
     * The factor is 1 + VIBRANCE × (1 − spread). With 0.6, pure red (spread 1) keeps a factor of 1
     * and is unchanged, while a spread of 0.5 gives 1.3, so the result is clamped.
     */
    public static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "const vec3 LUMINANCE = vec3(0.2125, 0.7154, 0.0721);\n"
            + "uniform float uVibrance;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    float high = max(color.r, max(color.g, color.b));\n"
            + "    float spread = high - min(color.r, min(color.g, color.b));\n"
            + "    vec3 grey = vec3(dot(color.rgb, LUMINANCE));\n"
            + "    float amount = 1.0 + uVibrance * (1.0 - spread);\n"
            + "    gl_FragColor = vec4(clamp(mix(grey, color.rgb, amount), 0.0, 1.0), color.a);\n"
            + "}\n";

    public int vibranceHandle;

    @Override
    public String getFragmentShader() {
        return SHADER;
    }

    @Override
    public void onInit() {
        vibranceHandle = GLES20.glGetUniformLocation(program, "uVibrance");
    }

    @Override
    public void onDraw() {
        GLES20.glUniform1f(vibranceHandle, VIBRANCE);
    }
}
