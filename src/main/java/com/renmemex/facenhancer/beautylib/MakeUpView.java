/*
 * Keeps three mutable copies of one photo and turns lists of face landmarks into image-space
 * paths, patch rectangles, pixel buffers and mask bitmaps, then shows the edited copy and saves
 * it. The caller fills the landmark lists and calls the prepare methods (buildMasks,
 * prepareEyeShapes, prepareColorLayers, computeBounds, loadEyeLenses, buildSmoothPath,
 * prepareOverlayPaths). Each of them sets its own ready flag, and most leave their paths shifted
 * into the local coordinates of their patch. onSizeChanged fits the image into the view through
 * imageMatrix, and onDraw draws editBitmap through that matrix, marks each brush dot and adds a
 * magnified preview of baseBitmap for each cursor point. The edited bitmap is written either to a
 * PNG file or to the media store as a JPEG.
 */
package com.renmemex.facenhancer.beautylib;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.renmemex.facenhancer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import helpers.FaceData;
import helpers.FaceLandmark;
import helpers.FaceUtils;

import utils.AppConstants;

/**
 * All state is held in public fields so that other code can read and set it directly. The drawing
 * and saving methods expect the prepare step for a region to have run first, and they check the
 * matching ready flag or a null field before using it.
 */
public class MakeUpView extends View {

    /**
     * Side in image pixels of the square lens bitmaps. loadEyeLenses sets it once to 1.5 times the
     * first eye's height, and onDraw uses a half and a tenth of it as marker radii.
     */
    public int lensSize;
    public Context appContext;


    /**
     * Receives a SRC_IN transfer mode in prepareEyeShapes and prepareColorLayers, so a later draw
     * with it keeps only the pixels where the destination is already opaque.
     */
    public Paint xferPaint;



    public boolean initialized;


    /**
     * originalImage is the caller's bitmap and is never drawn into. baseBitmap and editBitmap are
     * mutable ARGB_8888 copies of it: onDraw and both save methods use editBitmap, the magnifier
     * reads baseBitmap, and copyBaseToEdit resets editBitmap from baseBitmap.
     */
    public Bitmap originalImage;
    public Bitmap baseBitmap;
    public Bitmap editBitmap;



    /**
     * baseCanvas and editCanvas draw into the bitmaps of the same name. scratchCanvas has no
     * bitmap and is only handed to FaceUtils.fillRegion.
     */
    public Canvas baseCanvas;
    public Canvas editCanvas;
    public Canvas scratchCanvas;




    /**
     * Third copy of the original. It serves as the bitmap reference for every bounds computation
     * and as the pixel source for average colors and outline pixels, so edits to editBitmap do not
     * affect sampling.
     */
    public Bitmap sourceBitmap;
    public Canvas maskCanvas1;
    public Canvas maskCanvas2;
    public Canvas maskCanvas3;
    public Canvas maskCanvas4;
    public Bitmap maskBitmap1;
    public Bitmap maskBitmap2;
    /**
     * After buildMasks this path and lowerMaskPath are in the local coordinates of patchRect1 and
     * maskRect2, and both are shrunk about a pivot.
     */
    public Path maskPath1;
    public Path lowerMaskPath;
    public Rect patchRect1;
    public Rect maskRect2;
    public Path borderPath;

    /**
     * Region used by prepareOverlayPaths. Its size sets the overlay bitmap, and its left and top
     * shift the eye and face paths into overlay coordinates.
     */
    public Rect viewRect;
    public Canvas overlayCanvas;
    public Bitmap overlayBitmap;
    public boolean overlayReady;


    public int actionCount;
    public Bitmap eyeBitmap1;
    public Bitmap eyeBitmap2;
    public Path firstEyePath;
    public Path secondEyePath;
    public Rect shapeRect1;
    public Rect patchRect2;
    public boolean shapesReady;

    public Path firstShapePath;


    /**
     * Two destination rectangles for the magnifier in view coordinates. drawTouchedRegion draws
     * into activeRect while leftActive is set and into fullRect otherwise.
     */
    public Rect fullRect;
    public Rect activeRect;



    public boolean colorReady;
    public Path cornerPath1;
    public Path cornerPath2;
    public Path cornerPath3;
    public Path cornerPath4;
    public Path secondColorPath;
    public Rect colorRect1;
    public Rect colorRect2;
    public Bitmap colorBitmap1;
    public Bitmap colorBitmap2;
    public Bitmap eyeLensBitmap;
    public Bitmap eyeLensMask;
    public boolean outlineReady;
    public Path faceEdgePath1;
    public Path faceEdgePath2;
    public Path faceOutlinePath;
    /**
     * Row-major ARGB pixels of the scaled lens mask, with lensSize * lensSize entries.
     */
    public int[] lensPixels;
    public int[] outlinePixels;
    public Bitmap skinBitmap;

    public boolean boundsReady;
    public Path secondShapePath;

    public Paint bitmapPaint;

    public Paint dotPaint;
    public Paint fillPaint;
    public Paint strokePaint;
    public Paint cursorPaint;

    public Paint blurPaint;
    public Paint maskPaint1;
    public Paint maskPaint2;
    public Paint blurMaskPaint;
    public Paint overlayPaint;
    public Paint outlineBlurPaint;
    public Paint outlineClearPaint;

    /**
     * Half the side in view pixels of the square around a touch that the magnifier enlarges.
     */
    public int brushRadius;
    public Path smoothPath;
    public boolean maskReady;

    /**
     * All seven landmark lists start empty in the constructor, and each prepare method returns
     * without effect when the list it needs is null or empty.
     */
    public List<FaceLandmark> eyePoints1;
    public List<FaceLandmark> eyePoints2;
    public List<FaceLandmark> browPoints;
    public List<FaceLandmark> maskPoints1;
    public List<FaceLandmark> maskPoints2;
    public List<FaceLandmark> facePoints1;
    public List<FaceLandmark> facePoints2;


    /**
     * Holds the inverse of imageMatrix. drawTouchedRegion refreshes it on each call, so view
     * coordinates map back to image pixels.
     */
    public Matrix inverseMatrix;

