/*
 * Sharpens with a cross-shaped kernel: the centre weighs 1 + 4 × SHARPNESS, and each of the four
 * neighbours one pixel away weighs −SHARPNESS.
 */
package app.effect;

import android.opengl.GLES20;

import app.filter.RenderTarget;

/**
 * Sharpens edges: each pixel minus its four neighbours, weighted by the sharpness.
 */
public class SharpenFilter extends RenderTarget {

    public static final float SHARPNESS = 0.5f;

    /**
     * The weights sum to 1, so flat areas pass unchanged. At 0.5, a pixel of 0.6 among neighbours
     * of 0.5 becomes 0.6 × 3 − 2.0 × 0.5 = 0.8. The output is clamped to 0..1 and alpha is kept.
     */
    public static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform vec2 uTexel;\n"
            + "uniform float uSharpness;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    vec3 around = texture2D(uTexture, vTexCoord + vec2(uTexel.x, 0.0)).rgb\n"
            + "            + texture2D(uTexture, vTexCoord - vec2(uTexel.x, 0.0)).rgb\n"
            + "            + texture2D(uTexture, vTexCoord + vec2(0.0, uTexel.y)).rgb\n"
            + "            + texture2D(uTexture, vTexCoord - vec2(0.0, uTexel.y)).rgb;\n"
            + "    vec3 sharp = color.rgb * (1.0 + 4.0 * uSharpness) - around * uSharpness;\n"
            + "    gl_FragColor = vec4(clamp(sharp, 0.0, 1.0), color.a);\n"
            + "}\n";

    public int texelHandle;
    public int sharpnessHandle;

    @Override
    public String getFragmentShader() {
        return SHADER;
    }

    @Override
    public void onInit() {
        texelHandle = GLES20.glGetUniformLocation(program, "uTexel");
        sharpnessHandle = GLES20.glGetUniformLocation(program, "uSharpness");
    }

    @Override
    public void onDraw() {
        // One pixel in texture units on each axis, so the neighbours are the adjacent pixels
        // whatever the frame size.
        GLES20.glUniform2f(texelHandle, 1f / width, 1f / height);
        GLES20.glUniform1f(sharpnessHandle, SHARPNESS);
    }
}
