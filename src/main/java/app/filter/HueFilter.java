package app.filter;

import android.opengl.GLES20;

/**
 * Turns every hue by a fixed angle (in the YIQ colour space, keeping the luma).
 */
public class HueFilter extends RenderTarget {

    /** Radians. */
    public static final float HUE = (float) Math.toRadians(90);

    /**
     * The rotation can push a colour outside 0 to 1 in RGB, so the result is clamped. With 90
     * degrees, cos is 0 and sin is 1, so (I, Q) becomes (-Q, I).
     */
    public static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform float uHue;\n"
            + "const mat3 TO_YIQ = mat3(0.299, 0.596, 0.211,\n"
            + "        0.587, -0.274, -0.523, 0.114, -0.322, 0.312);\n"
            + "const mat3 TO_RGB = mat3(1.0, 1.0, 1.0,\n"
            + "        0.956, -0.272, -1.106, 0.621, -0.647, 1.703);\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    vec3 yiq = TO_YIQ * color.rgb;\n"
            + "    float c = cos(uHue);\n"
            + "    float s = sin(uHue);\n"
            + "    yiq.yz = vec2(yiq.y * c - yiq.z * s, yiq.y * s + yiq.z * c);\n"
            + "    gl_FragColor = vec4(clamp(TO_RGB * yiq, 0.0, 1.0), color.a);\n"
            + "}\n";

    public int hueHandle;

    @Override
    public String getFragmentShader() {
        return SHADER;
    }

    @Override
    public void onInit() {
        hueHandle = GLES20.glGetUniformLocation(program, "uHue");
    }

    @Override
    public void onDraw() {
        // HUE is already in radians, which is the unit the shader's cos and sin take.
        GLES20.glUniform1f(hueHandle, HUE);
    }
}