    public Rect secondEyeRect;
    public Rect boundsRect1;
    public FaceData faceData;
    /**
     * Stays true until the first complete loadEyeLenses call fixes lensSize. Later calls keep that
     * size, even when the eye landmarks change.
     */
    public boolean firstLayout;
    public DragState dragState;
    public boolean eyeReady;
    public Rect lensRect1;
    public Rect lensRect2;
    /**
     * Lens centers in image coordinates. loadEyeLenses fills each one only while it is null, so a
     * center set from outside survives later calls.
     */
    public Point lensCenter1;
    public Point lensCenter2;
    public Rect boundsRect2;
    public Rect firstEyeRect;
    /**
     * Maps image pixels to view pixels. fitImageToView builds it as a uniform scale plus a
     * centering translation.
     */
    public Matrix imageMatrix;
    public int[] borderPixels;
    /**
     * Reusable scratch rectangles for drawTouchedRegion: touchRect is in view coordinates,
     * mappedRect is the same area in image coordinates, and roundedRect is its integer form used
     * as the source rectangle.
     */
    public RectF mappedRect;
    public Rect roundedRect;
    public RectF touchRect;
    public Rect outlineRect;
    public int[] maskPixels1;
    public int[] maskPixels2;


    public enum PendingAction {
        NONE,

        APPLY,
        CANCEL
    }





    /**
     * A point together with a tangent offset. In buildSmoothPath a point plus its tangent gives
     * the outgoing Bezier handle, and a point minus its tangent gives the incoming one. toString
     * prints only the coordinates, as "x, y".
     */
    public class ControlPoint {

        public float coordX;

        public float coordY;

        public float tangentX;

        public float tangentY;

        public ControlPoint() {
        }

        @Override
        public String toString() {
            return coordX + ", " + coordY;
        }
    }

    /**
     * A mark to paint in onDraw. centerX and centerY are image coordinates that are mapped through
     * imageMatrix, and a mode of -1 selects the lens marker, which is sized from lensSize and not
     * from radius. pixelX and pixelY are view coordinates passed unchanged to drawTouchedRegion.
     */
    public class BrushDot {
        public int centerX;

        public int centerY;

        public int color;

        public int radius;

        public int mode;

        public int pixelX;
        public int pixelY;

        public BrushDot() {
        }
    }

    /**
     * Touch-tracking state. drawTouchedRegion keeps at most one of leftActive and rightActive set,
     * and these flags choose where the magnified preview is drawn.
     */
    public class DragState {
        public Point downTouch;

        public Point lastTouch;

        public int touchMode;
        public List<FaceLandmark> activePoints;
        public boolean leftActive;

        public List<FaceLandmark> selectedPoints;

        public int deltaX;
        public int deltaY;

        public int startX;
        public int startY;

        public int lastX;
        public int lastY;
        public List<FaceLandmark> historyPoints;
        public boolean rightActive;

        public List<FaceLandmark> pendingPoints;

        /**
         * Starts with neither side active, all coordinates zero and every list empty. The first
         * drawTouchedRegion call therefore falls to its last branch and selects the left side.
         */
        public DragState() {
            this.leftActive = false;
            this.rightActive = false;
            this.startX = 0;
            this.startY = 0;
            this.lastX = 0;
            this.lastY = 0;
            this.deltaX = 0;
            this.deltaY = 0;

            this.selectedPoints = new ArrayList<>();
            this.pendingPoints = new ArrayList<>();
            this.historyPoints = new ArrayList<>();
            this.activePoints = new ArrayList<>();
            this.lastTouch = new Point();
            this.downTouch = new Point();
            this.touchMode = 0;
        }
    }

    /**
     * Both sets are read on every onDraw. A null set is skipped, and because a HashSet has no
     * fixed order, overlapping dots may stack differently between frames.
     */
    public HashSet<BrushDot> touchPoints;
    public HashSet<BrushDot> cursorPoints;

    /**
     * Takes the photo and allocates the working copies, paints and empty landmark lists. Every
     * ready flag starts false, so no prepared region is used until its prepare method has run.
     */
    public MakeUpView(Context context, Bitmap original) {
        super(context);
        this.appContext = context;

        this.originalImage = original;
        this.eyeReady = false;
        this.maskReady = false;
        this.outlineReady = false;
        this.overlayReady = false;
        this.boundsReady = false;
        this.shapesReady = false;

        this.firstLayout = true;


        // Each copy is mutable so a Canvas can draw into it. Separate copies keep baseBitmap and
        // sourceBitmap unchanged while editBitmap is painted.
        baseBitmap = original.copy(Config.ARGB_8888, true);
        editBitmap = this.originalImage.copy(Bitmap.Config.ARGB_8888, true);
        sourceBitmap = this.originalImage.copy(Bitmap.Config.ARGB_8888, true);


        baseCanvas = new Canvas(baseBitmap);
        editCanvas = new Canvas(editBitmap);
        scratchCanvas = new Canvas();

        dragState = new DragState();

        // Filtering smooths the scaled drawing of editBitmap in onDraw and of the enlarged region
        // in the magnifier.
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        fillPaint = new Paint();
        xferPaint = new Paint();
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setStrokeWidth(1.0F);
        strokePaint.setColor(Color.BLACK);


        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(2147450704);
        dotPaint.setStyle(Style.FILL);
        // Only the white color set here is used until onDraw replaces it with each dot's color.
        cursorPaint = new Paint();
        cursorPaint.setColor(Color.WHITE);
        cursorPaint.setStrokeWidth(3.0F);
        cursorPaint.setStyle(Style.FILL);
        cursorPaint.setAntiAlias(true);


        eyePoints1 = new ArrayList<>();
        eyePoints2 = new ArrayList<>();


        browPoints = new ArrayList<>();
        facePoints1 = new ArrayList<>();
        facePoints2 = new ArrayList<>();


        maskPoints1 = new ArrayList<>();
        maskPoints2 = new ArrayList<>();


        this.initialized = false;
        this.colorReady = false;
    }

