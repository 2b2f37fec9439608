/*
 * Draws the frame with each colour channel raised to the power GAMMA while alpha stays as it is.
 * The RenderTarget base calls onInit once the program is linked and onDraw before each draw.
 */
package app.filter;

import android.opengl.GLES20;

/**
 * Raises each channel to a power (below 1 lifts the mid tones).
 */
public class GammaFilter extends RenderTarget {

    /**
     * An exponent below 1 brightens the mid tones, while 0 and 1 stay fixed: 0.25 raised to 0.7 is
     * about 0.38.
     */
    public static final float GAMMA = 0.7f;

    public static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform float uGamma;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    gl_FragColor = vec4(pow(color.rgb, vec3(uGamma)), color.a);\n"
            + "}\n";

    public int gammaHandle;

    @Override
    public String getFragmentShader() {
        return SHADER;
    }

    @Override
    public void onInit() {
        // Valid only after the base has linked program, which is why the lookup sits in onInit and
        // not in a constructor.
        gammaHandle = GLES20.glGetUniformLocation(program, "uGamma");
    }

    @Override
    public void onDraw() {
        GLES20.glUniform1f(gammaHandle, GAMMA);
    }
}
