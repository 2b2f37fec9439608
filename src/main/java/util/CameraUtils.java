package util;

import android.content.Context;

/**
 * The camera choices: which camera, saved zoom, location tagging, video stabilisation and the
 * video mode (0-1 720p, 2-3 1080p, 4-5 2160p; odd modes at 60 fps).
 */
public final class CameraUtils {

    public static String cameraId = "0";
    public static boolean saveLocation;
    public static boolean videoStabilization;
    public static int videoMode = 2;

    /**
     * The zoom kept in the settings file, 1 when none was kept.
     */
    public static float getSavedZoom() {
        return PreferenceStore.preferences.getFloat("zoom", 1f);
    }

    public static void setCameraId(Context context, String id) {
        cameraId = id;
    }

    public static int getVideoMode() {
        return videoMode;
    }
}