    /**
     * Builds two blurred mask patches from maskPoints1 and maskPoints2. The mode chooses which end
     * points are dropped and where the scale pivot sits. The blur radius is a twelfth of the face
     * width, so a 600 px wide face gives 50, which equals the fallback. A mode other than 1 to 4
     * leaves the earlier path in place.
     */
    public void buildMasks(int mode) {
        int blurSize;
        if (this.faceData != null) {
            blurSize = this.faceData.getBounds().width() / 12;
        } else {
            blurSize = 50;
        }
        // Both lists must hold points, otherwise the method returns and leaves maskReady and every
        // mask field as they were.
        if (maskPoints1 == null || maskPoints1.size() == 0 || maskPoints2 == null || maskPoints2.size() == 0) {
            return;
        }

        // The lists are copied because the mode branches remove points, and the caller's landmark
        // lists must stay whole for later calls.
        List<FaceLandmark> selectedPoints1 = new ArrayList<>();
        selectedPoints1.addAll(maskPoints1);

        List<FaceLandmark> selectedPoints2 = new ArrayList<>();
        selectedPoints2.addAll(maskPoints2);

        if (selectedPoints1.size() == 0 && this.faceData != null && this.faceData.getPoints1().size() != 0) {
            selectedPoints1.addAll(this.faceData.getPoints1());
        }


        if (selectedPoints1.size() == 0) {
            this.maskPath1 = new Path();
        } else {
            // Modes 3 and 4 keep every point, mode 2 drops the first point, and mode 1 drops the
            // first and the last. After trimming, mode 4 needs at least 4 points, and modes 1, 2
            // and 3 need at least 5 original points for the pivot indices read below.
            if (mode == 3 || mode == 4) {
                this.maskPath1 = FaceUtils.toPath(selectedPoints1);
            } else if (mode == 2) {
                selectedPoints1.remove(0);
                this.maskPath1 = FaceUtils.toPath(selectedPoints1);
            } else if (mode == 1) {
                selectedPoints1.remove(0);
                selectedPoints1.remove(selectedPoints1.size() - 1);
                this.maskPath1 = FaceUtils.toPath(selectedPoints1);
            }
        }
        // The patch rectangle is in image coordinates. Shifting the path by its top-left corner
        // lets the path draw directly into the patch-sized maskBitmap1.
        this.patchRect1 = FaceUtils.findBounds(this.maskPath1, this.sourceBitmap, blurSize);
        this.maskPath1.offset(-this.patchRect1.left, -this.patchRect1.top);
        // Recycling frees the native memory of the previous mask before a new one of possibly
        // different size replaces it.
        if (this.maskBitmap1 != null) {
            this.maskBitmap1.recycle();
        }
        this.maskBitmap1 = Bitmap.createBitmap(this.patchRect1.width(), this.patchRect1.height(), Config.ARGB_8888);
        if (this.maskBitmap1 != null && !this.maskBitmap1.isRecycled()) {
            this.maskCanvas2 = new Canvas(this.maskBitmap1);
            this.blurMaskPaint = new Paint();
            // The blur uses the same radius as the padding passed to findBounds above.
            this.blurMaskPaint.setMaskFilter(new BlurMaskFilter(blurSize, Blur.NORMAL));
            Matrix matrix = new Matrix();
            if (!selectedPoints1.isEmpty()) {
                if (mode == 4) {
                    // Mode 4 shrinks the path to 45% width and 65% height about a pivot placed an
                    // eighth of the way from point 1 to point 3 horizontally and a quarter of the
                    // way from point 3 to point 1 vertically, in patch coordinates. With point 1
                    // at (100,200), point 3 at (180,160) and the patch at (50,100), the pivot is
                    // (100+10-50, 160+10-100) = (60,70).
                    matrix.setScale(0.45F, 0.65F, ((selectedPoints1.get(1).getPoint().x + ((selectedPoints1.get(3).getPoint().x - selectedPoints1.get(1).getPoint().x) / 8.0F)) - this.patchRect1.left), ((selectedPoints1.get(3).getPoint().y + ((selectedPoints1.get(1).getPoint().y - selectedPoints1.get(3).getPoint().y) / 4.0F)) - this.patchRect1.top));
                } else if (mode == 2) {
                    matrix.setScale(0.45F, 0.55F, ((selectedPoints1.get(1).getPoint().x + ((selectedPoints1.get(3).getPoint().x - selectedPoints1.get(1).getPoint().x) / 4.0F)) - this.patchRect1.left), ((selectedPoints1.get(3).getPoint().y + ((selectedPoints1.get(1).getPoint().y - selectedPoints1.get(3).getPoint().y) / 2.0F)) - this.patchRect1.top));
                } else if (mode == 1) {
                    // Mode 1 pivots at the horizontal midpoint of points 0 and 2, level with point
                    // 0.
                    matrix.setScale(0.65F, 0.5F, ((selectedPoints1.get(0).getPoint().x + ((selectedPoints1.get(2).getPoint().x - selectedPoints1.get(0).getPoint().x) / 2.0F)) - this.patchRect1.left), (selectedPoints1.get(0).getPoint().y - this.patchRect1.top));
                } else if (mode == 3) {
                    // Mode 3 pivots a third of the way from point 1 to point 4 horizontally, level
                    // with point 1.
                    matrix.setScale(0.45F, 0.55F, ((selectedPoints1.get(1).getPoint().x + ((selectedPoints1.get(4).getPoint().x - selectedPoints1.get(1).getPoint().x) / 3.0F)) - this.patchRect1.left), (selectedPoints1.get(1).getPoint().y - this.patchRect1.top));
                }
            }
            this.maskPath1.transform(matrix);
            this.maskPaint1 = new Paint();

            // Holds one int per patch pixel, row-major, matching the size of maskBitmap1.
            this.maskPixels1 = new int[(this.patchRect1.width() * this.patchRect1.height())];
            // The second side repeats the same trimming and patch steps on its own copy of the
            // points.
            if (selectedPoints2.size() == 0 && this.faceData != null && this.faceData.getPoints2().size() != 0) {
                selectedPoints2.addAll(this.faceData.getPoints2());
            }
            if (selectedPoints2.size() == 0) {
                this.lowerMaskPath = new Path();
            } else {
                if (mode == 3 || mode == 4) {
                    this.lowerMaskPath = FaceUtils.toPath(selectedPoints2);
                } else if (mode == 2) {
                    selectedPoints2.remove(0);
                    this.lowerMaskPath = FaceUtils.toPath(selectedPoints2);
                } else if (mode == 1) {
                    selectedPoints2.remove(0);
                    selectedPoints2.remove(selectedPoints2.size() - 1);
                    this.lowerMaskPath = FaceUtils.toPath(selectedPoints2);
                }
            }
            this.maskRect2 = FaceUtils.findBounds(this.lowerMaskPath, this.sourceBitmap, blurSize);
            this.lowerMaskPath.offset(-this.maskRect2.left, -this.maskRect2.top);
            this.maskBitmap2 = Bitmap.createBitmap(this.maskRect2.width(), this.maskRect2.height(), Config.ARGB_8888);
            if (this.maskBitmap2 != null && !this.maskBitmap2.isRecycled()) {
                this.maskCanvas3 = new Canvas(this.maskBitmap2);
                Matrix transformMatrix = new Matrix();
                if (!selectedPoints2.isEmpty()) {
                    if (mode == 4) {
                        // The x term is written as point 1 minus an eighth of (point 1 minus point
                        // 3), which equals the first side's formula. Only the point list and the
                        // patch origin differ.
                        transformMatrix.setScale(0.45F, 0.65F, (selectedPoints2.get(1).getPoint().x - ((selectedPoints2.get(1).getPoint().x - selectedPoints2.get(3).getPoint().x) / 8.0F)) - this.maskRect2.left, (selectedPoints2.get(3).getPoint().y + ((selectedPoints2.get(1).getPoint().y - selectedPoints2.get(3).getPoint().y) / 4.0F)) - this.maskRect2.top);
                    } else if (mode == 2) {
                        transformMatrix.setScale(0.45F, 0.55F, (selectedPoints2.get(1).getPoint().x - ((selectedPoints2.get(1).getPoint().x - selectedPoints2.get(3).getPoint().x) / 4.0F)) - this.maskRect2.left, (selectedPoints2.get(3).getPoint().y + ((selectedPoints2.get(1).getPoint().y - selectedPoints2.get(3).getPoint().y) / 2.0F)) - this.maskRect2.top);
                    } else if (mode == 1) {
                        transformMatrix.setScale(0.65F, 0.5F, (selectedPoints2.get(0).getPoint().x - ((selectedPoints2.get(0).getPoint().x - selectedPoints2.get(2).getPoint().x) / 2.0F)) - this.maskRect2.left, (selectedPoints2.get(0).getPoint().y - this.maskRect2.top));
                    } else if (mode == 3) {
                        transformMatrix.setScale(0.45F, 0.55F, (selectedPoints2.get(1).getPoint().x - ((selectedPoints2.get(1).getPoint().x - selectedPoints2.get(4).getPoint().x) / 3.0F)) - this.maskRect2.left, (selectedPoints2.get(1).getPoint().y - this.maskRect2.top));
                    }
                }
                this.lowerMaskPath.transform(transformMatrix);


                this.maskPixels2 = new int[(this.maskRect2.width() * this.maskRect2.height())];
                // maskReady becomes true only after both patches, paths and pixel buffers exist.
                this.maskReady = true;
            }
        }
    }

