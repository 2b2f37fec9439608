package com.branerex.panocamera.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background watch service; while it runs the camera keeps a fixed far focus.
 */
public class SmartViewService extends Service {

    public static boolean running;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
