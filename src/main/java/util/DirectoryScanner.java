package util;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.MediaStoreUtils;

/**
 * The day folders under baseDir/MonitorCamera, where the camera saves one folder a day.
 */
public class DirectoryScanner {

    /**
     * The folder names found by the last listDirectories, newest day first.
     */
    public final List<String> directories = new ArrayList<>();

    /**
     * The folders are plain files on storage, so the activity is not needed to list them.
     */
    public DirectoryScanner(Activity activity) {
    }

    public List<String> listDirectories() {
        directories.clear();
        File[] files = new File(MediaStoreUtils.baseDir + File.separator + "MonitorCamera").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    directories.add(file.getName());
                }
            }
        }
        // Names are yyyy-MM-dd, so reverse name order puts the latest day first.
        Collections.sort(directories, Collections.reverseOrder());
        return directories;
    }

    public void removeDirectory(String name) {
        directories.remove(name);
    }
}
