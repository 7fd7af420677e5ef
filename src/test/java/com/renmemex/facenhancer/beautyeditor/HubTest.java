/*
 * Tests the FaceTuneEditor hub. openHub writes a 600 by 800 image under the app's files, starts
 * the hub with its path and waits until the static detectedLandmarks holds 68 points. The tests
 * then check the scaled working copy, tool buttons that start editors with request codes, result
 * handling, moving on to shapes, back-press with and without an interstitial, and how server
 * config is stored in the "user" prefs. FaceTuneEditor's statics and AppConstants.tempImageUris
 * are read across a session, and DebugFlags.enabled is set to false before each test.
 */
package com.renmemex.facenhancer.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.renmemex.facenhancer.AppHost;
import com.renmemex.facenhancer.R;
import com.renmemex.facenhancer.ShadowMobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.promo.DebugFlags;
import utils.AppConstants;
import utils.ImageSaver;

@RunWith(RobolectricTestRunner.class)
public class HubTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        context = RuntimeEnvironment.getApplication();
        // The back-press tests check whether this becomes true, so each test starts from false.
        DebugFlags.enabled = false;
    }

    /**
     * Opens the hub on a picked 600 by 800 photo and waits for face detection.
     */
    static ActivityController<FaceTuneEditor> openHub(Context context) throws Exception {
        String path = AppHost.writePng(AppHost.testImage(600, 800), new File(context.getFilesDir(), "ImagePicScope/temp.png"));
        Intent intent = new Intent(context, FaceTuneEditor.class).putExtra("imagePath", path);
        ActivityController<FaceTuneEditor> controller = Robolectric.buildActivity(FaceTuneEditor.class, intent).setup();
        // Detection finishes asynchronously, so the wait ends once its 68 points are in place.
        AppHost.waitFor(() -> FaceTuneEditor.detectedLandmarks.size() == 68);
        // Runs the remaining posts so the views reflect the detection.
        AppHost.idle();
        return controller;
    }

    @Test
    public void opensScaledCopyAndDetectsFace() throws Exception {
        FaceTuneEditor hub = openHub(context).get();
        // The expected width is the display width divided by 1.2, then truncated, and the height
        // keeps the aspect ratio: a width of 400 gives round(800 * 400 / 600) = 533.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels / 1.2f);
        assertEquals(width, hub.editorBitmap.getWidth());
        assertEquals(Math.round(800 * (width / 600f)), hub.editorBitmap.getHeight());
        assertTrue(hub.imagePath.startsWith("content://media/"));
        // The copy's URI is the first entry in tempImageUris, which the back-press test later
        // expects to be deleted.
        assertEquals(Uri.parse(hub.imagePath), AppConstants.tempImageUris.get(0));
        assertEquals(hub.editorBitmap.getWidth(), BitmapOf(hub.imagePath).getWidth());
        // The expected face box starts a quarter of the way across, and its fourth value matches
        // faceBounds.bottom.
        assertEquals(hub.editorBitmap.getWidth() / 4, FaceTuneEditor.faceBox[0]);
        assertEquals(FaceTuneEditor.faceBox[3], FaceTuneEditor.faceBounds.bottom);
        assertFalse(AppHost.dialogWith(android.R.id.message).isShowing());
    }

    private Bitmap BitmapOf(String uri) throws Exception {
        try (java.io.InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
            return android.graphics.BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void toolButtonsHighlightAndStartEditors() throws Exception {
        FaceTuneEditor hub = openHub(context).get();
        ShadowActivity shadow = shadowOf(hub);
        // Each row holds the button id, the editor class, the request code, the isBlushChecked
        // extra (null for the non-makeup tools) and the label expected to turn active.
        Object[][] tools = {
                {R.id.layoutBlemish, BlemishActivity.class, 300, null, R.id.txt_blemish},
                {R.id.layoutEyes, EyeColorActivity.class, 100, null, R.id.txt_eyes},
                {R.id.layoutLips, LipColorActivity.class, 200, FaceTuneEditor.MakeupType.LIPCOLOR, R.id.txt_lips},
                {R.id.layoutBlush, LipColorActivity.class, 200, FaceTuneEditor.MakeupType.BLUSH, R.id.txt_blush},
                {R.id.layoutFoundation, LipColorActivity.class, 200, FaceTuneEditor.MakeupType.FOUNDATION, R.id.txt_foundation},
                {R.id.layoutBlur, BlurActivity.class, 400, null, R.id.txt_blur},
                {R.id.layoutWhitten, WhittenTeethActivity.class, 500, null, R.id.txt_whitten}};
        for (Object[] tool : tools) {
            hub.findViewById((int) tool[0]).performClick();
            // Each click must have started one activity for result; taking it off the queue lets
            // the next row read its own.
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(((Class<?>) tool[1]).getName(), started.intent.getComponent().getClassName());
            assertEquals((int) tool[2], started.requestCode);
            assertEquals(hub.imagePath, started.intent.getStringExtra("imagePath"));
            assertEquals(tool[3], started.intent.getSerializableExtra("isBlushChecked"));
            assertEquals(hub.activeColor, ((android.widget.TextView) hub.findViewById((int) tool[4])).getCurrentTextColor());
        }
        // By the end, highlighting has moved to later tools, so the blemish label is back to
        // inactive.
        assertEquals(hub.inactiveColor, hub.blemishLabel.getCurrentTextColor());
    }

    @Test
    public void toolResultReplacesImageAndCancelKeepsIt() throws Exception {
        FaceTuneEditor hub = openHub(context).get();
        Bitmap before = hub.editorBitmap;
        // A cancelled result with null data must keep the same bitmap object, both stored and
        // shown.
        hub.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertSame(before, hub.editorBitmap);
        assertSame(before, shownBitmap(hub));

        Uri edited = new ImageSaver().saveToMediaStore(context, "FaceEnhancer", AppHost.testImage(50, 70), "edited");
        // Result code 300 with a data URI replaces the image; the old bitmap is recycled, so it
        // must not be drawn again.
        hub.onActivityResult(300, 300, new Intent().setData(edited));
        assertTrue(before.isRecycled());
        assertEquals(edited.toString(), hub.imagePath);
        Bitmap shown = shownBitmap(hub);
        assertEquals(50, shown.getWidth());
        assertEquals(70, shown.getHeight());
        // sameAs compares pixels with the image decoded from the new imagePath.
        assertTrue(shown.sameAs(BitmapOf(hub.imagePath)));
    }

    private static Bitmap shownBitmap(FaceTuneEditor hub) {
        return ((android.graphics.drawable.BitmapDrawable) hub.editorImageView.getDrawable()).getBitmap();
    }

    @Test
    public void doneOpensShapes() throws Exception {
        FaceTuneEditor hub = openHub(context).get();
        hub.findViewById(R.id.facetuneditor_done_btn).performClick();
        Intent shapes = shadowOf(hub).getNextStartedActivity();
        assertEquals(ShapesActivity.class.getName(), shapes.getComponent().getClassName());
        assertEquals(hub.imagePath, shapes.getStringExtra("imagePath"));
    }

    @Test
    public void backClearsSessionAndReportsClosedAd() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // "1" turns the back interstitial on here; backWithoutAdLeavesAtOnce uses "0" to turn it
        // off.
        prefs.edit().putString("inter_face_tune_editor_back", "1").commit();
        FaceTuneEditor hub = openHub(context).get();
        // The hub's own unit is a placeholder; its backup unit is well formed and has loaded.
        assertTrue(hub.getInterstitialAd() != null);
        Uri copy = AppConstants.tempImageUris.get(0);
        // Reset after opening, so a later true can only come from the back handling.
        DebugFlags.enabled = false;

        hub.onBackPressed();
        assertTrue(FaceTuneEditor.detectedLandmarks.isEmpty());
        // A count of 0 shows the temp copy was removed from the MediaStore provider.
        assertEquals(0, context.getContentResolver().query(copy, null, null, null, null).getCount());
        AppHost.waitFor(hub::isFinishing);
        assertTrue(DebugFlags.enabled);
    }

    @Test
    @Config(shadows = ShadowMobileAds.class, instrumentedPackages = "com.google.android.gms.ads")
    public void backShowsHubAdThenLeaves() throws Exception {
        // The unit is answered with zero delay, so the back ad loads while openHub is still
        // waiting.
        ShadowMobileAds.served.add(AppConstants.interstitialAdUnitId);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("inter_face_tune_editor_back", "1").commit();
        FaceTuneEditor hub = openHub(context).get();
        assertTrue(hub.backInterstitialAd != null);
        hub.onBackPressed();
        AppHost.waitFor(hub::isFinishing);
        assertTrue(DebugFlags.enabled);
        // The loading dialog must be closed by the time the hub finishes.
        assertFalse(hub.loadingDialog.isShowing());
    }

    @Test
    public void backWithoutAdLeavesAtOnce() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("inter_face_tune_editor_back", "0").commit();
        FaceTuneEditor hub = openHub(context).get();
        hub.onBackPressed();
        // With no ad, the hub is already finishing right after onBackPressed returns, and the flag
        // stays false.
        assertTrue(hub.isFinishing());
        assertFalse(DebugFlags.enabled);
    }

    @Test
    public void undecodableImageClosesWithToast() throws Exception {
        File text = new File(context.getFilesDir(), "broken.png");
        // Text bytes under a .png name, so decoding fails.
        java.nio.file.Files.write(text.toPath(), "not an image".getBytes());
        Intent intent = new Intent(context, FaceTuneEditor.class).putExtra("imagePath", text.getPath());
        FaceTuneEditor hub = Robolectric.buildActivity(FaceTuneEditor.class, intent).setup().get();
        // setup alone is enough: the hub finishes during creation, without any waiting.
        assertTrue(hub.isFinishing());
        assertEquals("unsupported image file.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverConfigIsStoredByItsRule() throws Exception {
        SharedPreferences user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // With the stored version at 2, the test expects the config JSON to be saved and
        // server_version_health to be recorded as 2.
        user.edit().putInt("fbhealthwVersion", 2).commit();
        openHub(context);
        AppHost.waitFor(() -> user.contains("server_version_health"));
        assertTrue(user.getString("json_stringphotoapp", "").contains("com.renmemex.faceyoga"));
        assertEquals(2, user.getInt("server_version_health", 0));
    }

    @Test
    public void newerServerConfigVersionIsNotRecorded() throws Exception {
        SharedPreferences user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        user.edit().putInt("fbhealthwVersion", 1).commit();
        openHub(context);
        // The JSON key is written even when the version key is not, so it is the one to wait on.
        AppHost.waitFor(() -> user.contains("json_stringphotoapp"));
        assertFalse(user.contains("server_version_health"));
    }
}
