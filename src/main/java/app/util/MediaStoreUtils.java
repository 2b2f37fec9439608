/*
 * Files the app's photos and videos in one dated folder per day under rootPath and reads them back
 * from disk. ensureDirectory refreshes folderName and creates the folder, and createVideoOutput
 * calls it before naming a new clip with newFileName. loadMediaFiles lists one folder newest
 * first, taking sizes and rotation from image bounds and EXIF or from video metadata, while
 * findOldest scans every day folder. Deletion goes straight to the file for file Uris and through
 * the content resolver otherwise.
 */
package app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Pair;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import util.MediaFile;

/**
 * Where photos and videos live: baseDir/MonitorCamera/yyyy-MM-dd, one folder a day. Files are
 * named by their Uri.fromFile; content Uris go through the media store.
 */
public final class MediaStoreUtils {

    /**
     * Public DCIM directory; rootPath and every folder below it are built from this value when the
     * class loads.
     */
    public static String baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
    public static String rootPath = baseDir + File.separator + "MonitorCamera" + File.separator;
    /**
     * Today's folder under rootPath; ensureDirectory moves it on past midnight.
     */
    public static String folderName = today();

    /**
     * Locale.US keeps the digits Western whatever the device language, so folder names sort in
     * date order.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Recomputes the day before mkdirs, so a session left open past midnight writes into the new
     * day's folder; mkdirs also creates rootPath when it is missing.
     */
    public static void ensureDirectory() {
        folderName = today();
        new File(rootPath + folderName).mkdirs();
    }

    /**
     * The stamp runs to the millisecond, so names taken in the same second still differ; photos
     * get IMG_ and .jpg, videos VID_ and .mp4.
     */
    public static String newFileName(boolean photo) {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return (photo ? "IMG_" : "VID_") + stamp + (photo ? ".jpg" : ".mp4");
    }

    private static boolean isVideo(String name) {
        return name.endsWith(".mp4");
    }

    private static boolean isImage(String name) {
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
    }

    /**
     * The photos and videos of one folder, newest first.
     */
    public static ArrayList<MediaFile> loadMediaFiles(Activity activity, String dirPath) {
        ArrayList<MediaFile> list = new ArrayList<>();
        File[] files = new File(dirPath).listFiles();
        // listFiles gives null when the folder is missing or unreadable, and the caller then gets
        // an empty list.
        if (files == null) {
            return list;
        }
        // Sorting happens before filtering, so the list comes out with the most recently modified
        // file first.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            String name = file.getName();
            // Subfolders and files with other endings are skipped; the ending check is
            // case-sensitive, so a name ending in .JPG is left out.
            if (!file.isFile() || !(isImage(name) || isVideo(name))) {
                continue;
            }
            MediaFile media = new MediaFile();
            media.path = file.getPath();
            media.uri = Uri.fromFile(file);
            media.name = name;
            // dateTaken holds the modification time in milliseconds, as text.
            media.dateTaken = String.valueOf(file.lastModified());
            media.isVideo = isVideo(name);
            if (media.isVideo) {
                readVideo(media);
            } else {
                readImage(media);
            }
            list.add(media);
        }
        return list;
    }

    private static void readImage(MediaFile media) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so width and height arrive without loading any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(media.path, options);
        media.width = options.outWidth;
        media.height = options.outHeight;
        try {
            media.rotation = new ExifInterface(media.path).getRotationDegrees();
        } catch (IOException e) {
            // A file whose EXIF cannot be read counts as not turned.
            media.rotation = 0;
        }
    }

    private static void readVideo(MediaFile media) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(media.path);
            // parse throws on a value that is not a number, and the catch below absorbs it, so
            // fields set before the bad key keep their values and later ones stay unset.
            media.width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            media.height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            media.rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            media.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            // An unreadable clip is still listed, without its sizes.
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    private static int parse(String value) {
        // Missing metadata reads as 0; the duration key gives milliseconds.
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * The oldest photo saved under rootPath, or null.
     */
    public static Uri findImage(Context context) {
        return findOldest(false);
    }

    /**
     * The oldest video saved under rootPath, or null.
     */
    public static Uri findVideo(Context context) {
        return findOldest(true);
    }

    /**
     * Looks one level down: each child of rootPath is treated as a day folder, so files lying
     * directly in rootPath are not seen. On equal modification times the first file met wins,
     * because the comparison is strict.
     */
    private static Uri findOldest(boolean video) {
        File oldest = null;
        File[] days = new File(rootPath).listFiles();
        for (File day : days == null ? new File[0] : days) {
            File[] files = day.listFiles();
            for (File file : files == null ? new File[0] : files) {
                String name = file.getName();
                if ((video ? isVideo(name) : isImage(name))
                        && (oldest == null || file.lastModified() < oldest.lastModified())) {
                    oldest = file;
                }
            }
        }
        return oldest == null ? null : Uri.fromFile(oldest);
    }

    /**
     * Deletes a file Uri from disk, and a content Uri through the media store.
     */
    public static boolean delete(ContentResolver resolver, Uri uri) {
        // The scheme alone decides: a file Uri is removed with File.delete, and anything else goes
        // to the resolver and counts as done when at least one row was deleted.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath()).delete();
        }
        return resolver.delete(uri, null, null) > 0;
    }

    public static boolean deleteImage(ContentResolver resolver, String path) {
        return deleteByPath(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
    }

    public static boolean deleteVideo(ContentResolver resolver, String path) {
        return deleteByPath(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
    }

    /**
     * Removes the file and its media store row, if it has one (found by path, deleted by its id).
     */
    private static boolean deleteByPath(ContentResolver resolver, Uri table, String path) {
        // Matches rows whose DATA column equals the path exactly; each match is deleted through
        // its id Uri.
        try (Cursor cursor = resolver.query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                resolver.delete(ContentUris.withAppendedId(table, cursor.getLong(0)), null, null);
            }
        }
        // The file is deleted whether or not a row was found, and the result reports only this
        // file deletion.
        return new File(path).delete();
    }

    /**
     * A new video file in today's folder, opened for writing.
     */
    public static Pair<Uri, FileDescriptor> createVideoOutput(ContentResolver resolver) {
        ensureDirectory();
        File file = new File(rootPath + folderName, newFileName(false));
        try {
            // Creates the empty file and opens it read-write; a failure ends in
            // IllegalStateException rather than a null result.
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
            return new Pair<>(Uri.fromFile(file), descriptor.getFileDescriptor());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create " + file, e);
        }
    }
}
