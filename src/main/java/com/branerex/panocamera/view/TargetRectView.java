/*
 * Draws one green outline box, 2 dp wide, over the preview in view pixels; setRect copies a
 * rectangle in and clear empties it, and each asks for a redraw.
 */
package com.branerex.panocamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.util.DisplayUtil;

/**
 * Marks what detection found on the preview: the box's outline, in view pixels.
 */
public class TargetRectView extends View {

    /**
     * Copied into rather than kept, so later changes to the caller's Rect don't move the box.
     */
    public final Rect rect = new Rect();
    public final Paint paint = new Paint();

    public TargetRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(DisplayUtil.dp2px(context, 2));
    }

    public void setRect(Rect rect) {
        this.rect.set(rect);
        invalidate();
    }

    public void clear() {
        rect.setEmpty();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!rect.isEmpty()) {
            canvas.drawRect(rect, paint);
        }
    }
}