    /**
     * Sets shapesReady at once, even when no eye points exist. Each eye outline is sampled, padded
     * by 5 px and shifted into its own patch, and the second eye is processed only when the first
     * list also has points.
     */
    public void prepareEyeShapes() {
        this.shapesReady = true;
        // Fills white, which with xferPaint in SRC_IN mode gives a mask that later content can be
        // clipped to.
        this.xferPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        this.fillPaint.setColor(Color.WHITE);
        this.fillPaint.setStyle(Style.FILL_AND_STROKE);
        this.fillPaint.setAntiAlias(true);

        if (this.eyePoints1 != null && this.eyePoints1.size() != 0) {
            this.firstEyePath = FaceUtils.toPath(FaceLandmark.sample(this.eyePoints1, 2, 20, false));
            this.shapeRect1 = FaceUtils.findBounds(this.firstEyePath, this.sourceBitmap, 5);
            this.firstEyePath.offset(-this.shapeRect1.left, -this.shapeRect1.top);
            if (this.eyePoints2 != null && this.eyePoints2.size() != 0) {
                this.secondEyePath = FaceUtils.toPath(FaceLandmark.sample(this.eyePoints2, 2, 20, false));
                this.patchRect2 = FaceUtils.findBounds(this.secondEyePath, this.sourceBitmap, 5);
                this.secondEyePath.offset(-this.patchRect2.left, -this.patchRect2.top);
            }
        }
    }

    /**
     * Sets colorReady at once. Only when both eye lists hold points does it build closed eye
     * shapes and fill a patch bitmap for each with that eye's average source color.
     */
    public void prepareColorLayers() {
        this.colorReady = true;
        this.xferPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        if (this.eyePoints1 != null && this.eyePoints1.size() != 0) {
            this.firstShapePath = FaceUtils.toClosedPath(FaceLandmark.sampleClosed(this.eyePoints1, 2, 20));
            this.colorRect1 = FaceUtils.boundsOf(this.firstShapePath, this.sourceBitmap);
            if (this.eyePoints2 != null && this.eyePoints2.size() != 0) {
                this.secondColorPath = FaceUtils.toClosedPath(FaceLandmark.sampleClosed(this.eyePoints2, 2, 20));
                this.colorRect2 = FaceUtils.boundsOf(this.secondColorPath, this.sourceBitmap);
                // The fill color is taken from the first eye's own rectangle before its fill, and
                // it is changed before the second fill, so each eye uses its own average.
                this.fillPaint.setColor(FaceUtils.averageColor(this.sourceBitmap, this.colorRect1));
                this.colorBitmap1 = Bitmap.createBitmap(this.colorRect1.width(), this.colorRect1.height(), Config.ARGB_8888);
                FaceUtils.fillRegion(scratchCanvas, this.firstShapePath, this.colorRect1, this.sourceBitmap, this.colorBitmap1, this.fillPaint);
                this.fillPaint.setColor(FaceUtils.averageColor(this.sourceBitmap, this.colorRect2));
                this.colorBitmap2 = Bitmap.createBitmap(this.colorRect2.width(), this.colorRect2.height(), Config.ARGB_8888);
                FaceUtils.fillRegion(this.scratchCanvas, this.secondColorPath, this.colorRect2, this.sourceBitmap, this.colorBitmap2, this.fillPaint);
                // The paths are shifted to patch coordinates only after fillRegion, which receives
                // them still in image coordinates together with their rectangles.
                this.firstShapePath.offset(-this.colorRect1.left, -this.colorRect1.top);
                this.secondColorPath.offset(-this.colorRect2.left, -this.colorRect2.top);
            }
        }
    }

    /**
     * Each eye's region is worked out from that eye's points plus the shared brow points, in
     * originalImage coordinates. boundsReady is set regardless of whether the lists hold points.
     */
    public void computeBounds() {
        this.boundsRect1 = FaceUtils.computeRegionBounds(this.eyePoints1, this.browPoints, this.originalImage);
        this.boundsRect2 = FaceUtils.computeRegionBounds(this.eyePoints2, this.browPoints, this.originalImage);
        this.boundsReady = true;
    }

