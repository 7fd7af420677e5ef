/*
 * Tests the blemish editor on a 200 by 160 ramp image with a dark 4 by 4 square centred at (100,
 * 80), saved to MediaStore and passed in by URI. The helpers turn image coordinates into view
 * coordinates through the spot view's image matrix, so taps land on the intended pixel at any fit
 * or zoom. Drawn pixels are read back by rendering the view into a bitmap. The tests inspect
 * strokeBitmaps and strokePoints, which hold one stamp and its image point per accepted tap and
 * must keep equal lengths for undo to stay aligned.
 */
package com.renmemex.facenhancer.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renmemex.facenhancer.AppHost;
import com.renmemex.facenhancer.R;
import com.renmemex.facenhancer.beautylib.ImageViewSpotSingleTap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import utils.ImageSaver;

@RunWith(RobolectricTestRunner.class)
public class BlemishTest {
    private BlemishActivity activity;
    private ImageViewSpotSingleTap spot;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        Context context = RuntimeEnvironment.getApplication();
        Bitmap photo = AppHost.testImage(200, 160);
        // A default Paint fills in opaque black, so pixels from 98 to 102 by 78 to 82 have blue 0
        // against the ramp's blue of 90. The tests compare that blue byte.
        new Canvas(photo).drawRect(98, 78, 102, 82, new android.graphics.Paint());
        Uri uri = new ImageSaver().saveToMediaStore(context, "FaceEnhancer", photo, "blemish");
        Intent intent = new Intent(context, BlemishActivity.class).putExtra("imagePath", uri.toString());
        activity = Robolectric.buildActivity(BlemishActivity.class, intent).setup().get();
        // Runs the posts from setup so the view has its image and matrix before any test taps.
        AppHost.idle();
        spot = activity.spotView;
    }

    /**
     * Taps the spot view where image pixel (x, y) is shown.
     */
    private void tapImage(float x, float y) {
        float[] at = {x, y};
        // Maps from image space to view space, the reverse of what the view's tap handling does.
        spot.getImageViewMatrix().mapPoints(at);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart read as a tap, not a drag.
        spot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        spot.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
    }

    /**
     * Spreads two fingers apart around view point (x, y), zooming in.
     */
    private void pinchOut(float x, float y) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second finger needs its own pointer id; the first keeps the default 0.
        fingers[1].id = 1;
        long now = SystemClock.uptimeMillis();
        spot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - 100, y, 0));
        for (int step = 0; step <= 10; step++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // Each step moves both fingers 10 px further out. They start 200 px apart and end 400
            // px apart at step 10, centred on (x, y).
            at[0].x = x - 100 - 10 * step;
            at[1].x = x + 100 + 10 * step;
            at[0].y = at[1].y = y;
            // Step 0 is the second finger going down, with its pointer index 1 encoded into the
            // action; later steps are moves that carry both pointers.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            spot.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        spot.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, x + 200, y, 0));
        // Gives any settle or animation posts one second of virtual time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int shownPixel(float x, float y) {
        // The whole view is drawn, so the pixel includes the image and any stamps over it.
        Bitmap shown = Bitmap.createBitmap(spot.getWidth(), spot.getHeight(), Bitmap.Config.ARGB_8888);
        spot.draw(new Canvas(shown));
        float[] at = {x, y};
        spot.getImageViewMatrix().mapPoints(at);
        // The cast truncates, picking the view pixel that contains the mapped point.
        return shown.getPixel((int) at[0], (int) at[1]);
    }

    @Test
    public void manualTapStampsBlurredPatchAtChosenSize() {
        // Manual mode is chosen first so that taps stamp.
        activity.findViewById(R.id.txtManual).performClick();
        int before = shownPixel(100, 80);
        tapImage(100, 80);
        assertEquals(1, activity.strokeBitmaps.size());
        // 20 is the width with no size button pressed.
        assertEquals(20, activity.strokeBitmaps.get(0).getWidth());
        // The stored point is in image coordinates; the 1 px tolerance covers rounding through the
        // matrix.
        assertEquals(100, activity.strokePoints.get(0).x, 1);
        // The dark blemish under the tap is covered by the lighter, blurred patch.
        assertTrue((shownPixel(100, 80) & 0xFF) > (before & 0xFF) + 20);
        // The patch is cropped to a circle: its corners are clear.
        assertEquals(0, activity.strokeBitmaps.get(0).getPixel(0, 0) >>> 24);

        // Buttons and their stamp widths, in the same order: 10, 15, 20 and 25 px.
        int[] sizes = {R.id.sizeLayou1, R.id.sizeLayou2, R.id.sizeLayou3, R.id.sizeLayou4};
        int[] expected = {10, 15, 20, 25};
        for (int i = 0; i < 4; i++) {
            activity.findViewById(sizes[i]).performClick();
            // Each tap adds one stamp, so the newest entry shows the size just chosen.
            tapImage(50, 50);
            assertEquals(expected[i], activity.strokeBitmaps.get(activity.strokeBitmaps.size() - 1).getWidth());
        }
    }

    @Test
    public void tapOutsideImageAddsNothingAndUndoStaysAligned() {
        activity.findViewById(R.id.txtManual).performClick();
        // Undo with nothing stamped must leave both lists empty instead of failing.
        activity.findViewById(R.id.undoLayout).performClick();
        assertEquals(0, activity.strokePoints.size());
        tapImage(30, 30);
        // Sends the draw callback a point outside the 200 by 160 image; it is expected to add
        // nothing, so the two lists still match in length.
        activity.onSpotDrawn(new float[]{-10, 500}, 1f);
        tapImage(150, 120);
        assertEquals(2, activity.strokePoints.size());
        assertEquals(2, activity.strokeBitmaps.size());
        activity.findViewById(R.id.undoLayout).performClick();
        assertEquals(1, activity.strokeBitmaps.size());
        // Undo drops the newest stamp, leaving the first tap at x 30.
        assertEquals(30, activity.strokePoints.get(0).x, 1);
    }

    @Test
    public void zoomToggleSwitchesModeAndSizes() {
        activity.findViewById(R.id.txtManual).performClick();
        activity.findViewById(R.id.zoomView).performClick();
        // IMAGE mode is expected to take taps for panning and zooming, not stamping, and to hide
        // the size choices.
        assertEquals(ImageViewSpotSingleTap.DrawMode.IMAGE, spot.getDrawMode());
        assertEquals(View.INVISIBLE, activity.sizeLayout.getVisibility());
        tapImage(100, 80);
        assertEquals(0, activity.strokeBitmaps.size());
        activity.findViewById(R.id.zoomView).performClick();
        assertEquals(ImageViewSpotSingleTap.DrawMode.DRAW, spot.getDrawMode());
        assertEquals(View.VISIBLE, activity.sizeLayout.getVisibility());
    }

    @Test
    public void zoomToggleBeforeManualStampsAtDefaultSize() {
        // Two toggles without picking manual still end in DRAW mode with the default size of 20.
        activity.findViewById(R.id.zoomView).performClick();
        activity.findViewById(R.id.zoomView).performClick();
        tapImage(100, 80);
        assertEquals(1, activity.strokeBitmaps.size());
        assertEquals(20, activity.strokeBitmaps.get(0).getWidth());
    }

    @Test
    public void holdingBeforeAfterShowsOriginal() {
        activity.findViewById(R.id.txtManual).performClick();
        tapImage(100, 80);
        int edited = shownPixel(100, 80);
        View compare = activity.findViewById(R.id.beforeAfterLayout);
        long now = SystemClock.uptimeMillis();
        // While the compare view is held, the original pixel must show exactly; releasing restores
        // the edit.
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(activity.sourceBitmap.getPixel(100, 80), shownPixel(100, 80));
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(edited, shownPixel(100, 80));
    }

    @Test
    public void autoDenoisesOnceAndClearsStamps() {
        activity.findViewById(R.id.txtManual).performClick();
        tapImage(100, 80);
        activity.findViewById(R.id.txtAuto).performClick();
        // Denoising finishes asynchronously, and the denoised flag marks when it is done.
        AppHost.waitFor(() -> activity.denoised);
        assertEquals(0, activity.strokeBitmaps.size());
        Bitmap first = activity.displayBitmap;
        assertNotEquals(activity.sourceBitmap.getPixel(100, 80), first.getPixel(100, 80));
        // The old stamp is gone: the denoised photo shows through.
        assertEquals(first.getPixel(100, 80), shownPixel(100, 80));
        // Moves the virtual clock forward 1.1 s before the second press. That press is expected to
        // show a message dialog, and keeping the same displayBitmap object proves no second
        // denoise ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        activity.findViewById(R.id.txtAuto).performClick();
        AppHost.waitFor(() -> !AppHost.dialogWith(android.R.id.message).isShowing());
        assertSame(first, activity.displayBitmap);
    }

    @Test
    public void doneAfterZoomSavesWholeStampedPhotoWith300() throws Exception {
        activity.findViewById(R.id.txtManual).performClick();
        activity.findViewById(R.id.zoomView).performClick();
        // Zooms around view point (50, 40); tapImage then still hits image pixel (100, 80) because
        // it maps through the current matrix.
        pinchOut(50, 40);
        assertTrue(spot.getScale() > 1.5f);
        activity.findViewById(R.id.zoomView).performClick();
        tapImage(100, 80);
        activity.findViewById(R.id.blemishDone).performClick();
        assertTrue(activity.isFinishing());
        // 300 is also the request code the hub uses to start this editor, as HubTest shows.
        assertEquals(300, shadowOf(activity).getResultCode());
        Uri saved = shadowOf(activity).getResultIntent().getData();
        assertNotNull(saved);
        Bitmap result;
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(saved)) {
            result = android.graphics.BitmapFactory.decodeStream(in);
        }
        // The saved image keeps the source's full size, not the zoomed view's visible part.
        assertEquals(200, result.getWidth());
        assertEquals(160, result.getHeight());
        // The stamp covers the dark blemish where it was tapped; the rest is the photo.
        assertTrue((result.getPixel(100, 80) & 0xFF) > (activity.sourceBitmap.getPixel(100, 80) & 0xFF) + 20);
        // Samples every 40 px across and 20 px down. A width-20 stamp at (100, 80) spans x 90 to
        // 110, and no sample lands inside it (80 and 120 are outside), so every sample must equal
        // the source exactly.
        for (int y = 0; y < 160; y += 20) {
            for (int x = 0; x < 200; x += 40) {
                assertEquals(activity.sourceBitmap.getPixel(x, y), result.getPixel(x, y));
            }
        }
    }
}
