/*
 * Robolectric tests for the makeup editors the FaceTuneEditor hub opens: eye colour, the three
 * tools run by LipColorActivity (lips, blush, foundation), and blur. Each test opens a fresh hub.
 * open() taps a tool and builds the editor from the exact intent the hub started for result, so
 * the editor gets the hub's extras. The checks compare MakeUpView.editBitmap with baseBitmap at
 * points derived from FaceTuneEditor.detectedLandmarks: pixels must change where the makeup
 * belongs and stay identical elsewhere. assertDoneAndBack covers saving, the result code, the hub
 * taking the saved image, and cancelling with back.
 */
package com.renmemex.facenhancer.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.widget.LinearLayout;

import com.renmemex.facenhancer.AppHost;
import com.renmemex.facenhancer.R;
import com.renmemex.facenhancer.beautylib.MakeUpView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MakeupEditorsTest {
    private Context context;
    private FaceTuneEditor hub;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        context = RuntimeEnvironment.getApplication();
        // A new hub per test, so editorBitmap, imagePath and the landmarks come from the hub's own
        // picture.
        hub = HubTest.openHub(context).get();
    }

    /**
     * Taps the hub's tool and opens the editor it starts.
     */
    private <T extends MakeupEditorActivity> T open(int tool, Class<T> editor) {
        hub.findViewById(tool).performClick();
        // getNextStartedActivityForResult removes the intent, so each open() builds the editor
        // from the hub's latest launch.
        T opened = Robolectric.buildActivity(editor, shadowOf(hub).getNextStartedActivityForResult().intent).setup().get();
        AppHost.idle();
        return opened;
    }

    private static PointF landmark(int index) {
        // detectedLandmarks is a static list on FaceTuneEditor, so it holds the points found for
        // the picture the hub loaded.
        return FaceTuneEditor.detectedLandmarks.get(index).getPoint();
    }

    private static PointF between(int a, int b) {
        // Float midpoint of two landmarks; points (100, 200) and (140, 220) give (120, 210).
        return new PointF((landmark(a).x + landmark(b).x) / 2, (landmark(a).y + landmark(b).y) / 2);
    }

    private static int at(MakeUpView view, PointF p) {
        // Coordinates are truncated to whole pixels, so at() and original() read exactly the same
        // pixel of the edited and base bitmaps.
        return view.editBitmap.getPixel((int) p.x, (int) p.y);
    }

    private static int original(MakeUpView view, PointF p) {
        return view.baseBitmap.getPixel((int) p.x, (int) p.y);
    }

    /**
     * Chooses the editor's first and then its second swatch; the second must replace the first.
     */
    private static void chooseTwoColours(MakeupEditorActivity editor) {
        LinearLayout row = editor.findViewById(R.id.makeup_colors);
        // The row holds one view per entry in choices(), so the indices below pick swatches in
        // order.
        assertEquals(editor.choices().length, row.getChildCount());
        row.getChildAt(1).performClick();
        // Copied so the snapshot stays fixed whatever later clicks do to editBitmap.
        Bitmap second = editor.makeUpView.editBitmap.copy(Bitmap.Config.ARGB_8888, false);
        row.getChildAt(0).performClick();
        Bitmap first = editor.makeUpView.editBitmap.copy(Bitmap.Config.ARGB_8888, false);
        row.getChildAt(1).performClick();
        // Choosing the second swatch again must reproduce its first result exactly, so a new
        // colour replaces the old one instead of stacking on it. The two colours must also give
        // different images.
        assertTrue(second.sameAs(editor.makeUpView.editBitmap));
        assertFalse(first.sameAs(second));
    }

    private void assertDoneAndBack(int tool, Class<? extends MakeupEditorActivity> type, int code) throws Exception {
        MakeupEditorActivity editor = open(tool, type);
        ((LinearLayout) editor.findViewById(R.id.makeup_colors)).getChildAt(0).performClick();
        editor.findViewById(R.id.makeup_done).performClick();
        // Each editor returns its own fixed code: 100 for eyes, 200 for the LipColorActivity tools
        // and 400 for blur.
        assertEquals(code, shadowOf(editor).getResultCode());
        Uri saved = shadowOf(editor).getResultIntent().getData();
        try (java.io.InputStream in = context.getContentResolver().openInputStream(saved)) {
            // The saved image decodes at the edited bitmap's width, so the full edit was written.
            assertEquals(editor.makeUpView.editBitmap.getWidth(), BitmapFactory.decodeStream(in).getWidth());
        }
        // The code is passed as both request and result code, as the editor returned it. The hub
        // must then point imagePath at the saved image.
        hub.onActivityResult(code, code, shadowOf(editor).getResultIntent());
        assertEquals(saved.toString(), hub.imagePath);

        MakeupEditorActivity again = open(tool, type);
        again.onBackPressed();
        // Leaving a second editor with back, and no done, reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void eyeColourTintsIrisesOnly() {
        EyeColorActivity editor = open(R.id.layoutEyes, EyeColorActivity.class);
        MakeUpView view = editor.makeUpView;
        // The MakeUpView must be the first child of makeup_container, the view the screen shows.
        assertEquals(view, ((android.view.ViewGroup) editor.findViewById(R.id.makeup_container)).getChildAt(0));
        chooseTwoColours(editor);
        // The iris centres come from the view's own lensCenter1 and lensCenter2, so the test
        // checks where the view placed the lenses.
        PointF iris1 = new PointF(view.lensCenter1.x, view.lensCenter1.y);
        PointF iris2 = new PointF(view.lensCenter2.x, view.lensCenter2.y);
        assertNotEquals(original(view, iris1), at(view, iris1));
        assertNotEquals(original(view, iris2), at(view, iris2));
        PointF brow = landmark(19);
        // Landmark 19 must keep its original pixel: the tint reaches only the irises and leaves
        // the brow alone.
        assertEquals(original(view, brow), at(view, brow));
        assertEquals(original(view, between(30, 33)), at(view, between(30, 33)));
    }

    @Test
    public void eyeColourDoneAndBack() throws Exception {
        assertDoneAndBack(R.id.layoutEyes, EyeColorActivity.class, 100);
    }

    @Test
    public void gallerySavesCloseTheirStreams() {
        EyeColorActivity editor = open(R.id.layoutEyes, EyeColorActivity.class);
        // /proc/self/fd lists this process's open descriptors, so comparing its size before and
        // after the saves counts streams left open.
        File descriptors = new File("/proc/self/fd");
        int before = descriptors.list().length;
        for (int i = 0; i < 10; i++) {
            assertTrue(editor.makeUpView.saveToGallery(editor, "FaceEnhancer", "eyes" + i) != null);
        }
        // Ten saves may add fewer than five descriptors; a stream left open by each save would add
        // about ten.
        assertTrue(descriptors.list().length - before < 5);
    }

    @Test
    public void lipColourTintsLipsButNotTheOpening() {
        LipColorActivity editor = open(R.id.layoutLips, LipColorActivity.class);
        MakeUpView view = editor.makeUpView;
        chooseTwoColours(editor);
        PointF upperLip = between(51, 62);
        // The midpoint of landmarks 62 and 66 lies in the mouth opening, which must keep its
        // original pixel while the lip itself is tinted.
        PointF opening = between(62, 66);
        assertNotEquals(original(view, upperLip), at(view, upperLip));
        assertEquals(original(view, opening), at(view, opening));
        assertEquals(original(view, landmark(30)), at(view, landmark(30)));
    }

    @Test
    public void blushTintsBothCheeks() {
        LipColorActivity editor = open(R.id.layoutBlush, LipColorActivity.class);
        MakeUpView view = editor.makeUpView;
        chooseTwoColours(editor);
        // A point a quarter of the way from landmark 2 towards 31 horizontally, at their mid
        // height. With x values 100 and 180 that is x = 120; landmarks 14 and 35 give the mirror
        // point.
        PointF leftCheek = new PointF(landmark(2).x + (landmark(31).x - landmark(2).x) / 4, (landmark(2).y + landmark(31).y) / 2);
        PointF rightCheek = new PointF(landmark(14).x + (landmark(35).x - landmark(14).x) / 4, (landmark(14).y + landmark(35).y) / 2);
        assertNotEquals(original(view, leftCheek), at(view, leftCheek));
        assertNotEquals(original(view, rightCheek), at(view, rightCheek));
        assertEquals(original(view, landmark(27)), at(view, landmark(27)));
    }

    @Test
    public void foundationTintsSkinButNotEyesOrMouth() {
        LipColorActivity editor = open(R.id.layoutFoundation, LipColorActivity.class);
        MakeUpView view = editor.makeUpView;
        chooseTwoColours(editor);
        assertNotEquals(original(view, landmark(29)), at(view, landmark(29)));
        assertEquals(original(view, between(36, 39)), at(view, between(36, 39)));
        assertEquals(original(view, between(48, 54)), at(view, between(48, 54)));
        // The corner (2, 2) lies outside the face, so foundation must not reach it.
        PointF outside = new PointF(2, 2);
        assertEquals(original(view, outside), at(view, outside));
    }

    @Test
    public void lipBlushFoundationDoneAndBack() throws Exception {
        assertDoneAndBack(R.id.layoutLips, LipColorActivity.class, 200);
        assertDoneAndBack(R.id.layoutBlush, LipColorActivity.class, 200);
        assertDoneAndBack(R.id.layoutFoundation, LipColorActivity.class, 200);
    }

    @Test
    public void blurSmoothsSkinOnceKeepingEyesMouthAndOutside() throws Exception {
        Bitmap noisy = Bitmap.createBitmap(hub.editorBitmap.getWidth(), hub.editorBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same noise on every run, so the smoothing threshold is
        // reproducible.
        java.util.Random random = new java.util.Random(7);
        for (int y = 0; y < noisy.getHeight(); y++) {
            for (int x = 0; x < noisy.getWidth(); x++) {
                int v = 100 + random.nextInt(100);
                // Grey pixels with equal channels, values 100 to 199; v = 150 gives 0xFF969696.
                noisy.setPixel(x, y, 0xFF000000 | v << 16 | v << 8 | v);
            }
        }
        // Saved and set as imagePath before opening, so the blur editor starts from the noisy
        // image rather than the hub's picture.
        hub.imagePath = new utils.ImageSaver().saveToMediaStore(context, "FaceEnhancer", noisy, "noisy").toString();
        BlurActivity editor = open(R.id.layoutBlur, BlurActivity.class);
        MakeUpView view = editor.makeUpView;
        LinearLayout row = editor.findViewById(R.id.makeup_colors);
        assertEquals(1, row.getChildCount());
        row.getChildAt(0).performClick();
        Bitmap once = view.editBitmap.copy(Bitmap.Config.ARGB_8888, false);
        row.getChildAt(0).performClick();
        // Tapping the single blur swatch twice must give the same bitmap, so blur is applied once
        // and not compounded.
        assertTrue(once.sameAs(view.editBitmap));

        PointF cheek = between(3, 31);
        int[] before = new int[25];
        int[] after = new int[25];
        // 5 by 5 blocks at the cheek point, from the base and edited bitmaps, with stride 5.
        view.baseBitmap.getPixels(before, 0, 5, (int) cheek.x, (int) cheek.y, 5, 5);
        view.editBitmap.getPixels(after, 0, 5, (int) cheek.x, (int) cheek.y, 5, 5);
        // The blurred block's spread must fall below half the original's; spread values of 90
        // before and 40 after would pass.
        assertTrue(spread(after) < spread(before) / 2);
        assertEquals(original(view, between(36, 39)), at(view, between(36, 39)));
        assertEquals(original(view, between(51, 57)), at(view, between(51, 57)));
        assertEquals(original(view, new PointF(2, 2)), at(view, new PointF(2, 2)));
    }

    /**
     * Only the blue byte is read, which is enough because the noisy pixels are grey. The minimum
     * starts at 255 and the maximum at 0, so an empty array would give −255.
     */
    private static int spread(int[] pixels) {
        int min = 255, max = 0;
        for (int p : pixels) {
            min = Math.min(min, p & 0xFF);
            max = Math.max(max, p & 0xFF);
        }
        return max - min;
    }

    @Test
    public void blurDoneAndBack() throws Exception {
        assertDoneAndBack(R.id.layoutBlur, BlurActivity.class, 400);
    }
}
