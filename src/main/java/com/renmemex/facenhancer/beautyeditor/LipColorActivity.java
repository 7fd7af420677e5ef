/*
 * One editor with three modes, chosen by the MakeupType in the "isBlushChecked" extra. title,
 * choices, prepare and apply all switch on makeupType, so the colours, geometry and drawing always
 * belong to the same mode. Every mode paints the chosen colour into a mask layer and blends that
 * layer with blendPaint over a fresh copy of the photo.
 */
package com.renmemex.facenhancer.beautyeditor;

import android.graphics.Rect;

import com.renmemex.facenhancer.beautylib.MakeUpView;

import helpers.FaceData;

/**
 * Lip colour, blush and foundation, as the "isBlushChecked" extra chooses: the colour is blended
 * over the lips (the mouth's opening left clear), over both cheeks as soft patches, or over the
 * face's skin with a soft border (eyes and mouth left out). Finishes with the hub's
 * lipColorRequest, 200.
 */
public class LipColorActivity extends MakeupEditorActivity {
    public static final int[] LIP_COLORS = {0xFFC62828, 0xFFAD1457, 0xFFE57373, 0xFF6D4C41, 0xFFFF7043};
    public static final int[] BLUSH_COLORS = {0xFFF48FB1, 0xFFFF8A80, 0xFFFFAB91, 0xFFE91E63, 0xFFCE93D8};
    public static final int[] FOUNDATION_COLORS = {0xFFFFE0BD, 0xFFF1C27D, 0xFFE0AC69, 0xFFC68642, 0xFF8D5524};

    public FaceTuneEditor.MakeupType makeupType() {
        // A missing extra, or one of another type, falls back to LIPCOLOR. The intent is read on
        // every call rather than cached.
        Object type = getIntent().getSerializableExtra("isBlushChecked");
        return type instanceof FaceTuneEditor.MakeupType ? (FaceTuneEditor.MakeupType) type : FaceTuneEditor.MakeupType.LIPCOLOR;
    }

    @Override
    public int resultCode() {
        return 200;
    }

    @Override
    public String title() {
        switch (makeupType()) {
            case BLUSH:
                return "Blush";
            case FOUNDATION:
                return "Foundation";
            default:
                return "Lip colour";
        }
    }

    @Override
    public int[] choices() {
        switch (makeupType()) {
            case BLUSH:
                return BLUSH_COLORS;
            case FOUNDATION:
                return FOUNDATION_COLORS;
            default:
                return LIP_COLORS;
        }
    }

    @Override
    public void prepare(MakeUpView view) {
        switch (makeupType()) {
            case BLUSH:
                // Each cheek: jaw, lower eyelid, nose side, mouth corner, back along the jaw. The
                // first point is dropped by mode 2, whose pivot lies between the jaw and the nose.
                view.maskPoints1 = landmarks(1, 2, 41, 31, 48, 4, 3);
                // The right cheek mirrors the left one, point for point.
                view.maskPoints2 = landmarks(15, 14, 46, 35, 54, 12, 13);
                // FaceData gets a copy of the face bounds and both cheek point lists before
                // buildMasks runs in mode 2, which builds the paths and layers that apply draws.
                view.faceData = new FaceData(new Rect(FaceTuneEditor.faceBounds), view.maskPoints1, view.maskPoints2);
                view.buildMasks(2);
                break;
            case FOUNDATION:
                view.eyePoints1 = landmarks(36, 41);
                view.eyePoints2 = landmarks(42, 47);
                view.facePoints2 = landmarks(48, 59);
                view.viewRect = new Rect(FaceTuneEditor.faceBounds);
                view.prepareOverlayPaths();
                break;
            default:
                // The outer lip line is 48–59 and the inner mouth is 60–67 in the 68-point layout;
                // buildSmoothPath turns them into the paths that apply paints and clears.
                view.facePoints2 = landmarks(48, 59);
                view.facePoints1 = landmarks(60, 67);
                view.buildSmoothPath();
                break;
        }
    }

    @Override
    public void apply(int color) {
        MakeUpView view = makeUpView;
        view.copyBaseToEdit();
        switch (makeupType()) {
            case BLUSH:
                // The colour goes onto the mask paint used for both cheeks, so one choice tints
                // both patches alike.
                view.blurMaskPaint.setColor(color);
                // Each cheek's layer is cleared before its path is painted, so a colour from an
                // earlier press never mixes in.
                view.maskBitmap1.eraseColor(0);
                view.maskCanvas2.drawPath(view.maskPath1, view.blurMaskPaint);
                view.maskBitmap2.eraseColor(0);
                view.maskCanvas3.drawPath(view.lowerMaskPath, view.blurMaskPaint);
                // Each layer is placed at the top-left of its rect, so the cheek paths are drawn
                // in coordinates local to those rects.
                view.editCanvas.drawBitmap(view.maskBitmap1, view.patchRect1.left, view.patchRect1.top, blendPaint);
                view.editCanvas.drawBitmap(view.maskBitmap2, view.maskRect2.left, view.maskRect2.top, blendPaint);
                break;
            case FOUNDATION:
                // Same face mask as the blur editor, but filled with the foundation colour; the
                // layer is placed at the face rect's top-left.
                BlurActivity.drawFaceMask(view, color);
                view.editCanvas.drawBitmap(view.overlayBitmap, view.viewRect.left, view.viewRect.top, blendPaint);
                break;
            default:
                view.outlineBlurPaint.setColor(color);
                // The lip layer is cleared, the lip shape is painted in the colour, and the mouth
                // outline is then drawn with outlineClearPaint.
                view.skinBitmap.eraseColor(0);
                view.maskCanvas4.drawPath(view.smoothPath, view.outlineBlurPaint);
                view.maskCanvas4.drawPath(view.faceOutlinePath, view.outlineClearPaint);
                view.editCanvas.drawBitmap(view.skinBitmap, view.outlineRect.left, view.outlineRect.top, blendPaint);
                break;
        }
    }
}
