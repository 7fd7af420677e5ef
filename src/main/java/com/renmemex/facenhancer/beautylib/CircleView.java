/*
 * Draws the largest circle that fits the view, centred, with the public paint whose colour callers
 * set; a 200 by 100 view gets a radius of 50 centred at (100, 50).
 */
package com.renmemex.facenhancer.beautylib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle as large as the view, in paint's colour.
 */
public class CircleView extends View {
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