    /**
     * Builds the lens bitmaps and patches for both eyes. It requires both eye lists to hold
     * points, otherwise nothing changes and eyeReady keeps its value.
     */
    public void loadEyeLenses() {
        if (this.eyePoints1 != null && this.eyePoints1.size() != 0) {
            if (this.eyePoints2 != null && this.eyePoints2.size() != 0) {
                this.firstEyePath = FaceUtils.toPath(this.eyePoints1);
                this.secondEyePath = FaceUtils.toPath(this.eyePoints2);
                this.firstEyeRect = FaceUtils.boundsOf(this.firstEyePath, this.sourceBitmap);
                this.secondEyeRect = FaceUtils.boundsOf(this.secondEyePath, this.sourceBitmap);
                // lensSize is fixed on the first pass only. For example, an eye 40 px high gives a
                // 60 px lens.
                if (this.firstLayout) {
                    this.firstLayout = false;
                    this.lensSize = (int) (this.firstEyeRect.height() * 1.5F);
                }

                if (this.lensCenter1 == null && this.firstEyeRect != null) {
                    this.lensCenter1 = new Point(this.firstEyeRect.centerX(), this.firstEyeRect.centerY());
                }


                // The lens rectangle is the union of the eye rectangle and a lensSize square
                // centered on lensCenter1. For an eye at (100,100,160,140) with center (130,120)
                // and lensSize 60, the square is (100,90,160,150) and the union is
                // (100,90,160,150).
                this.lensRect1 = new Rect();
                this.lensRect1.left = this.firstEyeRect.left > this.lensCenter1.x - (this.lensSize / 2) ? this.lensCenter1.x - (this.lensSize / 2) : this.firstEyeRect.left;
                this.lensRect1.top = this.firstEyeRect.top > this.lensCenter1.y - (this.lensSize / 2) ? this.lensCenter1.y - (this.lensSize / 2) : this.firstEyeRect.top;
                this.lensRect1.right = this.firstEyeRect.right <= this.lensCenter1.x + (this.lensSize / 2) ? this.lensCenter1.x + (this.lensSize / 2) : this.firstEyeRect.right;
                this.lensRect1.bottom = this.firstEyeRect.bottom <= this.lensCenter1.y + (this.lensSize / 2) ? this.lensCenter1.y + (this.lensSize / 2) : this.firstEyeRect.bottom;


                if (this.lensCenter2 == null && this.secondEyeRect != null) {
                    this.lensCenter2 = new Point(this.secondEyeRect.centerX(), this.secondEyeRect.centerY());
                }

                this.lensRect2 = new Rect();
                this.lensRect2.left = this.secondEyeRect.left > this.lensCenter2.x - (this.lensSize / 2) ? this.lensCenter2.x - (this.lensSize / 2) : this.secondEyeRect.left;
                this.lensRect2.top = this.secondEyeRect.top > this.lensCenter2.y - (this.lensSize / 2) ? this.lensCenter2.y - (this.lensSize / 2) : this.secondEyeRect.top;
                this.lensRect2.right = this.secondEyeRect.right <= this.lensCenter2.x + (this.lensSize / 2) ? this.lensCenter2.x + (this.lensSize / 2) : this.secondEyeRect.right;
                this.lensRect2.bottom = this.secondEyeRect.bottom <= this.lensCenter2.y + (this.lensSize / 2) ? this.lensCenter2.y + (this.lensSize / 2) : this.secondEyeRect.bottom;


                // The decode is mutable, and each decoded resource is then rescaled to exactly
                // lensSize by lensSize without filtering, so its pixels line up with lensPixels.
                Options resizeOptions = new Options();
                resizeOptions.inMutable = true;
                if (this.eyeLensMask != null && !this.eyeLensMask.isRecycled()) {
                    this.eyeLensMask.recycle();
                }
                this.eyeLensMask = BitmapFactory.decodeResource(this.appContext.getResources(), R.drawable.eyelensmask, resizeOptions);
                this.eyeLensMask = Bitmap.createScaledBitmap(this.eyeLensMask, this.lensSize, this.lensSize, false);

                // The mask is read row-major with its width as stride, so index y * lensSize + x
                // is pixel (x, y).
                this.lensPixels = new int[(this.eyeLensMask.getWidth() * this.eyeLensMask.getHeight())];
                this.eyeLensMask.getPixels(this.lensPixels, 0, this.eyeLensMask.getWidth(), 0, 0, this.eyeLensMask.getWidth(), this.eyeLensMask.getHeight());
                if (this.eyeLensBitmap != null && !this.eyeLensMask.isRecycled()) {
                    this.eyeLensBitmap.recycle();
                }
                this.eyeLensBitmap = BitmapFactory.decodeResource(this.appContext.getResources(), R.drawable.eye_lens, resizeOptions);
                this.eyeLensBitmap = Bitmap.createScaledBitmap(this.eyeLensBitmap, this.lensSize, this.lensSize, false);

                if (this.eyeBitmap1 != null && !this.eyeBitmap1.isRecycled()) {
                    this.eyeBitmap1.recycle();
                }
                // Each eye patch bitmap is sized to its lens rectangle, which is at least lensSize
                // on each side because the rectangle contains the lens square.
                this.eyeBitmap1 = Bitmap.createBitmap(this.lensRect1.width(), this.lensRect1.height(), Config.ARGB_8888);
                if (this.eyeBitmap2 != null && !this.eyeBitmap2.isRecycled()) {
                    this.eyeBitmap2.recycle();
                }
                this.eyeBitmap2 = Bitmap.createBitmap(this.lensRect2.width(), this.lensRect2.height(), Config.ARGB_8888);
                this.eyeReady = true;
            }
        }
    }

