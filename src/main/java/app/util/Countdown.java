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

    public Countdown(TextView textView, int seconds) {
        this.textView = textView;
        this.seconds = seconds;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    public void cancel() {
        running = false;
    }
}
