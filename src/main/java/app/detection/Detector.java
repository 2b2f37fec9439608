package app.detection;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.mediapipe.framework.image.BitmapImageBuilder;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.Detection;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import com.google.mediapipe.tasks.vision.objectdetector.ObjectDetector;

import java.util.List;

/**
 * Finds objects in preview frames for the camera screen, which shoots when one shows: MediaPipe's
 * object detector, set up with the score threshold, result count and running mode given. In
 * IMAGE mode detect answers at once, so the listener is not called.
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
    public final ObjectDetector objectDetector;

    public Detector(float threshold, int maxResults, int delegate, RunningMode runningMode, Context context,
                    DetectorListener listener) {
        this.threshold = threshold;
        this.maxResults = maxResults;
        this.delegate = delegate;
        this.runningMode = runningMode;
        this.context = context;
        this.listener = listener;
        ObjectDetector.ObjectDetectorOptions options = ObjectDetector.ObjectDetectorOptions.builder()
                .setScoreThreshold(threshold)
                .setMaxResults(maxResults)
                .setRunningMode(runningMode)
                .build();
        objectDetector = ObjectDetector.createFromOptions(context, options);
    }

    /**
     * The objects found in the bitmap, best first, at most maxResults; boxes in its pixels.
     */
    public List<Detection> detect(Bitmap bitmap) {
        MPImage image = new BitmapImageBuilder(bitmap).build();
        return objectDetector.detect(image).detections();
    }

    public void close() {
        objectDetector.close();
    }
}
