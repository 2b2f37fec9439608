/*
 * Counts down whole seconds in a text view and then tells a listener. start shows the full count
 * and posts the tick runnable on the view a second later. Each tick lowers remaining and either
 * shows it and reposts itself, or clears the text, drops running and calls onFinish. cancel
 * removes a pending tick, which is why start calls it first: a second start never leaves two tick
 * chains running.
 */
package app.util;

import android.widget.TextView;

/**
 * A countdown shown in a text view before a photo; its listener hears when it ends.
 */
public class Countdown {

    public interface Listener {
        void onFinish(Countdown countdown);
    }

    public final TextView textView;
    public final int seconds;
    public Listener listener;
    public boolean running;
    public int remaining;
    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            // With seconds 3 the view shows 3, 2, 1, and the third tick reaches 0 and finishes,
            // about three seconds after start.
            if (remaining > 0) {
                textView.setText(String.valueOf(remaining));
                textView.postDelayed(this, 1000);
            } else {
                running = false;
                textView.setText("");
                if (listener != null) {
                    listener.onFinish(Countdown.this);
                }
            }
        }
    };

    public Countdown(TextView textView, int seconds) {
        this.textView = textView;
        this.seconds = seconds;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shows the seconds left, from seconds down to 1, then tells the listener.
     */
    public void start() {
        cancel();
        running = true;
        remaining = seconds;
        textView.setText(String.valueOf(remaining));
        textView.postDelayed(tick, 1000);
    }

    public boolean isRunning() {
        return running;
    }

    public void cancel() {
        running = false;
        textView.removeCallbacks(tick);
        textView.setText("");
    }
}
