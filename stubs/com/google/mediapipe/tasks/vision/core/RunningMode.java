package com.google.mediapipe.tasks.vision.core;

/**
 * Stand-in for MediaPipe Tasks' RunningMode (the library is not served here): how a vision task
 * is fed; IMAGE takes one still image per call.
 */
public enum RunningMode {
    IMAGE
}
