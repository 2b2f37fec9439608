package app.util;

/**
 * The app's settings, read by the camera screen.
 */
public final class AppSettings {

    public static boolean shutterSound = true;
    /**
     * Free space kept: 0 1 GiB, 1 10 GiB, 2 50 GiB, 3 100 GiB; the oldest file goes when short.
     */
    public static int storageReserve = 0;
    /**
     * Clip length: 0 1 min, 1 3 min, 2 5 min, 3 10 min.
     */
    public static int videoDuration = 1;
    /**
     * Log clip length: 0 2 min, 1 5 min, 2 10 min, 3 20 min.
     */
    public static int logInterval = 1;
    public static boolean autoShare = false;
    public static boolean previewStabilization = false;
    /**
     * Preview size wanted: 0 640x480, 1 1280x720, 2 1440x1080, 3 2880x2160 where 4K is offered.
     */
    public static int pictureQuality = 2;
    /**
     * 0 keeps a fixed far focus while the watch service runs; 1 focuses continuously.
     */
    public static int focusMode = 1;
    /**
     * Records clips without sound.
     */
    public static boolean recordingOptionOff = false;
}
