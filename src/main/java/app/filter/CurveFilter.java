package app.filter;

import android.opengl.GLES20;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import app.render.GlUtils;

/**
 * Maps the channels through tone curves read from a Photoshop curve (.acv) stream: a version and
 * a curve count, then per curve its point count and points as (output, input), all big-endian
 * shorts from 0 to 255. The curves are the composite one, then red, green and blue; later ones
 * are skipped and missing ones leave their channel as it is. Each channel goes through its own
 * curve, then through the composite one.
 */
public class CurveFilter extends RenderTarget {

    public static final String SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform sampler2D uCurve;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    vec3 at = color.rgb * (255.0 / 256.0) + 0.5 / 256.0;\n"
            + "    gl_FragColor = vec4(texture2D(uCurve, vec2(at.r, 0.5)).r,\n"
            + "            texture2D(uCurve, vec2(at.g, 0.5)).g,\n"
            + "            texture2D(uCurve, vec2(at.b, 0.5)).b, color.a);\n"
            + "}\n";

    /** Output of each channel for each input from 0 to 255. */
    public final int[] red;
    public final int[] green;
    public final int[] blue;
    public int curveTexture;
    public int curveHandle;

    /**
     * Reads and closes the stream.
     */
    public CurveFilter(InputStream inputStream) {
        int[][] curves = new int[4][];
        try (DataInputStream in = new DataInputStream(inputStream)) {
            in.readShort();
            int count = in.readShort();
            for (int curve = 0; curve < Math.min(count, 4); curve++) {
                int[] inputs = new int[in.readShort()];
                int[] outputs = new int[inputs.length];
                for (int point = 0; point < inputs.length; point++) {
                    outputs[point] = in.readShort();
                    inputs[point] = in.readShort();
                }
                curves[curve] = spline(inputs, outputs);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Unreadable curve stream", e);
        }
        red = apply(curves[0], curves[1]);
        green = apply(curves[0], curves[2]);
        blue = apply(curves[0], curves[3]);
    }

    /**
     * The natural cubic spline through the points (inputs rising), as Photoshop draws its curves,
     * taken at 0..255: flat beyond the end points, rounded and kept within 0..255.
     */
    private static int[] spline(int[] x, int[] y) {
        int n = x.length;
        // Second derivatives at the points, zero at both ends, by the tridiagonal sweep.
        double[] second = new double[n];
        double[] carry = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double sigma = (double) (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
            double pivot = sigma * second[i - 1] + 2;
            second[i] = (sigma - 1) / pivot;
            double bend = (double) (y[i + 1] - y[i]) / (x[i + 1] - x[i])
                    - (double) (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
            carry[i] = (6 * bend / (x[i + 1] - x[i - 1]) - sigma * carry[i - 1]) / pivot;
        }
        for (int i = n - 2; i >= 0; i--) {
            second[i] = second[i] * second[i + 1] + carry[i];
        }
        int[] table = new int[256];
        int k = 0;
        for (int t = 0; t < 256; t++) {
            double value;
            if (t <= x[0]) {
                value = y[0];
            } else if (t >= x[n - 1]) {
                value = y[n - 1];
            } else {
                while (t > x[k + 1]) {
                    k++;
                }
                double h = x[k + 1] - x[k];
                double a = (x[k + 1] - t) / h;
                double b = (t - x[k]) / h;
                value = a * y[k] + b * y[k + 1]
                        + ((a * a * a - a) * second[k] + (b * b * b - b) * second[k + 1])
                        * h * h / 6;
            }
            table[t] = (int) Math.max(0, Math.min(255, Math.round(value)));
        }
        return table;
    }

    /**
     * channel then composite, either left out as the identity.
     */
    private static int[] apply(int[] composite, int[] channel) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            int value = channel == null ? i : channel[i];
            table[i] = composite == null ? value : composite[value];
        }
        return table;
    }

    @Override
    public String getFragmentShader() {
        return SHADER;
    }

    /**
     * Uploads the tables as a 256x1 texture, one channel each.
     */
    @Override
    public void onInit() {
        curveHandle = GLES20.glGetUniformLocation(program, "uCurve");
        ByteBuffer pixels = ByteBuffer.allocateDirect(256 * 4);
        for (int i = 0; i < 256; i++) {
            pixels.put((byte) red[i]).put((byte) green[i]).put((byte) blue[i]).put((byte) 255);
        }
        pixels.position(0);
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        curveTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture);
        GlUtils.setTextureFilter(GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void onDraw() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curveTexture);
        GLES20.glUniform1i(curveHandle, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void release() {
        if (curveTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{curveTexture}, 0);
            curveTexture = 0;
        }
        super.release();
    }
}
