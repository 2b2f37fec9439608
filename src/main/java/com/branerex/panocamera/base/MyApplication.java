package com.branerex.panocamera.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import cn.leancloud.AVObject;
import cn.leancloud.cache.InMemorySetting;
import cn.leancloud.core.AVOSCloud;
import cn.leancloud.core.AppConfiguration;

import com.branerex.panocamera.R;
import com.branerex.panocamera.leancloud.Device;
import com.branerex.panocamera.leancloud.FeedBack;
import com.branerex.panocamera.leancloud.Pro;

import io.reactivex.schedulers.Schedulers;

import util.PreferenceStore;

public class MyApplication extends Application {

    /**
     * The setting that holds LeanCloud's server address; by default the string leancloud_server_url.
     */
    public static final String SERVER_URL = "leancloud_server_url";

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
        // LeanCloud: its server is the setting SERVER_URL, its caches are in the app's cache
        // folder, its results arrive on the main thread
        String cache = getCacheDir().getAbsolutePath() + "/leancloud/";
        AppConfiguration.configCacheSettings(cache + "files", cache + "data", cache + "file",
                cache + "query", cache + "command", cache + "stats", new InMemorySetting());
        AppConfiguration.config(true, () -> Schedulers.from(new Handler(Looper.getMainLooper())::post));
        AVObject.registerSubclass(FeedBack.class);
        AVObject.registerSubclass(Device.class);
        AVObject.registerSubclass(Pro.class);
        AVOSCloud.initialize(getString(R.string.leancloud_app_id), getString(R.string.leancloud_app_key),
                PreferenceStore.getString(SERVER_URL, getString(R.string.leancloud_server_url)));
    }
}
