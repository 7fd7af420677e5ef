/*
 * Tests ShapesActivity, which opens a photo passed as a MediaStore URI in the "imagePath" extra.
 * It has a shapes tab that places frame shapes and a tint over a draggable SandboxView, and an
 * edit tab of lookup-table filters. setUp saves a generated test image through ImageSaver and
 * launches the screen on its URI. Helpers tap children of galleryLayout and lookupLayout the way a
 * user would. Filter results are checked against a GPUImageLookupFilter applied directly to
 * originalBitmap, and the share flow is followed into the Photoshare screen.
 */
package com.renmemex.facenhancer.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.photo.sharekit.Photoshare;
import com.renmemex.facenhancer.AppHost;
import com.renmemex.facenhancer.R;
import com.renmemex.facenhancer.beautylib.SandboxView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import utils.ImageSaver;

@RunWith(RobolectricTestRunner.class)
public class ShapesTest {
    private Context context;
    /**
     * Screen opened in setUp on a 200x160 test image; reopenedScreenAppliesFilterChosenBefore
     * opens a second one alongside it.
     */
    private ShapesActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        context = RuntimeEnvironment.getApplication();
        activity = open(AppHost.testImage(200, 160));
    }

    private ShapesActivity open(Bitmap photo) {
        // The photo goes through MediaStore because the activity loads its image from the URI in
        // the extra, not from a Bitmap.
        Uri uri = new ImageSaver().saveToMediaStore(context, "FaceEnhancer", photo, "shape");
        Intent intent = new Intent(context, ShapesActivity.class).putExtra("imagePath", uri.toString());
        ShapesActivity opened = Robolectric.buildActivity(ShapesActivity.class, intent).setup().get();
        AppHost.idle();
        return opened;
    }

    /**
     * Middle pixel of a drawable; the cast throws ClassCastException if the drawable is not a
     * BitmapDrawable.
     */
    private static int centre(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private int shapeCentre(int index) {
        // Decodes the shape resource itself, so the test has a colour the frame background must
        // match once that shape is chosen.
        Bitmap shape = BitmapFactory.decodeResource(context.getResources(), activity.shapeResources[index]);
        return shape.getPixel(shape.getWidth() / 2, shape.getHeight() / 2);
    }

    /**
     * Each gallery entry is a ViewGroup whose first child is the clickable view.
     */
    private void tapShape(int index) {
        ((ViewGroup) activity.galleryLayout.getChildAt(index)).getChildAt(0).performClick();
    }

    private void tapFilter(ShapesActivity screen, int index) {
        ((ViewGroup) screen.lookupLayout.getChildAt(index)).getChildAt(0).performClick();
    }

    @Test
    public void shapesTabSetsFrameShape() {
        // Before any tab is chosen, the frame already holds the SandboxView that shows the photo.
        assertTrue(activity.imageFrame.getChildAt(0) instanceof SandboxView);
        activity.findViewById(R.id.shapesEdit).performClick();
        assertEquals(View.VISIBLE, activity.galleryLayout.getVisibility());
        assertEquals(20, activity.galleryLayout.getChildCount());
        Drawable first = activity.backgroundFrame.getBackground();
        tapShape(0);
        // Tapping shape 0 keeps the very same Drawable object as the background.
        assertSame(first, activity.backgroundFrame.getBackground());
        tapShape(5);
        // Shape 5 replaces the background with a bitmap whose centre matches the shape resource's
        // centre.
        assertEquals(shapeCentre(5), centre(activity.backgroundFrame.getBackground()));
    }

    private View swatch(Dialog dialog, int color) {
        ArrayList<View> found = new ArrayList<>();
        // Swatches are found by content description written as "#" plus eight uppercase hex
        // digits, so 0xFF0000FF is looked up as "#FF0000FF"; get(0) throws if no swatch has that
        // text.
        dialog.getWindow().getDecorView().findViewsWithText(found, String.format("#%08X", color), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    public void colourTintsShapeAndLaterShapesCancelKeeps() {
        activity.findViewById(R.id.shapesEdit).performClick();
        activity.findViewById(R.id.factune_shapes_color).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Cancelling the picker must not leave lookupMode switched on.
        picker.cancel();
        assertFalse(activity.lookupMode);

        activity.findViewById(R.id.factune_shapes_color).performClick();
        swatch(ShadowDialog.getLatestDialog(), 0xFF0000FF).performClick();
        assertEquals(0xFF0000FF, centre(activity.backgroundFrame.getBackground()));
        tapShape(4);
        // The chosen tint is kept when a later shape is picked.
        assertEquals(0xFF0000FF, centre(activity.backgroundFrame.getBackground()));
        // Shape 4's own centre differs from the tint, so the previous check can only pass if the
        // tint was reapplied.
        assertNotEquals(shapeCentre(4), 0xFF0000FF);
    }

    private Bitmap expectedLookup(ShapesActivity screen, int index, Bitmap source) {
        // The expected image is built independently from the same lookup resource the screen uses.
        GPUImageLookupFilter filter = new GPUImageLookupFilter();
        filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), screen.lookupResources[index]));
        return filter.apply(source);
    }

    @Test
    public void editTabFiltersReplaceEachOther() {
        activity.findViewById(R.id.facetune_edit).performClick();
        assertEquals(13, activity.lookupLayout.getChildCount());
        tapFilter(activity, 2);
        // Each filter is applied to originalBitmap, not to the previous result, so filter 7
        // replaces filter 2 instead of stacking on it.
        assertTrue(expectedLookup(activity, 2, activity.originalBitmap).sameAs(activity.currentBitmap));
        // The preview shows the currentBitmap object itself.
        assertSame(activity.currentBitmap, ((BitmapDrawable) activity.previewView.getDrawable()).getBitmap());
        tapFilter(activity, 7);
        assertTrue(expectedLookup(activity, 7, activity.originalBitmap).sameAs(activity.currentBitmap));

        activity.findViewById(R.id.shapesEdit).performClick();
        tapFilter(activity, 4);
        // In shapes mode, a filter updates the bitmap held by the SandboxView.
        assertSame(activity.currentBitmap, ((SandboxView) activity.imageFrame.getChildAt(0)).bitmap);
    }

    @Test
    public void reopenedScreenAppliesFilterChosenBefore() {
        tapFilter(activity, 2);
        // A second screen on a smaller image; the filter result must be computed from this
        // screen's own originalBitmap.
        ShapesActivity again = open(AppHost.testImage(120, 90));
        tapFilter(again, 2);
        assertTrue(expectedLookup(again, 2, again.originalBitmap).sameAs(again.currentBitmap));
    }

    private Intent awaitShareScreen() {
        // One-element array because the lambda cannot assign a local variable.
        Intent[] share = new Intent[1];
        AppHost.waitFor(() -> (share[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Photoshare.class.getName(), share[0].getComponent().getClassName());
        return share[0];
    }

    @Test
    public void shareSavesShownImageAndSendsIt() throws Exception {
        tapFilter(activity, 1);
        activity.findViewById(R.id.facetune_share).performClick();
        // Tapped twice; the null check below shows that only one share screen is started.
        activity.findViewById(R.id.facetune_share).performClick();
        Intent share = awaitShareScreen();
        assertNull(shadowOf(activity).getNextStartedActivity());
        try (java.io.InputStream in = context.getContentResolver().openInputStream(share.getData())) {
            // The saved image decodes to pixels equal to what the screen shows.
            assertTrue(BitmapFactory.decodeStream(in).sameAs(activity.currentBitmap));
        }

        Photoshare screen = Robolectric.buildActivity(Photoshare.class, share).setup().get();
        screen.share();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // share() starts a chooser that wraps an ACTION_SEND intent streaming the same saved URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(share.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareInShapeModeSavesComposedFrame() throws Exception {
        activity.findViewById(R.id.shapesEdit).performClick();
        // Idled so the shape view is ready before share renders it.
        AppHost.idle();
        activity.findViewById(R.id.facetune_share).performClick();
        Intent share = awaitShareScreen();
        try (java.io.InputStream in = context.getContentResolver().openInputStream(share.getData())) {
            // The saved width equals shapeScreen's width, so in this mode the whole composed frame
            // is saved.
            assertEquals(activity.shapeScreen.getWidth(), BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void sandboxDragMovesPhoto() {
        SandboxView sandbox = (SandboxView) activity.imageFrame.getChildAt(0);
        float[] before = new float[9];
        sandbox.matrix.getValues(before);
        // Both events share one down time, so the move continues the same gesture.
        long now = SystemClock.uptimeMillis();
        sandbox.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        sandbox.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 80, 70, 0));
        float[] after = new float[9];
        sandbox.matrix.getValues(after);
        // Matrix values 2 and 5 are the x and y translation; moving from (50,50) to (80,70) must
        // shift the photo by exactly 30 and 20.
        assertEquals(before[2] + 30, after[2], 0.01);
        assertEquals(before[5] + 20, after[5], 0.01);
    }
}
