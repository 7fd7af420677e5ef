/*
 * Turns landmark runs into Paths and into pixel rectangles clipped to a bitmap, takes the mean
 * colour inside such a rectangle, and fills a path into a bitmap cut to one. Bounds from
 * findBounds, boundsOf or computeRegionBounds suit getPixels and the sizing of the dst bitmap that
 * fillRegion draws into, which must match the rect passed with it.
 */
package helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/**
 * Paths, bounds and colours that MakeUpView builds from face landmarks.
 */
public class FaceUtils {

    /**
     * A path through the landmarks in order; filling it joins the last to the first.
     */
    public static Path toPath(List<FaceLandmark> points) {
        Path path = new Path();
        // An empty list gives an empty path.
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                path.moveTo(points.get(i).getPoint().x, points.get(i).getPoint().y);
            } else {
                path.lineTo(points.get(i).getPoint().x, points.get(i).getPoint().y);
            }
        }
        return path;
    }

    public static Path toClosedPath(List<FaceLandmark> points) {
        Path path = toPath(points);
        path.close();
        return path;
    }

    /**
     * The path's bounds grown by pad on each side and kept inside the bitmap, so bitmaps and
     * getPixels calls can be made from them.
     */
    public static Rect findBounds(Path path, Bitmap bitmap, int pad) {
        RectF exact = new RectF();
        path.computeBounds(exact, true);
        Rect bounds = new Rect();
        // roundOut takes every whole pixel the path touches: bounds 10.2 to 50.7 become 10 to 51,
        // then pad 5 makes 5 to 56.
        exact.roundOut(bounds);
        bounds.inset(-pad, -pad);
        // A rectangle wholly outside the bitmap is emptied, width and height 0, since a failed
        // intersect leaves it unchanged.
        if (!bounds.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            bounds.setEmpty();
        }
        return bounds;
    }

    public static Rect boundsOf(Path path, Bitmap bitmap) {
        return findBounds(path, bitmap, 0);
    }

    /**
     * The mean colour of the bitmap's pixels inside rect, opaque.
     */
    public static int averageColor(Bitmap bitmap, Rect rect) {
        int width = rect.width();
        int height = rect.height();
        if (width <= 0 || height <= 0) {
            // An empty rect gives opaque black instead of dividing by zero.
            return 0xFF000000;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, rect.left, rect.top, width, height);
        long red = 0, green = 0, blue = 0;
        for (int pixel : pixels) {
            // Alpha is ignored; each channel is summed in a long, so large areas cannot overflow.
            red += (pixel >> 16) & 0xFF;
            green += (pixel >> 8) & 0xFF;
            blue += pixel & 0xFF;
        }
        int n = pixels.length;
        // Integer division truncates: channels 16 and 17 average to 16.
        return 0xFF000000 | (int) (red / n) << 16 | (int) (green / n) << 8 | (int) (blue / n);
    }

    /**
     * Fills path, given in the coordinates of src, into dst, the bitmap of rect's part of src.
     */
    public static void fillRegion(Canvas canvas, Path path, Rect rect, Bitmap src, Bitmap dst, Paint paint) {
        canvas.setBitmap(dst);
        canvas.save();
        // Shifting by the rect's corner puts the src point (rect.left, rect.top) at dst's origin.
        canvas.translate(-rect.left, -rect.top);
        canvas.drawPath(path, paint);
        canvas.restore();
        // Detaching dst leaves the reused canvas holding no bitmap.
        canvas.setBitmap(null);
    }

    /**
     * The bounds of an eye together with the brow points above it (those within half an eye's
     * width of it), kept inside the bitmap.
     */
    public static Rect computeRegionBounds(List<FaceLandmark> eyePoints, List<FaceLandmark> browPoints, Bitmap bitmap) {
        if (eyePoints == null || eyePoints.isEmpty()) {
            return new Rect();
        }
        RectF eye = new RectF();
        toPath(eyePoints).computeBounds(eye, true);
        RectF region = new RectF(eye);
        // Brow points count when their x lies within half the eye's width of it on either side:
        // for an eye from 100 to 140, x from 80 to 160 is taken.
        float reach = eye.width() / 2;
        if (browPoints != null) {
            for (FaceLandmark brow : browPoints) {
                float x = brow.getPoint().x;
                if (x >= eye.left - reach && x <= eye.right + reach) {
                    region.union(x, brow.getPoint().y);
                }
            }
        }
        Rect bounds = new Rect();
        region.roundOut(bounds);
        if (!bounds.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            bounds.setEmpty();
        }
        return bounds;
    }
}
