package com.branerex.panocamera.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Marks what detection found on the preview.
 */
public class TargetRectView extends View {

    public final Rect rect = new Rect();

    public TargetRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRect(Rect rect) {
        this.rect.set(rect);
        invalidate();
    }

    public void clear() {
        rect.setEmpty();
        invalidate();
    }
}
