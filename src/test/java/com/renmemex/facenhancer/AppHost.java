/*
 * Shared helpers for the Robolectric tests and the start program. start() points the app at a
 * local API server and registers content providers; idle and waitFor run the main looper so posted
 * work completes. testImage and writePng make input images, and dialogWith, describe and
 * screenshot read back what a screen shows. The server lives in a static field, so later start()
 * calls in the same process reuse it. The base URL, remote config and providers are set again on
 * every call, because Robolectric registers content providers per test.
 */
package com.renmemex.facenhancer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import host.ApiServer;
import host.MediaStoreProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The host's part, for the start program and the tests: the stand-in API server and MediaStore,
 * the main looper, and what a screen shows.
 */
public final class AppHost {
    /**
     * Created by the first start() and reused for the rest of the process; it is never stopped
     * here.
     */
    private static ApiServer server;

    private AppHost() {
    }

    /**
     * Starts the stand-in API server once per process, points the app at it, registers the
     * MediaStore stand-in and leaves no remote config value published.
     */
    public static ApiServer start() throws IOException {
        if (server == null) {
            server = new ApiServer().start();
        }
        ApiClient.setBaseUrl(server.url());
        // Publishing an empty map leaves every remote config key at its default for each test.
        FirebaseRemoteConfig.publish(Collections.emptyMap());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Android installs Picasso's provider from the library's manifest; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return server;
    }

    /**
     * Runs only what is already due on the main looper without advancing its clock, so delayed
     * posts stay queued.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper and the clock, 10 ms a step, letting background work (network, image
     * loads) post to it, until the condition holds or ten seconds pass.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock, separate from the looper's virtual clock, because
        // background threads run in real time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Moves the virtual clock forward 10 ms and runs whatever became due, including
            // delayed posts, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met on the last step still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            try {
                // The real sleep gives background threads time to post their results to the
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A w by h photo-like test image: a horizontal and a vertical colour ramp.
     */
    public static Bitmap testImage(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Red runs from 60 to under 240 across x and green from 40 to under 190 down y,
                // with blue fixed at 90. For w 200 at x 100, red is 60 + 180*100/200 = 150. Shifts
                // bind tighter than |, so each channel lands in its own byte.
                bitmap.setPixel(x, y, 0xFF000000 | (60 + 180 * x / w) << 16 | (40 + 150 * y / h) << 8 | 90);
            }
        }
        return bitmap;
    }

    /**
     * Writes bitmap as a PNG to file and returns the file's path.
     */
    public static String writePng(Bitmap bitmap, File file) throws IOException {
        // Creates any missing folders; file must have a parent directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument does not change the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * The newest shown dialog holding a view with this id.
     */
    public static Dialog dialogWith(int viewId) {
        // Keeps the last match in the shown-dialog list, so the newest wins; returns null when no
        // dialog has the view.
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(viewId) != null) {
                found = dialog;
            }
        }
        return found;
    }

    /**
     * The texts of the visible text views below root, one a line.
     */
    public static String describe(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are skipped so blank labels add no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Draws the activity's window, and the latest dialog's over it while it shows, into a PNG.
     */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // Math.max(1, ...) stops createBitmap from failing when the window has not been laid out
        // yet and reports a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that has already been dismissed is not drawn.
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.save();
            // Centres the dialog on the window; a 1080 wide window with a 900 wide dialog shifts
            // it right by 90.
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
