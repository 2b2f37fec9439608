/*
 * An AppCompatImageView with only the constructor that layout inflation uses; it adds no
 * behaviour.
 */
package com.branerex.panocamera.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image used as a button.
 */
public class StateImageView extends AppCompatImageView {

    public StateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
