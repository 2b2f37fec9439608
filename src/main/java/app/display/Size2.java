/*
 * A pixel size ordered by area, then by width; equals follows that order, so 1920x1080 and
 * 1080x1920 are not equal.
 */
package app.display;

/**
 * A size in pixels, ordered by area, then by width.
 */
public class Size2 implements Comparable<Size2> {

    public final int width;
    public final int height;

    public Size2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int compareTo(Size2 other) {
        // Areas are multiplied as long so large sizes can't overflow int, and signum turns the
        // long difference back into an int result.
        long area = (long) width * height - (long) other.width * other.height;
        return area != 0 ? Long.signum(area) : width - other.width;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Size2 && compareTo((Size2) other) == 0;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
