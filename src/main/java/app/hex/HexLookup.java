package app.hex;

/**
 * Lowercase hex digits of every byte value: the high digit's char in bits 8-15, the low digit's
 * in bits 0-7.
 */
public final class HexLookup {

    private static final int[] TABLE = new int[256];

    static {
        String digits = "0123456789abcdef";
        for (int i = 0; i < 256; i++) {
            TABLE[i] = (digits.charAt(i >> 4) << 8) | digits.charAt(i & 15);
        }
    }

    public static int[] table() {
        return TABLE;
    }
}
