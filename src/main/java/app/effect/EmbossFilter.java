/*
 * Renders the frame as a grey relief. Each output is mid grey plus STRENGTH times the luminance
 * difference between the pixel one step forward and the pixel one step back along the diagonal,
 * and the source alpha is kept.
 */
package app.effect;

import android.opengl.GLES20;

import app.filter.RenderTarget;

/**
 * Shows the frame as grey relief: the luminance step across each pixel's diagonal.
 */
public class EmbossFilter extends RenderTarget {

    public static final float STRENGTH = 2f;

    /**
     * Flat areas come out at 0.5; a luminance rise of 0.1 across the diagonal gives 0.5 + 0.1 × 2
     * = 0.7, and a rise of 0.25 or more saturates at white.
     */
    public static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform vec2 uTexel;\n"
            + "uniform float uStrength;\n"
            + "const vec3 LUMINANCE = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    vec3 before = texture2D(uTexture, vTexCoord - uTexel).rgb;\n"
            + "    vec3 after = texture2D(uTexture, vTexCoord + uTexel).rgb;\n"
            + "    float relief = 0.5 + dot(after - before, LUMINANCE) * uStrength;\n"
            + "    gl_FragColor = vec4(vec3(clamp(relief, 0.0, 1.0)), color.a);\n"
            + "}\n";

    public int texelHandle;
    public int strengthHandle;

    @Override
    public String getFragmentShader() {
        return SHADER;
    }

    @Override
    public void onInit() {
        texelHandle = GLES20.glGetUniformLocation(program, "uTexel");
        strengthHandle = GLES20.glGetUniformLocation(program, "uStrength");
    }

    @Override
    public void onDraw() {
        // One texel on both axes, so the two samples lie on the diagonal through the pixel.
        GLES20.glUniform2f(texelHandle, 1f / width, 1f / height);
        GLES20.glUniform1f(strengthHandle, STRENGTH);
    }
}
