/*
 * Rounds each colour channel to the nearest multiple of 1/LEVELS, keeping alpha.
 */
package app.effect;

import android.opengl.GLES20;
import app.filter.RenderTarget;

/**
 * Cuts each channel to a few levels.
 */
public class PosterizeFilter extends RenderTarget {

    /**
     * Six steps give seven output values per channel, from 0 to 1 in sixths: 0.4 becomes floor(2.4
     * + 0.5) / 6 = 2/6, about 0.33.
     */
    public static final float LEVELS = 6f;

    public static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform float uLevels;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    gl_FragColor = vec4(floor(color.rgb * uLevels + 0.5) / uLevels, color.a);\n"
            + "}\n";

    public int levelsHandle;

    @Override
    public String getFragmentShader() {
        return SHADER;
    }

    @Override
    public void onInit() {
        levelsHandle = GLES20.glGetUniformLocation(program, "uLevels");
    }

    @Override
    public void onDraw() {
        GLES20.glUniform1f(levelsHandle, LEVELS);
    }
}
