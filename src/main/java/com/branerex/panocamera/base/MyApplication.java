package com.branerex.panocamera.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import util.PreferenceStore;

public class MyApplication extends Application {

    /**
     * True once the user earned ad removal; AddPersonDialog sets it.
     */
    public static boolean adsRemoved;
    /**
     * True in a debuggable build.
     */
    public static boolean debugMode;

    @Override
    public void onCreate() {
        super.onCreate();
        debugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        PreferenceStore.init(this);
        adsRemoved = PreferenceStore.getBoolean("removed_ads", false);
    }
}