    /**
     * Builds the outline patch from facePoints2 and facePoints1 and requires both to be non-empty.
     * Both paths end up in outlineRect coordinates, a 5 px padded box around the smooth path, and
     * the source pixels under that box are copied into outlinePixels.
     */
    public void buildSmoothPath() {
        if (this.facePoints2 != null && this.facePoints2.size() != 0) {
            this.smoothPath = FaceUtils.toPath(this.facePoints2);
            if (this.facePoints1 != null && this.facePoints1.size() != 0) {
                this.faceOutlinePath = FaceUtils.toPath(this.facePoints1);

                // Tangent estimates for the last two points; the results are not kept.
                for (int i = this.facePoints2.size() - 2; i < this.facePoints2.size(); i++) {
                    // The guard skips index -1 when the list holds a single point. The end points
                    // take a one-sided difference and inner points a central difference, each
                    // divided by 3; points (0,0), (30,0) and (60,30) give the middle point a
                    // tangent of (20,10).
                    if (i >= 0) {
                        ControlPoint controlPoint1 = new ControlPoint();
                        controlPoint1.coordX = this.facePoints2.get(i).getPoint().x;
                        controlPoint1.coordY = this.facePoints2.get(i).getPoint().y;

                        if (i == 0) {
                            ControlPoint controlPoint2 = new ControlPoint();
                            controlPoint2.coordX = this.facePoints2.get(i + 1).getPoint().x;
                            controlPoint2.coordY = this.facePoints2.get(i + 1).getPoint().y;
                            controlPoint1.tangentX = (controlPoint2.coordX - controlPoint1.coordX) / 3.0F;
                            controlPoint1.tangentY = (controlPoint2.coordY - controlPoint1.coordY) / 3.0F;
                        } else if (i == this.facePoints2.size() - 1) {
                            ControlPoint controlPoint2 = new ControlPoint();
                            controlPoint2.coordX = this.facePoints2.get(i - 1).getPoint().x;
                            controlPoint2.coordY = this.facePoints2.get(i - 1).getPoint().y;
                            controlPoint1.tangentX = (controlPoint1.coordX - controlPoint2.coordX) / 3.0F;
                            controlPoint1.tangentY = (controlPoint1.coordY - controlPoint2.coordY) / 3.0F;
                        } else {
                            ControlPoint controlPoint2 = new ControlPoint();
                            ControlPoint controlPoint3 = new ControlPoint();
                            controlPoint2.coordX = this.facePoints2.get(i + 1).getPoint().x;
                            controlPoint2.coordY = this.facePoints2.get(i + 1).getPoint().y;
                            controlPoint3.coordX = this.facePoints2.get(i - 1).getPoint().x;
                            controlPoint3.coordY = this.facePoints2.get(i - 1).getPoint().y;
                            controlPoint1.tangentX = (controlPoint2.coordX - controlPoint3.coordX) / 3.0F;
                            controlPoint1.tangentY = (controlPoint2.coordY - controlPoint3.coordY) / 3.0F;
                        }
                    }
                }
                boolean isFirst = true;
                // The first point starts a new contour, and each later point adds a cubic segment
                // from the previous point to it.
                for (int i = 0; i < this.facePoints2.size(); i++) {
                    ControlPoint controlPoint1 = new ControlPoint();
                    controlPoint1.coordX = this.facePoints2.get(i).getPoint().x;
                    controlPoint1.coordY = this.facePoints2.get(i).getPoint().y;

                    if (isFirst) {
                        this.smoothPath.moveTo(controlPoint1.coordX, controlPoint1.coordY);
                        isFirst = false;
                    } else {
                        ControlPoint controlPoint2 = new ControlPoint();
                        controlPoint2.coordX = this.facePoints2.get(i - 1).getPoint().x;
                        controlPoint2.coordY = this.facePoints2.get(i - 1).getPoint().y;
                        this.smoothPath.cubicTo(controlPoint2.coordX + controlPoint2.tangentX, controlPoint2.coordY + controlPoint2.tangentY, controlPoint1.coordX - controlPoint1.tangentX, controlPoint1.coordY - controlPoint1.tangentY, controlPoint1.coordX, controlPoint1.coordY);
                    }
                }
                // The shift is applied to both paths so that the outline and the smooth path stay
                // aligned inside the same patch.
                this.outlineRect = FaceUtils.findBounds(this.smoothPath, this.sourceBitmap, 5);
                this.smoothPath.offset(-this.outlineRect.left, -this.outlineRect.top);
                this.faceOutlinePath.offset(-this.outlineRect.left, -this.outlineRect.top);
                // The blur paint softens fills by 5 px. The clear paint erases pixels under its
                // shape with a 2 px soft edge, because CLEAR sets the destination to transparent.
                this.outlineBlurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                this.outlineBlurPaint.setStyle(Style.FILL_AND_STROKE);
                this.outlineBlurPaint.setMaskFilter(new BlurMaskFilter(5.0F, Blur.NORMAL));
                this.outlineClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                this.outlineClearPaint.setColor(Color.TRANSPARENT);
                this.outlineClearPaint.setStyle(Style.FILL_AND_STROKE);
                this.outlineClearPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
                this.outlineClearPaint.setMaskFilter(new BlurMaskFilter(2.0F, Blur.NORMAL));
                // A zero or negative area skips allocation, and outlineReady then stays as it was.
                if (this.outlineRect.width() * this.outlineRect.height() > 0) {
                    this.outlinePixels = new int[(this.outlineRect.width() * this.outlineRect.height())];
                    // getPixels needs outlineRect to lie inside sourceBitmap, and it uses the
                    // rectangle's width as stride so the buffer is packed row-major.
                    this.sourceBitmap.getPixels(this.outlinePixels, 0, this.outlineRect.width(), this.outlineRect.left, this.outlineRect.top, this.outlineRect.width(), this.outlineRect.height());
                    if (this.skinBitmap != null && !this.skinBitmap.isRecycled()) {
                        this.skinBitmap.recycle();
                    }
                    this.skinBitmap = Bitmap.createBitmap(this.outlineRect.width(), this.outlineRect.height(), Config.ARGB_8888);
                    if (this.skinBitmap != null && !this.skinBitmap.isRecycled()) {
                        this.maskCanvas4 = new Canvas(this.skinBitmap);
                        this.maskPaint2 = new Paint();
                        this.outlineReady = true;
                    }
                }
            }
        }
    }

    /**
     * Both bitmaps are copies of the same original, so drawing at the origin replaces every pixel
     * and undoes all painting on editBitmap.
     */
    public void copyBaseToEdit() {
        editCanvas.drawBitmap(this.baseBitmap, 0.0F, 0.0F, null);
    }

