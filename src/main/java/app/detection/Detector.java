package app.detection;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.mediapipe.tasks.components.containers.Detection;
import com.google.mediapipe.tasks.vision.core.RunningMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds objects in preview frames for the camera screen, which shoots when one shows.
 */
public class Detector {

    public interface DetectorListener {
        void onResults(List<Detection> detections);
    }

    public final float threshold;
    public final int maxResults;
    public final int delegate;
    public final RunningMode runningMode;
    public final Context context;
    public final DetectorListener listener;

    public Detector(float threshold, int maxResults, int delegate, RunningMode runningMode, Context context,
                    DetectorListener listener) {
        this.threshold = threshold;
        this.maxResults = maxResults;
        this.delegate = delegate;
        this.runningMode = runningMode;
        this.context = context;
        this.listener = listener;
    }

    /**
     * The objects found in the bitmap, at most maxResults; none until detection is written.
     */
    public List<Detection> detect(Bitmap bitmap) {
        return new ArrayList<>();
    }

    public void close() {
    }
}
