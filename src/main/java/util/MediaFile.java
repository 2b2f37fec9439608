package util;

import android.net.Uri;

/**
 * One photo or video of a day folder, as MediaStoreUtils.loadMediaFiles reads it.
 */
public class MediaFile {
    public String path;
    public Uri uri;
    public String name;
    /**
     * Epoch milliseconds as a decimal string.
     */
    public String dateTaken;
    public int width;
    public int height;
    public int rotation;
    public int duration;
    public boolean isVideo;
}
