/*
 * Tests WhittenTeethActivity, which keeps a whitened copy of the photo that strokes reveal in
 * apply mode and cover again in erase mode, with a zoom mode that pans instead of drawing. setUp
 * fills a 200x160 bitmap with the single colour TOOTH, saves it to MediaStore and opens the
 * activity on that URI. Any rendered pixel that differs from TOOTH therefore shows where the mask
 * was uncovered. stroke maps image coordinates through the edit view's image matrix into touches,
 * and result samples renderEditedBitmap.
 */
package com.renmemex.facenhancer.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renmemex.facenhancer.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import utils.ImageSaver;

@RunWith(RobolectricTestRunner.class)
public class WhitenTest {
    private static final int TOOTH = 0xFFC8B478;
    private WhittenTeethActivity activity;
    /**
     * URI of the source image, compared with the result intent's data to tell a new save from a
     * plain return.
     */
    private Uri photo;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        Context context = RuntimeEnvironment.getApplication();
        Bitmap teeth = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        teeth.eraseColor(TOOTH);
        photo = new ImageSaver().saveToMediaStore(context, "FaceEnhancer", teeth, "teeth");
        Intent intent = new Intent(context, WhittenTeethActivity.class).putExtra("imagePath", photo.toString());
        activity = Robolectric.buildActivity(WhittenTeethActivity.class, intent).setup().get();
        AppHost.idle();
    }

    /**
     * Strokes across the edit view from image pixel (x1, y) to (x2, y).
     */
    private void stroke(float x1, float x2, float y) {
        View view = activity.editImageView;
        long now = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        // One touch every 5 image pixels, DOWN first and MOVE after; 60 to 140 gives 17 events.
        for (float x = x1; x <= x2; x += 5) {
            float[] at = {x, y};
            // Image pixels are converted to view coordinates so the touch lands on the intended
            // pixel whatever scale the view uses.
            activity.editImageView.getImageMatrix().mapPoints(at);
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
            action = MotionEvent.ACTION_MOVE;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x2, y, 0));
    }

    private int result(int x, int y) {
        return activity.renderEditedBitmap().getPixel(x, y);
    }

    @Test
    public void opensWithWhitenedCopyUnderMask() {
        int whiter = activity.whittenBitmap.getPixel(10, 10);
        // The whitened copy's red and blue channels must each exceed TOOTH's by more than 40;
        // green is not checked.
        assertTrue(((whiter >> 16) & 0xFF) > ((TOOTH >> 16) & 0xFF) + 40);
        assertTrue((whiter & 0xFF) > (TOOTH & 0xFF) + 40);
        // The view behind the mask shows whittenBitmap.
        assertSame(activity.whittenBitmap, ((BitmapDrawable) activity.originalImageView.getDrawable()).getBitmap());
        // Before any stroke, the rendered result is still the untouched original.
        assertEquals(TOOTH, result(100, 80));
    }

    @Test
    public void applyUncoversWhitenedAndEraseUncoversOriginal() {
        activity.applyButton.performClick();
        // The stroke runs along row 80, so (100,80) is under it and (100,10), 70 pixels above, is
        // not.
        stroke(60, 140, 80);
        int whitened = activity.whittenBitmap.getPixel(100, 80);
        assertEquals(whitened, result(100, 80));
        assertEquals(TOOTH, result(100, 10));

        activity.eraseButton.performClick();
        // Switching to erase on its own changes nothing already drawn.
        assertEquals(whitened, result(100, 80));
        stroke(60, 140, 80);
        // Erasing over the same stroke covers the whitened pixels again.
        assertEquals(TOOTH, result(100, 80));
    }

    @Test
    public void zoomPansWithoutDrawing() {
        activity.applyButton.performClick();
        activity.zoomButton.performClick();
        assertTrue(activity.zoomMode);
        // In zoom mode the same stroke must leave the mask untouched.
        stroke(60, 140, 80);
        assertEquals(TOOTH, result(100, 80));
    }

    @Test
    public void doneWithEditsSavesAndReturns500() throws Exception {
        activity.applyButton.performClick();
        stroke(60, 140, 80);
        activity.doneButton.performClick();
        // With edits, Done returns code 500 with a newly saved image URI whose stroked pixel is no
        // longer TOOTH.
        assertEquals(500, shadowOf(activity).getResultCode());
        Uri saved = shadowOf(activity).getResultIntent().getData();
        assertNotEquals(photo, saved);
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(saved)) {
            assertNotEquals(TOOTH, android.graphics.BitmapFactory.decodeStream(in).getPixel(100, 80));
        }
    }

    @Test
    public void doneWithoutEditsAndBackReturn0() {
        activity.doneButton.performClick();
        // Without edits, Done returns code 0 and hands back the original URI unchanged.
        assertEquals(0, shadowOf(activity).getResultCode());
        assertEquals(photo, shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void backReturns0() {
        activity.applyButton.performClick();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultCode());
    }

    @Test
    public void unreadableImageClosesWithToast() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhittenTeethActivity.class)
                .putExtra("imagePath", "content://media/external/images/media/9999");
        WhittenTeethActivity missing = Robolectric.buildActivity(WhittenTeethActivity.class, intent).setup().get();
        assertTrue(missing.isFinishing());
        assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
    }
}
