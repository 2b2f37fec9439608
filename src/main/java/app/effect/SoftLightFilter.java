/*
 * Applies 3b² − 2b³ to each channel (the shader's formula expanded), which leaves 0, 0.5 and 1
 * fixed: 0.25 becomes about 0.16 and 0.75 about 0.84.
 */
package app.effect;

import app.filter.RenderTarget;

/**
 * Blends the frame over itself in soft light: shadows deepen, lights lift.
 */
public class SoftLightFilter extends RenderTarget {

    /**
     * For inputs in 0..1 the result stays within 0..1, so no clamp is needed.
     */
    public static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    vec3 base = color.rgb;\n"
            + "    gl_FragColor = vec4(base * (base + 2.0 * base * (1.0 - base)), color.a);\n"
            + "}\n";

    @Override
    public String getFragmentShader() {
        return SHADER;
    }
}
