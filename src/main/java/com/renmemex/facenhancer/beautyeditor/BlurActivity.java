/*
 * A MakeupEditorActivity with a single swatch, whose apply blurs the face rectangle and keeps the
 * blur only where the face overlay is painted. prepare hands the view the two eyes' and the outer
 * lips' landmarks and a copy of the detected face bounds, then builds the overlay paths that
 * drawFaceMask fills. LipColorActivity's foundation mode runs the same preparation and reuses
 * drawFaceMask with its own colour.
 */
package com.renmemex.facenhancer.beautyeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.renmemex.facenhancer.beautylib.MakeUpView;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Skin smoothing: the face region, blurred, is blended back through the face overlay, whose
 * border is soft and which leaves out the corners, the eyes and the mouth. Finishes with the
 * hub's blurRequest, 400.
 */
public class BlurActivity extends MakeupEditorActivity {
    static {
        // OpenCV's native library must be loaded before any Mat or Imgproc call; this static block
        // runs when the class is first used.
        System.loadLibrary("opencv_java3");
    }

    /**
     * The one control: smooth the skin.
     */
    public static final int SMOOTH = 0xFF90A4AE;

    @Override
    public int resultCode() {
        return 400;
    }

    @Override
    public String title() {
        return "Smooth skin";
    }

    @Override
    public int[] choices() {
        return new int[]{SMOOTH};
    }

    @Override
    public void prepare(MakeUpView view) {
        // In the 68-point layout these ranges are the two eyes, and 48–59 below is the outer lip
        // line.
        view.eyePoints1 = landmarks(36, 41);
        view.eyePoints2 = landmarks(42, 47);
        view.facePoints2 = landmarks(48, 59);
        // A copy, so any change the view makes to its rect does not reach the shared
        // FaceTuneEditor.faceBounds.
        view.viewRect = new Rect(FaceTuneEditor.faceBounds);
        view.prepareOverlayPaths();
    }

    /**
     * Fills the overlay with color inside its soft-bordered rect, then clears its corners, the
     * eyes and the outer lips.
     */
    public static void drawFaceMask(MakeUpView view, int color) {
        // Clearing to fully transparent first means only this call's shapes remain, however often
        // the method runs.
        view.overlayBitmap.eraseColor(0);
        view.blurPaint.setColor(color);
        view.overlayCanvas.drawPath(view.borderPath, view.blurPaint);
        // CLEAR mode makes each of the following paths punch a fully transparent hole into the
        // filled area.
        view.overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        view.overlayPaint.setAntiAlias(true);
        view.overlayCanvas.drawPath(view.cornerPath1, view.overlayPaint);
        view.overlayCanvas.drawPath(view.cornerPath2, view.overlayPaint);
        view.overlayCanvas.drawPath(view.cornerPath3, view.overlayPaint);
        view.overlayCanvas.drawPath(view.cornerPath4, view.overlayPaint);
        view.overlayCanvas.drawPath(view.faceEdgePath1, view.overlayPaint);
        view.overlayCanvas.drawPath(view.secondShapePath, view.overlayPaint);
        view.overlayCanvas.drawPath(view.faceEdgePath2, view.overlayPaint);
    }

    /**
     * Starts again from the photo each time, so a second press gives the same result.
     */
    @Override
    public void apply(int choice) {
        MakeUpView view = makeUpView;
        view.copyBaseToEdit();
        // White only needs to be opaque here: the mask's alpha, not its colour, decides where the
        // blur is kept.
        drawFaceMask(view, 0xFFFFFFFF);
        Rect face = view.viewRect;
        // The region is cut from the untouched base photo, so repeated presses blur the original
        // rather than an earlier blur.
        Bitmap region = Bitmap.createBitmap(view.baseBitmap, face.left, face.top, face.width(), face.height());
        Mat mat = new Mat();
        Utils.bitmapToMat(region, mat);
        // Sigma scales with face width, so a 400-pixel face gives 10, while any face under 40
        // pixels gets the floor of 1. Size(0,0) lets OpenCV derive the kernel size from sigma.
        double sigma = Math.max(1, face.width() / 40.0);
        Imgproc.GaussianBlur(mat, mat, new Size(0, 0), sigma);
        Bitmap smoothed = Bitmap.createBitmap(face.width(), face.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, smoothed);
        mat.release();
        Paint keep = new Paint();
        // DST_IN keeps each blurred pixel only in proportion to the overlay's alpha there. Drawing
        // at 0,0 lines overlay pixel (x,y) up with region pixel (x,y).
        keep.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        new Canvas(smoothed).drawBitmap(view.overlayBitmap, 0, 0, keep);
        // The masked blur lands back at the face's position on the edit layer, over the fresh copy
        // of the photo.
        view.editCanvas.drawBitmap(smoothed, face.left, face.top, null);
    }
}
