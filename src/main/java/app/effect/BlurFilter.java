/*
 * Blurs with a 5x5 tent kernel. Each tap weighs (3 − |x|)(3 − |y|), from 9 at the centre down to 1
 * at the corners. The weights sum to 9 × 9 = 81, the shader's divisor, so a flat colour comes out
 * unchanged.
 */
package app.effect;

import android.content.Context;
import android.opengl.GLES20;

import app.filter.RenderTarget;
import app.util.DisplayUtil;

/**
 * Blurs the frame with a 5x5 tent kernel whose taps lie a few dp apart, so the blur looks alike
 * on every screen density.
 */
public class BlurFilter extends RenderTarget {

    public static final float SPACING_DP = 2f;

    public static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform vec2 uStep;\n"
            + "void main() {\n"
            + "    vec4 sum = vec4(0.0);\n"
            + "    for (int x = -2; x <= 2; x++) {\n"
            + "        for (int y = -2; y <= 2; y++) {\n"
            + "            float weight = (3.0 - abs(float(x))) * (3.0 - abs(float(y)));\n"
            + "            vec2 offset = vec2(float(x), float(y)) * uStep;\n"
            + "            sum += texture2D(uTexture, vTexCoord + offset) * weight;\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = sum / 81.0;\n"
            + "}\n";

    /** Pixels between two taps. */
    public final int spacing;
    public int stepHandle;

    public BlurFilter(Context context) {
        spacing = DisplayUtil.dp2px(context, SPACING_DP);
    }

    @Override
    public String getFragmentShader() {
        return SHADER;
    }

    @Override
    public void onInit() {
        stepHandle = GLES20.glGetUniformLocation(program, "uStep");
    }

    @Override
    public void onDraw() {
        // Turns the pixel spacing into texture units per axis: a spacing of 6 on a 1080x1920 frame
        // gives steps of 6/1080 and 6/1920, so the outer taps sit 12 pixels from the centre in
        // each direction.
        GLES20.glUniform2f(stepHandle, (float) spacing / width, (float) spacing / height);
    }
}
