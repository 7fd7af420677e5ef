/*
 * Robolectric tests of how LaunchActivity turns a gallery pick or camera capture into a
 * FaceTuneEditor launch. setUp writes "termsncondonce" as false so no terms dialog gets in the
 * way, then builds the activity and keeps its shadow. Tests tap a source, read the intent started
 * for result, and feed a result back with receiveResult or onActivityResult. They then check that
 * the editor receives an imagePath to a copy of the picture, or that a toast refuses the file.
 * Further tests cover the camera permission request below API 29, two taps within a second opening
 * only one picker, and FileCleaner.
 */
package com.renmemex.facenhancer.beautyeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.renmemex.facenhancer.AppHost;
import com.renmemex.facenhancer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import files.FileCleaner;

@RunWith(RobolectricTestRunner.class)
public class PickTest {
    private LaunchActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("termsncondonce", false).commit();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AppHost.idle();
        shadow = shadowOf(activity);
    }

    private File photo(String name) throws Exception {
        // The file name has no effect on the content: it is always a 60 by 80 PNG, even when named
        // anim.gif.
        File file = new File(activity.getCacheDir(), name);
        AppHost.writePng(AppHost.testImage(60, 80), file);
        return file;
    }

    private Intent awaitEditor() {
        Intent[] editor = new Intent[1];
        // Each poll removes one started intent, and intents without a component are dropped, until
        // an explicit launch arrives. The one-element array lets the lambda store what it found.
        AppHost.waitFor(() -> (editor[0] = shadow.getNextStartedActivity()) != null && editor[0].getComponent() != null);
        assertEquals(FaceTuneEditor.class.getName(), editor[0].getComponent().getClassName());
        return editor[0];
    }

    @Test
    public void galleryPickOpensEditorWithCopy() throws Exception {
        activity.findViewById(R.id.txt_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The gallery is opened with request code 3111, which is what onActivityResult is later
        // called with to deliver picks directly.
        assertEquals(3111, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        File picked = photo("picked.png");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String path = awaitEditor().getStringExtra("imagePath");
        // The editor gets a copy, kept as ImagePicScope/temp.png, whose bytes must equal the
        // picked file's.
        assertTrue(path.endsWith("ImagePicScope/temp.png"));
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void cameraCaptureOpensEditor() throws Exception {
        activity.findViewById(R.id.txt_camera).performClick();
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(4222, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the photo to the EXTRA_OUTPUT Uri itself, as a camera app would.
        try (java.io.OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            AppHost.testImage(60, 80).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data, because a capture writes only to the output Uri.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(new File(awaitEditor().getStringExtra("imagePath")).length() > 0);
    }

    @Test
    public void cameraBelowApi29AsksForCameraAndNeedsIt() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to P through reflection; the finally block restores it so later tests see
        // the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // Storage is granted, the camera not yet.
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions =
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            activity.findViewById(R.id.txt_camera).performClick();
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            assertEquals(101, request.requestCode);
            assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
            // The permission request itself is recorded as a started-for-result intent with code
            // 101; consuming it here leaves the queue for the later null check.
            assertEquals(101, shadow.getNextStartedActivityForResult().requestCode);
            int[] granted = new int[request.requestedPermissions.length];
            // A new int array holds 0, which is PERMISSION_GRANTED, in every slot, so only the
            // camera entry is denied.
            granted[Arrays.asList(request.requestedPermissions).indexOf(Manifest.permission.CAMERA)] = PackageManager.PERMISSION_DENIED;
            activity.onRequestPermissionsResult(101, request.requestedPermissions, granted);
            // Without the camera permission, no capture is started, and a toast asks for the
            // permissions instead.
            assertNull(shadow.getNextStartedActivityForResult());
            assertEquals("To move forward please grant permissions.", ShadowToast.getTextOfLatestToast());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void undecodableOrGifIsRefusedAndCancelDoesNothing() throws Exception {
        activity.findViewById(R.id.txt_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        File text = new File(activity.getCacheDir(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            // Text saved under a .png name, so the refusal has to come from failed decoding, not
            // from the name.
            out.write("not an image".getBytes());
        }
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        AppHost.idle();
        assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        File gif = photo("anim.gif");
        // A real PNG named anim.gif is still refused, so the gif check goes by the name and not by
        // the content.
        activity.onActivityResult(3111, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        AppHost.idle();
        assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        activity.onActivityResult(3111, Activity.RESULT_CANCELED, null);
        // A cancelled pick shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Two seconds of idling give any delayed start time to happen. Every intent started
        // meanwhile must lack a component, so the editor was never launched.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Intent started;
        while ((started = shadow.getNextStartedActivity()) != null) {
            assertNull(started.getComponent());
        }
    }

    /**
     * Inserts the bytes into MediaStore under the name and type, as the gallery holds them.
     */
    private Uri inMediaStore(String name, String mimeType, byte[] bytes) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        // Insert creates the MediaStore row and returns its Uri; the bytes are then written
        // through that Uri.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (java.io.OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        }
        return uri;
    }

    @Test
    public void galleryGifFromMediaStoreIsRefusedAndPngOpensEditor() throws Exception {
        // A 1 by 1 GIF.
        byte[] gif = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};
        // The GIF bytes, with image/gif as their type, must be refused and start nothing.
        activity.onActivityResult(3111, Activity.RESULT_OK, new Intent().setData(inMediaStore("anim.gif", "image/gif", gif)));
        AppHost.idle();
        assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        byte[] png = Files.readAllBytes(photo("picked.png").toPath());
        activity.onActivityResult(3111, Activity.RESULT_OK, new Intent().setData(inMediaStore("picked.png", "image/png", png)));
        // The PNG from MediaStore reaches the editor as a byte-identical copy.
        assertArrayEquals(png, Files.readAllBytes(new File(awaitEditor().getStringExtra("imagePath")).toPath()));
    }

    @Test
    public void secondTapWithinASecondOpensOnePicker() {
        activity.findViewById(R.id.txt_gallery).performClick();
        // The second tap comes at once after the first, so only one picker may open.
        activity.findViewById(R.id.txt_gallery).performClick();
        assertTrue(shadow.getNextStartedActivityForResult() != null);
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void fileCleanerRemovesLeftoversBelowApi29() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = photo("left.png");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String where = MediaStore.Images.Media.DATA + " = ?";
        String[] args = {file.getPath()};

        // The third argument is the API level to clean for. At 29, only the file is deleted and
        // the MediaStore row remains.
        new FileCleaner().clean(context, file.getPath(), 29);
        assertFalse(file.exists());
        assertEquals(1, context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where, args, null).getCount());

        // At 28, the MediaStore row is deleted too, even though the file is already gone.
        new FileCleaner().clean(context, file.getPath(), 28);
        assertEquals(0, context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where, args, null).getCount());
    }
}
