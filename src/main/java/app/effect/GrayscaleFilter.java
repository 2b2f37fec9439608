/*
 * Replaces each pixel's colour with its luminance, keeping alpha.
 */
package app.effect;

import app.filter.RenderTarget;

/**
 * Shows the frame in shades of grey by its luminance.
 */
public class GrayscaleFilter extends RenderTarget {

    /**
     * The weights sum to exactly 1.0, so white, black and any neutral grey pass through unchanged.
     */
    public static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "const vec3 LUMINANCE = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    gl_FragColor = vec4(vec3(dot(color.rgb, LUMINANCE)), color.a);\n"
            + "}\n";

    @Override
    public String getFragmentShader() {
        return SHADER;
    }
}
