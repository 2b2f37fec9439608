/*
 * Lightens the frame by adding BRIGHTNESS to each colour channel, clamped to 1, keeping alpha.
 */
package app.filter;

import android.opengl.GLES20;

/**
 * Adds a fixed amount to every channel.
 */
public class BrightnessFilter extends RenderTarget {

    /**
     * In channel units of 0..1, 0.2 becomes 0.35, and anything above 0.85 saturates at 1, so
     * near-whites merge.
     */
    public static final float BRIGHTNESS = 0.15f;

    public static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform float uBrightness;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    gl_FragColor = vec4(clamp(color.rgb + uBrightness, 0.0, 1.0), color.a);\n"
            + "}\n";

    public int brightnessHandle;

    @Override
    public String getFragmentShader() {
        return SHADER;
    }

    @Override
    public void onInit() {
        brightnessHandle = GLES20.glGetUniformLocation(program, "uBrightness");
    }

    @Override
    public void onDraw() {
        GLES20.glUniform1f(brightnessHandle, BRIGHTNESS);
    }
}
