package app.effect;

import android.content.Context;
import android.opengl.GLES20;

import app.filter.RenderTarget;

/**
 * Darkens the frame towards its edges, from START to END away from the centre (in texture
 * coordinates, so the shade follows the frame's shape).
 */
public class VignetteFilter extends RenderTarget {

    public static final float START = 0.35f;
    public static final float END = 0.8f;

    public static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform float uStart;\n"
            + "uniform float uEnd;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    float shade = 1.0 - smoothstep(uStart, uEnd, distance(vTexCoord, vec2(0.5)));\n"
            + "    gl_FragColor = vec4(color.rgb * shade, color.a);\n"
            + "}\n";

    public int startHandle;
    public int endHandle;

    /**
     * The vignette needs nothing from the context; the frame's size comes through setSize.
     */
    public VignetteFilter(Context context) {
    }

    @Override
    public String getFragmentShader() {
        return SHADER;
    }

    @Override
    public void onInit() {
        startHandle = GLES20.glGetUniformLocation(program, "uStart");
        endHandle = GLES20.glGetUniformLocation(program, "uEnd");
    }

    @Override
    public void onDraw() {
        GLES20.glUniform1f(startHandle, START);
        GLES20.glUniform1f(endHandle, END);
    }
}
