package app.effect;

import android.opengl.GLES20;

import app.filter.RenderTarget;

/**
 * Fills square cells of the frame with the colour at each cell's centre.
 */
public class MosaicFilter extends RenderTarget {

    /** Cell side in pixels of the output. */
    public static final float CELL = 16f;

    public static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform vec2 uCell;\n"
            + "void main() {\n"
            + "    vec2 center = (floor(vTexCoord / uCell) + 0.5) * uCell;\n"
            + "    gl_FragColor = texture2D(uTexture, center);\n"
            + "}\n";

    public int cellHandle;

    @Override
    public String getFragmentShader() {
        return SHADER;
    }

    @Override
    public void onInit() {
        cellHandle = GLES20.glGetUniformLocation(program, "uCell");
    }

    @Override
    public void onDraw() {
        GLES20.glUniform2f(cellHandle, CELL / width, CELL / height);
    }
}