    /**
     * Builds an overlay bitmap the size of viewRect together with a rectangle path around it, four
     * corner triangles and the eye and face paths in overlay coordinates. overlayReady needs a
     * non-empty viewRect and all three of eyePoints1, eyePoints2 and facePoints2 to hold points.
     */
    public void prepareOverlayPaths() {
        if (this.overlayBitmap != null) {
            this.overlayBitmap.recycle();
        }
        if (this.viewRect != null && this.viewRect.width() != 0 && this.viewRect.height() != 0) {
            // After the zero checks, a positive product also rules out a rectangle with exactly
            // one negative side.
            if (this.viewRect.width() * this.viewRect.height() > 0) {
                this.overlayBitmap = Bitmap.createBitmap(this.viewRect.width(), this.viewRect.height(), Config.ARGB_8888);
                if (this.overlayBitmap != null && !this.overlayBitmap.isRecycled()) {
                    this.overlayCanvas = new Canvas(this.overlayBitmap);
                    this.borderPath = new Path();
                    this.borderPath.moveTo(this.viewRect.width() * 0.0F, this.viewRect.height() * 0.0F);
                    this.borderPath.lineTo(this.viewRect.width() * 1.0F, this.viewRect.height() * 0.0F);
                    this.borderPath.lineTo(this.viewRect.width() * 1.0F, this.viewRect.height() * 1.0F);
                    this.borderPath.lineTo(this.viewRect.width() * 0.0F, this.viewRect.height() * 1.0F);
                    this.borderPath.lineTo(this.viewRect.width() * 0.0F, this.viewRect.height() * 0.0F);
                    this.borderPath.close();
                    this.blurPaint = new Paint();
                    // The radius uses integer division, so a 600 px wide view gives 100.
                    this.blurPaint.setMaskFilter(new BlurMaskFilter(this.viewRect.width() / 6, Blur.NORMAL));
                    // The buffer is allocated only while null and is kept afterwards at its first
                    // size.
                    if (this.borderPixels == null) {
                        this.borderPixels = new int[(this.viewRect.width() * this.viewRect.height())];
                    }
                    this.overlayPaint = new Paint();
                    if (this.eyePoints1 != null && this.eyePoints1.size() != 0) {
                        this.faceEdgePath1 = FaceUtils.toPath(this.eyePoints1);
                        if (this.eyePoints2 != null && this.eyePoints2.size() != 0) {
                            this.secondShapePath = FaceUtils.toPath(this.eyePoints2);
                            if (this.facePoints2 != null && this.facePoints2.size() != 0) {
                                this.faceEdgePath2 = FaceUtils.toPath(this.facePoints2);
                                // The corner triangles each span part of one edge and half the
                                // height. For a 300 by 400 view they are (0,0)-(100,0)-(0,200),
                                // (198,0)-(300,0)-(300,200), (300,400)-(150,400)-(300,200) and
                                // (0,400)-(150,400)-(0,200).
                                this.cornerPath1 = new Path();
                                this.cornerPath1.moveTo(0.0F, 0.0F);
                                this.cornerPath1.lineTo(this.viewRect.width() / 3, 0.0F);
                                this.cornerPath1.lineTo(0.0F, this.viewRect.height() / 2);
                                this.cornerPath1.lineTo(0.0F, 0.0F);
                                this.cornerPath1.close();
                                this.cornerPath2 = new Path();
                                this.cornerPath2.moveTo(this.viewRect.width() * 0.66F, 0.0F);
                                this.cornerPath2.lineTo(this.viewRect.width() * 1.0F, 0.0F);
                                this.cornerPath2.lineTo(this.viewRect.width() * 1.0F, this.viewRect.height() / 2);
                                this.cornerPath2.lineTo(this.viewRect.width() * 0.66F, 0.0F);
                                this.cornerPath2.close();
                                this.cornerPath3 = new Path();
                                this.cornerPath3.moveTo(this.viewRect.width() * 1.0F, this.viewRect.height() * 1.0F);
                                this.cornerPath3.lineTo(this.viewRect.width() / 2, this.viewRect.height() * 1.0F);
                                this.cornerPath3.lineTo(this.viewRect.width() * 1.0F, this.viewRect.height() / 2);
                                this.cornerPath3.lineTo(this.viewRect.width() * 1.0F, this.viewRect.height() * 1.0F);
                                this.cornerPath3.close();
                                this.cornerPath4 = new Path();
                                this.cornerPath4.moveTo(this.viewRect.width() * 0.0F, this.viewRect.height() * 1.0F);
                                this.cornerPath4.lineTo(this.viewRect.width() / 2, this.viewRect.height() * 1.0F);
                                this.cornerPath4.lineTo(this.viewRect.width() * 0.0F, this.viewRect.height() / 2);
                                this.cornerPath4.lineTo(this.viewRect.width() * 0.0F, this.viewRect.height() * 1.0F);
                                this.cornerPath4.close();
                                // The paths start in viewRect's frame and are shifted by its
                                // top-left corner so they line up with the overlay bitmap.
                                this.faceEdgePath1.offset(-this.viewRect.left, -this.viewRect.top);
                                this.secondShapePath.offset(-this.viewRect.left, -this.viewRect.top);
                                this.faceEdgePath2.offset(-this.viewRect.left, -this.viewRect.top);
                                this.overlayReady = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws an enlarged view of the image under a touch at view point (x, y). The area is a 2 *
     * brushRadius square mapped back into baseBitmap. touchRect, mappedRect, roundedRect,
     * inverseMatrix, imageMatrix, activeRect and fullRect must all be set before this runs,
     * because the method writes into them or reads them.
     */
    public final void drawTouchedRegion(Canvas canvas, int x, int y) {
        // Move the magnified preview to the other area when the touch enters the active one.
        if (this.activeRect.contains(x, y) && this.dragState.leftActive) {
            this.dragState.rightActive = true;
            this.dragState.leftActive = false;
        } else if (this.fullRect.contains(x, y) && this.dragState.rightActive) {
            this.dragState.rightActive = false;
            this.dragState.leftActive = true;
        } else if (this.dragState.leftActive) {
            this.dragState.rightActive = false;
            this.dragState.leftActive = true;
        } else if (this.dragState.rightActive) {
            this.dragState.rightActive = true;
            this.dragState.leftActive = false;
        } else {
            this.dragState.rightActive = false;
            this.dragState.leftActive = true;
        }


        // The square is pushed right or down, not shrunk, near the top-left edge. With brushRadius
        // 40, a touch at (20,100) gives (0,60,80,140).
        int left;
        if (x < this.brushRadius) {
            left = 0;
        } else {
            left = x - this.brushRadius;
        }
        int top;
        if (y < this.brushRadius) {
            top = 0;
        } else {
            top = y - this.brushRadius;
        }
        int right = left + (this.brushRadius * 2);
        int bottom = top + (this.brushRadius * 2);

        this.touchRect.left = left;
        this.touchRect.top = top;
        this.touchRect.right = right;
        this.touchRect.bottom = bottom;
        // When imageMatrix comes from fitImageToView it is a positive scale plus a translation, so
        // it can always be inverted.
        this.imageMatrix.invert(this.inverseMatrix);
        this.inverseMatrix.mapRect(this.mappedRect, this.touchRect);
        // Each overflow is removed by sliding the rectangle back inside the image while keeping
        // its size. In an image 1000 px wide, (950,0,1030,80) becomes (920,0,1000,80), and
        // (-10,50,90,150) becomes (0,50,100,150).
        if (this.mappedRect.left < 0.0F) {
            this.mappedRect.right -= this.mappedRect.left;
            this.mappedRect.left = 0.0F;
        }
        if (this.mappedRect.top < 0.0F) {
            this.mappedRect.bottom -= this.mappedRect.top;
            this.mappedRect.top = 0.0F;
        }
        if (this.mappedRect.right > this.originalImage.getWidth()) {
            this.mappedRect.left -= this.mappedRect.right - this.originalImage.getWidth();
            this.mappedRect.right = this.originalImage.getWidth();
        }
        if (this.mappedRect.bottom > this.originalImage.getHeight()) {
            this.mappedRect.top -= this.mappedRect.bottom - this.originalImage.getHeight();
            this.mappedRect.bottom = this.originalImage.getHeight();
        }


        // The source is baseBitmap, so the enlarged preview shows the unedited copy and not
        // editBitmap.
        this.mappedRect.round(this.roundedRect);
        if (this.dragState.leftActive) {
            canvas.drawBitmap(this.baseBitmap, this.roundedRect, this.activeRect, this.bitmapPaint);
        } else {
            canvas.drawBitmap(this.baseBitmap, this.roundedRect, this.fullRect, this.bitmapPaint);
        }
    }

    /**
     * Writes editBitmap as a PNG named by the current time in milliseconds under
     * AppConstants.saveDirectory. Missing parent folders are created first. Any failure is only
     * printed, and the path is returned even when nothing was written.
     */
    public String saveImageToFile() {
        String filePath = AppConstants.saveDirectory + System.currentTimeMillis() + ".png";
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream outputStream = new FileOutputStream(filePath);
            try {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                this.editBitmap.compress(CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            } finally {
                // Closing in finally releases the file even when compress or flush throws.
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    //Save image to gallery:

    public Uri saveToGallery(Context context, String imageSubFolderName, String imageName) {
        // Adds a row to the media store images table under Pictures/<subfolder> with the given
        // name plus ".jpg", then writes editBitmap into it as a JPEG at quality 100. The
        // RELATIVE_PATH column exists from Android 10 on. The method returns the new row's Uri, or
        // null on any failure.
        Uri imageUri = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName + ".jpg");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + imageSubFolderName);
            imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            // requireNonNull turns a failed insert into an exception, so the catch below handles
            // it like any other write error.
            OutputStream fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
            this.editBitmap.compress(CompressFormat.JPEG, 100, fos);
            Objects.requireNonNull(fos);
            fos.close();
        } catch (Exception ex) {
            // A failed save leaves no entry behind, and the caller gets null.
            if (imageUri != null) {
                context.getContentResolver().delete(imageUri, null, null);
            }
            imageUri = null;
        }
        return imageUri;
    }

    /**
     * Scales by the smaller of the two ratios so the whole image fits, then centers it. A 1000 by
     * 500 image in an 800 by 800 view gets scale 0.8, which gives 800 by 400 at offset (0,200). A
     * zero or negative size leaves the old matrix in place.
     */
    public final void fitImageToView(int viewWidth, int viewHeight) {
        if (viewWidth > 0 && viewHeight > 0) {
            float imageWidth = this.originalImage.getWidth();
            float imageHeight = this.originalImage.getHeight();
            float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
            this.imageMatrix = new Matrix();
            this.imageMatrix.reset();
            this.imageMatrix.postScale(scale, scale);
            this.imageMatrix.postTranslate((viewWidth - (imageWidth * scale)) / 2.0F, (viewHeight - (imageHeight * scale)) / 2.0F);
            // Redraws with the new matrix at once.
            invalidate();
        }
    }

    /**
     * Draws editBitmap first, so the dots and magnifier previews are painted on top of it. Any
     * error from that first draw shows a short message and skips the rest of the frame.
     */
    @Override
    public void onDraw(Canvas canvas) {
        try {
            canvas.drawBitmap(this.editBitmap, this.imageMatrix, this.bitmapPaint);
        } catch (OutOfMemoryError error) {
            Toast.makeText(getContext(), "Memory Full ," + "Free some space.", Toast.LENGTH_SHORT).show();
            return;
        } catch (NullPointerException error) {
            Toast.makeText(getContext(), "Problem while saving image.", Toast.LENGTH_SHORT).show();
            return;
        } catch (Exception error) {
            Toast.makeText(getContext(), "Something went wrong.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.touchPoints != null) {
            for (BrushDot brushDot : this.touchPoints) {
                // Dot centers are stored in image pixels and mapped to view pixels in place.
                // mapRadius scales each radius by the same factor, so the marks keep their size
                // relative to the image.
                float[] center = new float[]{brushDot.centerX, brushDot.centerY};
                this.imageMatrix.mapPoints(center);
                this.cursorPaint.setColor(brushDot.color);
                // The lens marker is an outer circle of half lensSize in dotPaint with an inner
                // dot of a tenth of lensSize in the dot's color. A 60 px lens gives image radii 30
                // and 6.
                if (brushDot.mode == -1) {
                    canvas.drawCircle(center[0], center[1], this.imageMatrix.mapRadius(this.lensSize / 2), this.dotPaint);
                    canvas.drawCircle(center[0], center[1], this.imageMatrix.mapRadius(this.lensSize / 10), this.cursorPaint);
                } else {
                    // Other dots are a filled circle in their own color with a 1 px black outline
                    // of the same radius.
                    canvas.drawCircle(center[0], center[1], this.imageMatrix.mapRadius(brushDot.radius), this.cursorPaint);
                    canvas.drawCircle(center[0], center[1], this.imageMatrix.mapRadius(brushDot.radius), this.strokePaint);

                }
            }
        }
        // Previews are drawn last so they cover the image and the dots wherever they overlap.
        if (this.cursorPoints != null) {
            for (BrushDot brushDot : this.cursorPoints) {
                drawTouchedRegion(canvas, brushDot.pixelX, brushDot.pixelY);
            }
        }

    }

    /**
     * Runs on the first layout and on each later resize, so imageMatrix exists and always matches
     * the current view size before drawing.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImageToView(w, h);
    }
}
