/*
 * Draws the frame with its colours pushed away from their luminance grey by the factor SATURATION.
 * The base calls onInit to find uSaturation and onDraw to set it on each draw.
 */
package app.filter;

import android.opengl.GLES20;

/**
 * Moves the colours away from their grey (above 1 more saturated).
 */
public class SaturationFilter extends RenderTarget {

    /**
     * At 1 the frame is unchanged, and at 0 it turns fully grey.
     */
    public static final float SATURATION = 1.5f;

    /**
     * mix with a factor above 1 extrapolates past the colour, which is why the result is clamped.
     * With 1.5, (0.6, 0.4, 0.4) has grey 0.4425, and red becomes 0.679 while green becomes 0.379.
     */
    public static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "const vec3 LUMINANCE = vec3(0.2125, 0.7154, 0.0721);\n"
            + "uniform float uSaturation;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    vec3 grey = vec3(dot(color.rgb, LUMINANCE));\n"
            + "    vec3 saturated = mix(grey, color.rgb, uSaturation);\n"
            + "    gl_FragColor = vec4(clamp(saturated, 0.0, 1.0), color.a);\n"
            + "}\n";

    public int saturationHandle;

    @Override
    public String getFragmentShader() {
        return SHADER;
    }

    @Override
    public void onInit() {
        saturationHandle = GLES20.glGetUniformLocation(program, "uSaturation");
    }

    @Override
    public void onDraw() {
        GLES20.glUniform1f(saturationHandle, SATURATION);
    }
}
