/*
 * The base for editors that draw on a MakeUpView. Subclasses supply the result code, title,
 * choices and the two drawing steps, and onCreate calls them in a fixed order: decode the photo,
 * check the landmarks, build the view, prepare it, then add one swatch per choice. The landmarks
 * come from the static FaceTuneEditor.detectedLandmarks, which must be filled before an editor
 * starts.
 */
package com.renmemex.facenhancer.beautyeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmemex.facenhancer.R;
import com.renmemex.facenhancer.beautylib.MakeUpView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import helpers.FaceLandmark;

/**
 * The editors that draw on a MakeUpView from the hub's landmarks: the photo from the "imagePath"
 * extra, a row of choices, and Done, which saves the edit layer and hands its Uri back to the hub
 * under the editor's result code. Back hands back 0.
 */
public abstract class MakeupEditorActivity extends Activity {
    public MakeUpView makeUpView;
    public Bitmap sourceBitmap;
    /**
     * Draws a layer over the skin so that the skin's shading shows through it.
     */
    public final Paint blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public abstract int resultCode();

    public abstract String title();

    /**
     * Gives the view its landmarks and runs the preparations this editor draws with.
     */
    public abstract void prepare(MakeUpView view);

    public abstract int[] choices();

    /**
     * Draws the choice on the edit layer, starting again from the photo.
     */
    public abstract void apply(int choice);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imagePath = getIntent().getStringExtra("imagePath");
        // On Q and later the extra is read as a content Uri through the ContentResolver; below Q
        // it is a plain file path.
        try (InputStream in = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? getContentResolver().openInputStream(Uri.parse(imagePath))
                : new java.io.FileInputStream(imagePath)) {
            sourceBitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            sourceBitmap = null;
        }
        // Fewer than 68 landmarks would make the subclasses' lookups, which reach index 67, throw.
        // Such images finish at once with RESULT_CANCELED.
        if (sourceBitmap == null || FaceTuneEditor.detectedLandmarks == null || FaceTuneEditor.detectedLandmarks.size() < 68) {
            Toast.makeText(getApplicationContext(), "No face found in this image", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.makeup_editor);
        ((TextView) findViewById(R.id.makeup_title)).setText(title());
        // Overlay blending at alpha 200 of 255, about 78%, lets the skin's light and shade show
        // through the colour.
        blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        blendPaint.setAlpha(200);
        makeUpView = new MakeUpView(this, sourceBitmap);
        // prepare runs before the view is attached and before any swatch exists, so a tap can
        // never reach apply before the preparation is done.
        prepare(makeUpView);
        ((android.widget.FrameLayout) findViewById(R.id.makeup_container)).addView(makeUpView);
        LinearLayout row = findViewById(R.id.makeup_colors);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int choice : choices()) {
            View swatch = new View(this);
            swatch.setBackgroundColor(choice);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(8, 0, 8, 0);
            row.addView(swatch, params);
            // apply draws on the edit layer; invalidate then makes the view redraw so the change
            // appears.
            swatch.setOnClickListener(v -> {
                apply(choice);
                makeUpView.invalidate();
            });
        }
        findViewById(R.id.makeup_done).setOnClickListener(v -> done());
    }

    /**
     * Landmarks first to last, inclusive, in the detector's order.
     */
    public static List<FaceLandmark> landmarks(int first, int last) {
        // Copies the sublist so the result is not a view of the shared list. A call with exactly
        // two ints picks this overload over the varargs one, so landmarks(36, 41) yields six
        // points.
        return new ArrayList<>(FaceTuneEditor.detectedLandmarks.subList(first, last + 1));
    }

    /**
     * Landmarks by index, in the order given.
     */
    public static List<FaceLandmark> landmarks(int... indices) {
        // Reached with three or more indices. Each index must be below the list's size, and
        // duplicates are kept in the order given.
        List<FaceLandmark> points = new ArrayList<>();
        for (int index : indices) {
            points.add(FaceTuneEditor.detectedLandmarks.get(index));
        }
        return points;
    }

    public void done() {
        Uri saved;
        // On Q and later the edit is saved to the gallery under a random UUID name; below Q it is
        // written to a file whose path becomes a file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saved = makeUpView.saveToGallery(this, "FaceEnhancer", UUID.randomUUID().toString());
        } else {
            saved = Uri.fromFile(new File(makeUpView.saveImageToFile()));
        }
        // A failed save leaves the editor open, so Done can be pressed again.
        if (saved == null) {
            Toast.makeText(getApplicationContext(), "Problem while saving image.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The hub tells the editors apart by this code, and the saved Uri travels as the result
        // intent's data.
        setResult(resultCode(), new Intent().setData(saved));
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
