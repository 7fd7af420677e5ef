/*
 * An editor whose prepare gives the view both eyes' and the brows' landmarks and loads the lens
 * assets. Each apply restores the photo, recolours the lens mask to the chosen colour and draws it
 * once per eye through drawLens. The rects, centres and eye paths it reads are all produced by
 * MakeUpView's preparation.
 */
package com.renmemex.facenhancer.beautyeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.renmemex.facenhancer.beautylib.MakeUpView;

/**
 * Eye colour: a coloured lens, shaped by the lens mask, over each iris and inside each eye's
 * outline. Finishes with the hub's eyesRequest, 100.
 */
public class EyeColorActivity extends MakeupEditorActivity {
    public static final int[] LENS_COLORS = {0xFF1E88E5, 0xFF43A047, 0xFF8D6E63, 0xFF78909C, 0xFF8E24AA};

    @Override
    public int resultCode() {
        return 100;
    }

    @Override
    public String title() {
        return "Eye colour";
    }

    @Override
    public int[] choices() {
        return LENS_COLORS;
    }

    @Override
    public void prepare(MakeUpView view) {
        view.eyePoints1 = landmarks(36, 41);
        view.eyePoints2 = landmarks(42, 47);
        view.browPoints = landmarks(17, 26);
        view.loadEyeLenses();
    }

    @Override
    public void apply(int color) {
        MakeUpView view = makeUpView;
        view.copyBaseToEdit();
        int[] lens = new int[view.lensPixels.length];
        for (int i = 0; i < lens.length; i++) {
            // Keeps each mask pixel's alpha and swaps in the colour's RGB, so the lens keeps its
            // shape and soft edge. For example, mask 0x80123456 with colour 0xFF1E88E5 becomes
            // 0x801E88E5.
            lens[i] = (view.lensPixels[i] & 0xFF000000) | (color & 0x00FFFFFF);
        }
        // lensPixels must hold at least lensSize × lensSize pixels for this square bitmap.
        Bitmap tinted = Bitmap.createBitmap(lens, view.lensSize, view.lensSize, Bitmap.Config.ARGB_8888);
        drawLens(view, view.eyeBitmap1, view.lensRect1, view.lensCenter1, view.firstEyePath, tinted);
        drawLens(view, view.eyeBitmap2, view.lensRect2, view.lensCenter2, view.secondEyePath, tinted);
    }

    /**
     * Draws the tinted lens at the lens centre into the eye's layer, clipped to the eye's outline,
     * and blends the layer over the edit layer.
     */
    private void drawLens(MakeUpView view, Bitmap layer, Rect lensRect, Point center, Path eyePath, Bitmap tinted) {
        // The layer is cleared so that colour from an earlier press cannot show at its edges.
        layer.eraseColor(0);
        Canvas canvas = new Canvas(layer);
        Path clip = new Path(eyePath);
        // The eye outline is in photo coordinates, so it is shifted into the layer's coordinates,
        // whose origin is lensRect's top-left corner.
        clip.offset(-lensRect.left, -lensRect.top);
        canvas.clipPath(clip);
        // Centres the lens on the iris centre. With lensSize 100, centre (300,200) and lensRect at
        // (250,150), the lens is drawn at (0,0) in the layer.
        canvas.drawBitmap(tinted, center.x - view.lensSize / 2f - lensRect.left, center.y - view.lensSize / 2f - lensRect.top, null);
        view.editCanvas.drawBitmap(layer, lensRect.left, lensRect.top, blendPaint);
    }
}
