/*
 * Replaces each colour channel with its complement, keeping alpha: 0.2 becomes 0.8.
 */
package app.effect;

import app.filter.RenderTarget;

/**
 * Shows the frame's negative.
 */
public class InvertFilter extends RenderTarget {

    /**
     * Applying the filter twice gives back the original colours.
     */
    public static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    gl_FragColor = vec4(1.0 - color.rgb, color.a);\n"
            + "}\n";

    @Override
    public String getFragmentShader() {
        return SHADER;
    }
}
