/*
 * Makes a view blink by fading its alpha from 1 to 0 and back, endlessly, until cancel clears the
 * animation.
 */
package app.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Blinks a view, as the recording indicator does, until cancelled.
 */
public class BlinkAnimation {

    public final View view;
    public final AlphaAnimation animation = new AlphaAnimation(1f, 0f);

    public BlinkAnimation(View view) {
        this.view = view;
        // With REVERSE, each 500 ms pass goes one way, so a full fade out and back in takes 1 s.
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
    }

    public void start() {
        view.startAnimation(animation);
    }

    public void cancel() {
        // Clears any animation on the view, not only this one.
        view.clearAnimation();
    }
}
