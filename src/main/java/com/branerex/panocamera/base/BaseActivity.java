package com.branerex.panocamera.base;

import android.os.Bundle;
import android.view.OrientationEventListener;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /**
     * How the device is held: 0 upright, 90 turned right, -90 turned left. PanoramaRenderer turns
     * its captured bitmaps by it.
     */
    public static int screenOrientation = 0;

    public OrientationEventListener orientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Nearest quarter turn: 1 is 90 degrees, 3 is 270; upside down counts as upright.
                int quarter = (degrees + 45) / 90 % 4;
                int orientation = quarter == 1 ? 90 : quarter == 3 ? -90 : 0;
                if (orientation != screenOrientation) {
                    screenOrientation = orientation;
                    onScreenOrientationChanged(orientation);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        orientationListener.enable();
    }

    @Override
    protected void onPause() {
        orientationListener.disable();
        super.onPause();
    }

    /**
     * Called on the main thread when screenOrientation changes.
     */
    public void onScreenOrientationChanged(int orientation) {
    }
}
