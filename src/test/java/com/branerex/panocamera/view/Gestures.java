package com.branerex.panocamera.view;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * A finger's touch events, as the screen sends them, for the tests and the start. Points are
 * fractions of the view.
 */
public class Gestures {

    /**
     * Two fingers across the middle; the scale gesture begins at the first move (as a pinch
     * passes the slop) and then sees factor (0.5 or more).
     */
    public static void pinch(View view, float factor) {
        float span = 400 * view.getResources().getDisplayMetrics().density;
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        send(view, MotionEvent.ACTION_DOWN, 0.5f, 0.5f, 0);
        send(view, MotionEvent.ACTION_POINTER_DOWN | second, 0.5f, 0.5f, span / 2);
        send(view, MotionEvent.ACTION_MOVE, 0.5f, 0.5f, span);
        send(view, MotionEvent.ACTION_MOVE, 0.5f, 0.5f, span * factor);
        send(view, MotionEvent.ACTION_POINTER_UP | second, 0.5f, 0.5f, span * factor);
        send(view, MotionEvent.ACTION_UP, 0.5f, 0.5f, 0);
    }

    public static void tap(View view, float x, float y) {
        send(view, MotionEvent.ACTION_DOWN, x, y, 0);
        send(view, MotionEvent.ACTION_UP, x, y, 0);
    }

    /**
     * One finger from the middle, moved by dy of the view's height (negative is up).
     */
    public static void drag(View view, float dy) {
        send(view, MotionEvent.ACTION_DOWN, 0.5f, 0.5f, 0);
        send(view, MotionEvent.ACTION_MOVE, 0.5f, 0.5f + dy, 0);
        send(view, MotionEvent.ACTION_UP, 0.5f, 0.5f + dy, 0);
    }

    /**
     * One finger at (x, y), or with a span two fingers that far apart side by side around it.
     */
    static void send(View view, int action, float x, float y, float span) {
        int fingers = span > 0 ? 2 : 1;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x * view.getWidth() + (i - 0.5f) * span * (fingers - 1);
            coords[i].y = y * view.getHeight();
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
