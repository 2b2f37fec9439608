package com.branerex.panocamera.view;

/**
 * The time-lapse setting: seconds between two recorded frames.
 */
public class TimeLapseView {

    public static float interval = 1;
}
