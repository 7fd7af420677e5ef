/*
 * Shows one bitmap through a single matrix that onSizeChanged sets once for the first real size,
 * that one-finger drags translate and that pinches scale about the pinch focus. onDraw only draws
 * through that matrix, so each gesture edits the matrix and invalidates. The scale detector sees
 * every event before the drag logic, which stands down while a pinch is in progress.
 */
package com.renmemex.facenhancer.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The photo inside the shape frame: it starts centred at most INITIAL_FIT of the view's size, a
 * drag moves it and a pinch scales it.
 */
public class SandboxView extends View {
    public static final float INITIAL_FIT = 0.7f;
    public final Bitmap bitmap;
    /**
     * Maps bitmap pixels to view pixels; it is public and holds the whole placement.
     */
    public final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    /**
     * Set after the first placement, so later size changes keep the user's moves.
     */
    private boolean placed;

    public SandboxView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && w > 0 && h > 0) {
            placed = true;
            // Fits the bitmap in INITIAL_FIT of each side: a 2000 by 1000 bitmap in a 1000 by 800
            // view takes min(0.35, 0.56) = 0.35, becomes 700 by 350 and is offset to (150, 225).
            float scale = Math.min(w * INITIAL_FIT / bitmap.getWidth(), h * INITIAL_FIT / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with two fingers or during a pinch only update the last point, so a pinch
                // is not also read as a pan.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                }
                // The last point is updated on every move, panned or not, so the next delta starts
                // from here.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
