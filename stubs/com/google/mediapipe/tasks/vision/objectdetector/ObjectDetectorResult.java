package com.google.mediapipe.tasks.vision.objectdetector;

import com.google.mediapipe.tasks.components.containers.Detection;

import java.util.List;

/**
 * Stand-in for MediaPipe Tasks' ObjectDetectorResult (the library is not served here): the
 * objects one detect call found, best first.
 */
public class ObjectDetectorResult {

    public final List<Detection> detections;

    public ObjectDetectorResult(List<Detection> detections) {
        this.detections = detections;
    }

    public List<Detection> detections() {
        return detections;
    }
}
