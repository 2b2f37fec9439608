/*
 * Holds a width to height ratio and compares ratios by cross-multiplying, so 16:9 equals 32:18
 * even when built through the constructor, which stores its numbers unreduced.
 */
package app.display;

/**
 * A width to height ratio, kept reduced: 1440x1080 and 4x3 are the same ratio.
 */
public class AspectRatio {

    public static final AspectRatio RATIO_4_3 = of(4, 3);

    public final int width;
    public final int height;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AspectRatio of(int width, int height) {
        int a = width;
        int b = height;
        // Euclid's algorithm: for 1440 and 1080 the remainders run 360, 0, leaving a = 360, so the
        // ratio becomes 4:3.
        while (b != 0) {
            int rest = a % b;
            a = b;
            b = rest;
        }
        return new AspectRatio(width / a, height / a);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AspectRatio && width * ((AspectRatio) other).height == height * ((AspectRatio) other).width;
    }

    @Override
    public int hashCode() {
        // Reduced before hashing so that equal ratios, such as 8:6 and 4:3, share a hash code.
        AspectRatio reduced = of(width, height);
        return reduced.width * 31 + reduced.height;
    }

    @Override
    public String toString() {
        return width + ":" + height;
    }
}
