package com.google.mediapipe.tasks.vision.objectdetector;

import android.content.Context;
import android.graphics.RectF;

import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.Detection;
import com.google.mediapipe.tasks.vision.core.RunningMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MediaPipe Tasks' ObjectDetector (the library and its models are not served here).
 * Instead of a model it finds what stands out from the image's background: the background is the
 * most common brightness, a pixel stands out when its brightness is more than a quarter of the
 * range away from it, and each 4-connected group of such pixels is one object, boxed by its
 * bounds. Its score is the share of its box it fills times its mean contrast with the background,
 * lowered for specks under 1% of the image. Objects under the score threshold are dropped; the
 * rest come best first, at most maxResults of them (all when maxResults is not positive).
 */
public class ObjectDetector {

    public static final int STAND_OUT = 64;

    public final ObjectDetectorOptions options;

    public ObjectDetector(ObjectDetectorOptions options) {
        this.options = options;
    }

    public static ObjectDetector createFromOptions(Context context, ObjectDetectorOptions options) {
        return new ObjectDetector(options);
    }

    public ObjectDetectorResult detect(MPImage image) {
        int width = image.bitmap.getWidth();
        int height = image.bitmap.getHeight();
        int[] brightness = new int[width * height];
        image.bitmap.getPixels(brightness, 0, width, 0, 0, width, height);
        int[] counts = new int[256];
        for (int i = 0; i < brightness.length; i++) {
            int color = brightness[i];
            brightness[i] = (299 * (color >> 16 & 0xff) + 587 * (color >> 8 & 0xff) + 114 * (color & 0xff)) / 1000;
            counts[brightness[i]]++;
        }
        int background = 0;
        for (int level = 1; level < 256; level++) {
            if (counts[level] > counts[background]) {
                background = level;
            }
        }
        boolean[] seen = new boolean[brightness.length];
        int[] stack = new int[brightness.length];
        List<float[]> found = new ArrayList<>();
        for (int start = 0; start < brightness.length; start++) {
            if (seen[start] || Math.abs(brightness[start] - background) <= STAND_OUT) {
                continue;
            }
            int left = width, top = height, right = 0, bottom = 0, area = 0, size = 0;
            long contrast = 0;
            seen[start] = true;
            stack[size++] = start;
            while (size > 0) {
                int pixel = stack[--size];
                int x = pixel % width, y = pixel / width;
                area++;
                contrast += Math.abs(brightness[pixel] - background);
                left = Math.min(left, x);
                top = Math.min(top, y);
                right = Math.max(right, x);
                bottom = Math.max(bottom, y);
                int[] neighbours = {x > 0 ? pixel - 1 : -1, x < width - 1 ? pixel + 1 : -1,
                        y > 0 ? pixel - width : -1, y < height - 1 ? pixel + width : -1};
                for (int next : neighbours) {
                    if (next >= 0 && !seen[next] && Math.abs(brightness[next] - background) > STAND_OUT) {
                        seen[next] = true;
                        stack[size++] = next;
                    }
                }
            }
            float fill = (float) area / ((right - left + 1) * (bottom - top + 1));
            float score = fill * contrast / (255f * area) * Math.min(1f, 100f * area / brightness.length);
            if (score >= options.scoreThreshold) {
                found.add(new float[]{score, left, top, right + 1, bottom + 1});
            }
        }
        found.sort((a, b) -> Float.compare(b[0], a[0]));
        List<Detection> detections = new ArrayList<>();
        for (float[] object : found) {
            if (options.maxResults > 0 && detections.size() == options.maxResults) {
                break;
            }
            detections.add(new Detection(new RectF(object[1], object[2], object[3], object[4])));
        }
        return new ObjectDetectorResult(detections);
    }

    /**
     * Holds no model or native memory, so there is nothing to free.
     */
    public void close() {
    }

    public static class ObjectDetectorOptions {

        public final float scoreThreshold;
        public final int maxResults;
        public final RunningMode runningMode;

        public ObjectDetectorOptions(Builder builder) {
            scoreThreshold = builder.scoreThreshold;
            maxResults = builder.maxResults;
            runningMode = builder.runningMode;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public float scoreThreshold;
            public int maxResults = -1;
            public RunningMode runningMode = RunningMode.IMAGE;

            public Builder setScoreThreshold(Float scoreThreshold) {
                this.scoreThreshold = scoreThreshold;
                return this;
            }

            public Builder setMaxResults(Integer maxResults) {
                this.maxResults = maxResults;
                return this;
            }

            public Builder setRunningMode(RunningMode runningMode) {
                this.runningMode = runningMode;
                return this;
            }

            public ObjectDetectorOptions build() {
                return new ObjectDetectorOptions(this);
            }
        }
    }
}
