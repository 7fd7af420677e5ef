/*
 * Shows the photo being retouched on the zoomable base view and turns a tap into an image-pixel
 * point for the tap listener, while IMAGE mode hands all touches to the base view. Stamps arrive
 * as lists through updateSpots, and onDraw maps each stamp from image to view pixels on every
 * frame, so stamps follow pan and zoom. commitDrawing bakes the stamps into editedBitmap and drops
 * the lists. showOriginal swaps the shown bitmap and hides the stamps until it is switched back.
 */
package com.renmemex.facenhancer.beautylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * The blemish editor's photo. In DRAW mode a tap reports its point in image pixels to the tap
 * listener; in IMAGE mode touches pan and zoom. The stamps given to updateSpots are drawn over
 * the photo, each centred on its point at its size, until commitDrawing paints them into it.
 */
public class ImageViewSpotSingleTap extends ImageViewTouch {

    public enum DrawMode {
        IMAGE, DRAW
    }

    public interface OnTapListener {
        void onSpotDrawn(float[] imagePoint, float oldScale);
    }

    /**
     * Starts in DRAW, so taps mark spots until the mode is set to IMAGE.
     */
    public DrawMode drawMode = DrawMode.DRAW;
    public int brushSize;
    public OnTapListener tapListener;
    public List<Point> spotPoints = new ArrayList<>();
    public List<Bitmap> spotBitmaps = new ArrayList<>();
    public List<Integer> spotSizes = new ArrayList<>();
    /**
     * The photo the stamps are drawn over; set by setImageBitmap and replaced by commitDrawing's
     * merged copy.
     */
    public Bitmap editedBitmap;
    /**
     * Records what showOriginal last applied, so onDraw can skip the stamps and a repeated call
     * can return early.
     */
    public boolean showingOriginal;
    /**
     * Where the current touch went down, in view pixels, so ACTION_UP can tell a tap from a drag.
     */
    private float downX;
    private float downY;

    public ImageViewSpotSingleTap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawMode getDrawMode() {
        return drawMode;
    }

    public void setDrawMode(DrawMode mode) {
        drawMode = mode;
    }

    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void setOnTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        editedBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawMode == DrawMode.IMAGE) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap is an up within the system touch slop of its down on both axes; anything
            // further counts as a drag and reports nothing.
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop && tapListener != null) {
                // Inverting the image matrix maps view pixels back to bitmap pixels: if that
                // matrix scales by 2 with no offset, a tap at (300, 200) reports (150, 100).
                Matrix inverse = new Matrix();
                getImageViewMatrix().invert(inverse);
                float[] point = {event.getX(), event.getY()};
                inverse.mapPoints(point);
                tapListener.onSpotDrawn(point, getScale());
            }
        }
        // DRAW mode consumes every event, so no pan or zoom happens in it.
        return true;
    }

    /**
     * Takes the stamps to draw: for each, its path, centre point, patch bitmap and size. The view
     * holds the lists it is given, so it draws what their owner later removes or clears.
     */
    public void updateSpots(boolean modified, ArrayList<Path> paths, ArrayList<Point> points, ArrayList<Bitmap> bitmaps, ArrayList<Integer> sizes) {
        spotPoints = points;
        spotBitmaps = bitmaps;
        spotSizes = sizes;
        invalidate();
    }

    /**
     * Paints the stamps into a copy of the photo, which becomes the photo shown whole, its zoom
     * reset to fit.
     */
    public void commitDrawing() {
        if (editedBitmap == null) {
            return;
        }
        // A mutable ARGB_8888 copy is needed for a Canvas to draw the stamps into it.
        Bitmap merged = editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // An identity matrix, because stamp points and sizes are already in bitmap pixels.
        drawSpots(new Canvas(merged), new Matrix());
        // New empty lists stop the view drawing stamps that are now inside the bitmap, and leave
        // the lists passed to updateSpots unchanged.
        spotPoints = new ArrayList<>();
        spotBitmaps = new ArrayList<>();
        spotSizes = new ArrayList<>();
        editedBitmap = merged;
        super.setImageBitmap(merged, null, ZOOM_INVALID, ZOOM_INVALID);
        resetMatrix();
    }

    /**
     * While show is true the untouched photo is shown without stamps; false shows the edits.
     */
    public void showOriginal(boolean show, Bitmap original) {
        // A call with the state already shown returns early, so the bitmap is not set again.
        if (show == showingOriginal) {
            return;
        }
        showingOriginal = show;
        // Passing the current display matrix keeps the user's pan and zoom across the swap.
        super.setImageBitmap(show ? original : editedBitmap, getDisplayMatrix(), ZOOM_INVALID, ZOOM_INVALID);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stamps are drawn through the current image matrix each frame, so they stay on their
        // spots while panning and zooming.
        if (!showingOriginal) {
            drawSpots(canvas, getImageViewMatrix());
        }
    }

    private void drawSpots(Canvas canvas, Matrix toView) {
        // Drawing stops at the shortest of the three lists, so lists of unequal length never index
        // past an end.
        int count = Math.min(spotPoints.size(), Math.min(spotBitmaps.size(), spotSizes.size()));
        for (int i = 0; i < count; i++) {
            Point p = spotPoints.get(i);
            // Each stamp is a square of its size centred on its point: size 40 at (100, 60) spans
            // x 80 to 120 and y 40 to 80 before mapping.
            float half = spotSizes.get(i) / 2f;
            RectF dst = new RectF(p.x - half, p.y - half, p.x + half, p.y + half);
            // mapRect turns the image-pixel square into view pixels, scaling it with the zoom.
            toView.mapRect(dst);
            // A null source rect stretches the whole patch to the square.
            canvas.drawBitmap(spotBitmaps.get(i), null, dst, null);
        }
    }
}
