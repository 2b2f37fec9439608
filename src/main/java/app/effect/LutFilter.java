/*
 * Recolours the frame through a lookup image. The constructor decodes the asset and derives the
 * level count, and onInit uploads the image as a second texture. onDraw binds that texture to unit
 * 1 and passes the level and tile counts, and release deletes the texture. The shader blends the
 * two blue slices around each pixel's blue value.
 */
package app.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import app.filter.RenderTarget;
import app.render.GlUtils;

/**
 * Maps every colour through a lookup image, the asset lut/NAME.png. The image is square and holds
 * one tile per blue level, in rows of tiles; inside a tile red runs along x and green down y.
 * Its size gives the layout: N levels take N^3 pixels (16 levels: 64x64 in 4x4 tiles; 64 levels:
 * 512x512 in 8x8 tiles).
 */
public class LutFilter extends RenderTarget {

    /**
     * For blue 0.5 with 64 levels, blue = 31.5, so slices 31 and 32 are mixed half and half; slice
     * 31 sits at tile column 31 mod 8 = 7, row 3. The half-pixel offset in inTile aims at pixel
     * centres, and upper is capped so blue 1.0 stays on the last tile.
     */
    public static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform sampler2D uLookup;\n"
            + "uniform float uLevels;\n"
            + "uniform float uTiles;\n"
            + "vec3 tile(float slice, vec2 inTile) {\n"
            + "    vec2 corner = vec2(mod(slice, uTiles), floor(slice / uTiles)) / uTiles;\n"
            + "    return texture2D(uLookup, corner + inTile).rgb;\n"
            + "}\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    float blue = color.b * (uLevels - 1.0);\n"
            + "    float lower = floor(blue);\n"
            + "    float upper = min(lower + 1.0, uLevels - 1.0);\n"
            + "    vec2 inTile = (color.rg * (uLevels - 1.0) + 0.5) / (uLevels * uTiles);\n"
            + "    vec3 mapped = mix(tile(lower, inTile), tile(upper, inTile), blue - lower);\n"
            + "    gl_FragColor = vec4(mapped, color.a);\n"
            + "}\n";

    public final Bitmap lookup;
    public final int levels;
    public int lookupTexture;
    public int lookupHandle;
    public int levelsHandle;
    public int tilesHandle;

    public LutFilter(Context context, String name) {
        try (InputStream in = context.getAssets().open("lut/" + name + ".png")) {
            lookup = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A missing asset becomes an IllegalArgumentException that keeps the IOException as
            // its cause.
            throw new IllegalArgumentException("No lookup image " + name, e);
        }
        // A 512x512 image holds 262144 pixels, whose cube root gives 64 levels; rounding absorbs
        // floating error in the root.
        levels = (int) Math.round(Math.cbrt((double) lookup.getWidth() * lookup.getHeight()));
    }

    @Override
    public String getFragmentShader() {
        return SHADER;
    }

    @Override
    public void onInit() {
        lookupHandle = GLES20.glGetUniformLocation(program, "uLookup");
        levelsHandle = GLES20.glGetUniformLocation(program, "uLevels");
        tilesHandle = GLES20.glGetUniformLocation(program, "uTiles");
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        lookupTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
        // Linear filtering lets the red and green lookups fall between table entries; blue is
        // blended in the shader instead.
        GlUtils.setTextureFilter(GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, lookup, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void onDraw() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
        GLES20.glUniform1i(lookupHandle, 1);
        GLES20.glUniform1f(levelsHandle, levels);
        // For example, 512 / 64 = 8 tiles per row.
        GLES20.glUniform1f(tilesHandle, lookup.getWidth() / levels);
        // Unit 0 is made active again so texture calls after this one act on it rather than on the
        // lookup's unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void release() {
        if (lookupTexture != 0) {
            // Zeroing the id makes a second release skip the delete.
            GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
            lookupTexture = 0;
        }
        super.release();
    }
}
