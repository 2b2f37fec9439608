/*
 * Feeds every touch to a pinch detector and a gesture detector and turns their callbacks into
 * Listener calls, while showZoom and showLensDistance print a value that the hide runnable clears
 * SHOW_TIME ms later. Both detectors see each event, so a one-finger drag is ignored while a pinch
 * runs.
 */
package com.branerex.panocamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.TextView;

import com.branerex.panocamera.R;

/**
 * The layer over the preview that takes the camera gestures and shows zoom and lens distance.
 * A pinch reports its scale factor, a tap its point as fractions of the view, and a one-finger
 * drag how far it moved as a fraction of the view's height (upwards positive).
 */
public class TouchView extends TextView {

    public interface Listener {
        void onZoom(float scaleFactor);

        void onFocus(float x, float y);

        void onLensDistance(float dragFraction);
    }

    /**
     * How long a value stays on screen, in ms.
     */
    public static final int SHOW_TIME = 1500;

    public Listener listener;
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;
    /**
     * Posted by show and removed before each new post, so only the latest value's timer clears the
     * text.
     */
    public final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setText("");
        }
    };

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (listener != null) {
                    // The ratio of the fingers' spread now to their spread at the previous event,
                    // e.g. 200 px growing to 220 px gives 1.1; it is not a running total.
                    listener.onZoom(detector.getScaleFactor());
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                if (listener != null) {
                    // A tap at (540, 960) on a 1080 by 1920 view gives (0.5, 0.5).
                    listener.onFocus(event.getX() / getWidth(), event.getY() / getHeight());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent event, float distanceX, float distanceY) {
                if (listener == null || event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
                    return false;
                }
                // distanceY is the movement since the previous scroll event, positive when the
                // finger goes up; 30 px up on a 1500 px tall view gives 0.02.
                listener.onLensDistance(distanceY / getHeight());
                return true;
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Claims every event, so the detectors see each gesture from its down event on.
        return true;
    }

    public void showZoom(boolean isRelative, float zoom, float maxZoom) {
        show(getContext().getString(R.string.touch_zoom, zoom, maxZoom));
    }

    public void showLensDistance(boolean isRelative, float distance, Float minDistance) {
        show(getContext().getString(R.string.touch_lens_distance, distance, minDistance));
    }

    public void show(String text) {
        setText(text);
        removeCallbacks(hide);
        postDelayed(hide, SHOW_TIME);
    }
}
