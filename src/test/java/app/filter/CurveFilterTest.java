package app.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CurveFilterTest {

    /** An .acv stream: version, curve count, then per curve its points as (output, input). */
    private static ByteArrayInputStream acv(int[]... curves) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(4);
        out.writeShort(curves.length);
        for (int[] points : curves) {
            out.writeShort(points.length / 2);
            for (int value : points) {
                out.writeShort(value);
            }
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    @Test
    public void identityCurvesGiveIdentityTables() throws IOException {
        int[] straight = {0, 0, 64, 64, 255, 255};
        CurveFilter filter = new CurveFilter(acv(straight, straight, straight, straight));
        int[] identity = new int[256];
        for (int i = 0; i < 256; i++) {
            identity[i] = i;
        }
        assertArrayEquals(identity, filter.red);
        assertArrayEquals(identity, filter.green);
        assertArrayEquals(identity, filter.blue);
    }

    /**
     * Composite through (input 128, output 192), red reversed, green and blue missing: each
     * channel runs its own curve then the composite, a smooth spline between the points.
     */
    @Test
    public void curvesAreSplinesAppliedBeforeTheComposite() throws IOException {
        CurveFilter filter = new CurveFilter(acv(new int[]{0, 0, 192, 128, 255, 255},
                new int[]{255, 0, 0, 255}));
        assertEquals(192, filter.green[128]);
        // The natural spline through the three points; a straight line would give 96.
        assertEquals(108, filter.green[64]);
        assertEquals(239, filter.blue[200]);
        assertEquals(255, filter.red[0]);
        assertEquals(192, filter.red[127]);
        assertEquals(0, filter.red[255]);
    }
}
