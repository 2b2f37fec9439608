/*
 * Tests UuidHexCodec's hex writing into a byte buffer at an offset and its hyphen check.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class UuidHexCodecTest {

    @Test
    public void writesTheLowBytesAsLowercaseHexAtTheOffset() {
        byte[] out = "xx........yy".getBytes(StandardCharsets.US_ASCII);
        // Four bytes written at offset 2 become eight digits, overwriting exactly the eight dots
        // between xx and yy.
        UuidHexCodec.writeHexDigits(0x1234abcdL, out, 2, 4);
        assertEquals("xx1234abcdyy", new String(out, StandardCharsets.US_ASCII));
    }

    @Test
    public void acceptsOnlyAHyphen() {
        UuidHexCodec.requireHyphenAt("ab-cd", 2);
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> UuidHexCodec.requireHyphenAt("ab_cd", 2));
        assertEquals("Expected '-' (hyphen) at index 2, but was _", e.getMessage());
    }
}
