package app.display;

/**
 * How the camera meters exposure.
 */
public enum MeteringMode {
    DEFAULT
}
