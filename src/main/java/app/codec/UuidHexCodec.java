package app.codec;

import app.hex.HexLookup;

public abstract class UuidHexCodec extends CodecBase {

    public static final void requireHyphenAt(String str, int index) {
        checkHyphenAt(str, index);
    }

    public static final void writeHexDigits(long value, byte[] dest, int offset, int length) {
        encodeLongToHex(value, dest, offset, length);
    }

    /**
     * Any char but '-' throws IllegalArgumentException. An index outside the string throws from
     * charAt instead.
     */
    public static final void checkHyphenAt(String str, int index) {
        if (str.charAt(index) != '-') {
            String message = "Expected '-' (hyphen) at index " + index + ", but was " + str.charAt(index);
            throw new IllegalArgumentException(message);
        }
    }

    // Writes the low {@code length} bytes of value as hex digit pairs, most significant first,
    // ending just before offset + 2 * length.
    public static final void encodeLongToHex(long value, byte[] dest, int offset, int length) {
        // Fills backwards from the end. For offset 4 and length 2, index starts at 8 and writes
        // dest[6..7], then dest[4..5].
        int index = offset + (length * 2);
        for (int i = 0; i < length; i++) {
            int hexPair = HexLookup.table()[(int) (value & 255)];
            dest[index - 1] = (byte) hexPair;
            index -= 2;
            dest[index] = (byte) (hexPair >> 8);
            // This is a signed shift, so past eight bytes a negative value keeps yielding 0xFF
            // bytes.
            value >>= 8;
        }
    }
}
