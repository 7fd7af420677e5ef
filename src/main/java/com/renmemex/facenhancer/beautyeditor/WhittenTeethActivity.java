/*
 * Lets the user brush teeth whitening onto a photo and hands the result back to the caller.
 * onCreate decodes the image named by the "imagePath" extra and makes a whitened copy with a
 * GPUImage filter. Two stacked views then show a bottom layer, whitened or original, under a top
 * mask that starts as a copy of the source. Strokes clear mask pixels so the bottom shows through,
 * while apply and erase flatten both layers into a new mask and swap the bottom. Zoom mode pans
 * both views together, and done saves the flattened image and finishes.
 */
package com.renmemex.facenhancer.beautyeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.glowlabels.android.ImageViewTouch;
import com.glowlabels.android.ImageViewTouchAndDraw;
import com.renmemex.facenhancer.R;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import utils.AppConstants;
import utils.ImageSaver;

public class WhittenTeethActivity extends Activity implements View.OnTouchListener {
    public LinearLayout zoomButton;
    public LinearLayout applyButton;
    public LinearLayout eraseButton;
    public LinearLayout doneButton;

    public ImageView zoomIcon;
    public ImageView applyIcon;
    public ImageView eraseIcon;
    public TextView zoomLabel;
    public TextView applyLabel;
    public TextView eraseLabel;
    public TextView editLabel;

    /**
     * Tab tint colours read in initViews: activeColor marks the selected tool, inactiveColor the
     * others.
     */
    public int activeColor;
    public int inactiveColor;

    /**
     * Size of the decoded source; combineBitmaps and initPaint size each layer to it, so layers
     * drawn at the origin line up pixel for pixel.
     */
    public int imageWidth = 0;
    public int imageHeight = 0;

    public Context activityContext;
    public ImageViewTouch originalImageView;
    public ImageViewTouch editImageView;

    /**
     * Static, so shared by every instance of the activity; onDestroy recycles it and sets it to
     * null.
     */
    public static Bitmap cachedBitmap;

    /**
     * Result code sent back when hasEdits is true; unedited exits send RESULT_CANCELED instead.
     */
    public int resultCode = 500;
    /**
     * When true, touches pan and zoom both image views instead of drawing on the mask.
     */
    public boolean zoomMode = false;

    /**
     * Holds only the current stroke segment; what has been erased lives in maskBitmap, not in the
     * path.
     */
    public Path strokePath;
    public Paint maskPaint;
    /**
     * Top layer shown in editImageView; strokes clear its pixels to reveal the bottom layer, and
     * combineBitmaps replaces it with a flattened copy of both layers.
     */
    public Bitmap maskBitmap = null;
    public Canvas maskCanvas;

    /**
     * Flattened bottom-plus-top image built by combineBitmaps and then copied into the new mask.
     */
    public Bitmap resultBitmap = null;
    public Canvas combinedCanvas = null;

    public Context baseContext;
    /**
     * First the incoming content URI or file path, later overwritten with the saved location.
     */
    public String imagePath;
    /**
     * Last accepted touch point in view coordinates, used as the control point of the next curve
     * segment.
     */
    public float lastY;
    public float lastX;
    /**
     * Multiplier for the blur radius in initPaint; at 1 the radius is 15.
     */
    public final float unitScale = 1;


    public Bitmap sourceBitmap = null;
    public Bitmap whittenBitmap = null;
    public File tempFile;
    /**
     * Set by initPaint so the first updateImages call installs bitmaps with the Reset variant and
     * skips flattening.
     */
    public boolean resetPending = false;
    /**
     * Mode for that first updateImages call; 1 puts the whitened bitmap under the mask.
     */
    public int initialMode = 1;

    /**
     * Set by any touch on the edit view, zoom gestures included, and by the apply and erase
     * buttons; decides whether done saves a new image and which result code is sent.
     */
    public Boolean hasEdits = false;

    /**
     * Runs the filter that AssetLoader loads through GPUImage and returns the filtered bitmap; any
     * exception or OutOfMemoryError yields null, which onCreate treats as fatal.
     */
    public Bitmap whitenBitmap(Bitmap inputBitmap) {

        Bitmap filteredBitmap = null;
        try {

            AssetLoader assetLoader = new AssetLoader();

            GPUImage gpuImage = new GPUImage(this);
            gpuImage.setFilter(assetLoader.loadFilter(activityContext));
            gpuImage.setImage(inputBitmap);

            filteredBitmap = gpuImage.getBitmapWithFilterApplied(inputBitmap);
        } catch (Exception e) {
            // filtering failed, no whitened bitmap
        } catch (OutOfMemoryError e) {
        }
        return filteredBitmap;
    }

    /**
     * Called on finger-up; only drops the pending path, since moveStroke has already drawn each
     * segment into the mask.
     */
    public final void clearStroke() {
        strokePath.reset();
    }

    public final void moveStroke(float x, float y) {
        // Moves under one pixel on both axes are ignored, so lastX and lastY stay put and jitter
        // adds no segments.
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 1.0f || dy >= 1.0f) {
            // Smooths the line with a quadratic curve from the previous midpoint to the midpoint
            // of the last and new points, using the last point as control. For example, last
            // (10,10) and new (14,10) give a curve ending at (12,10), and the path restarts there.
            strokePath.quadTo(lastX, lastY, (x + lastX) / 2.0f, (y + lastY) / 2.0f);
            maskCanvas.drawPath(strokePath, maskPaint);
            // Resetting after each draw keeps every drawPath to the newest segment instead of
            // redrawing the whole stroke.
            strokePath.reset();
            strokePath.moveTo((lastX + x) / 2.0f, (lastY + y) / 2.0f);
            lastX = x;
            lastY = y;
        }
    }

    public final void startStroke(float x, float y) {
        strokePath.reset();
        strokePath.moveTo(x, y);
        lastX = x;
        lastY = y;
        // Replaces the width of 30 set in initPaint; being in view units under the mask canvas
        // matrix, the brush keeps about the same on-screen size at any zoom.
        maskPaint.setStrokeWidth(55.0f);
    }

    /**
     * Returns the file as a file URI, with resultCode if edited and RESULT_CANCELED otherwise; if
     * the file does not exist nothing is set and the activity stays open.
     */
    public final void finishWithFile(String path) {
        File file = new File(path);

        if (file.exists()) {
            Intent intent = new Intent();
            intent.setData(Uri.fromFile(file));
            if (hasEdits) {
                setResult(resultCode, intent);
            } else {
                setResult(RESULT_CANCELED, intent);
            }
            hasEdits = Boolean.FALSE;
            finish();
        }
    }

    /**
     * Same as finishWithFile but for content URIs, and without an existence check.
     */
    public final void finishWithUri(String uriString) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(uriString));
        if (hasEdits) {
            setResult(resultCode, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        hasEdits = Boolean.FALSE;
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back never hands over the edited image; the result is a cancel and hasEdits is cleared.
        setResult(RESULT_CANCELED, new Intent());
        hasEdits = Boolean.FALSE;
        finish();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_whitten_teeth);

        activityContext = this;

        imagePath = getIntent().getStringExtra("imagePath");
        // From Android 10 the extra is parsed as a content URI and read through a file descriptor;
        // earlier versions treat it as a file path. A failed open or decode is logged and leaves
        // sourceBitmap null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.parse(imagePath), "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                sourceBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                parcelFileDescriptor.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            sourceBitmap = BitmapFactory.decodeFile(imagePath);
        }
        // An image that cannot be read or decoded ends the screen with no result.
        if (sourceBitmap == null) {
            Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();


        zoomButton = findViewById(R.id.whitten_button_zoom_img);

        applyButton = findViewById(R.id.whitten_button_apply_whitten);

        eraseButton = findViewById(R.id.whitten_button_erasor_img);
        originalImageView = findViewById(R.id.whittenimg);
        editImageView = findViewById(R.id.whittenimg1);
        doneButton = findViewById(R.id.whittenteeth_done_btn);

        // Only the top view takes touches; onTouch forwards them to the bottom view in zoom mode.
        editImageView.setOnTouchListener(this);

        baseContext = getBaseContext();

        whittenBitmap = whitenBitmap(sourceBitmap);
        // Without a whitened copy there is nothing to apply, so the screen ends with no result.
        if (whittenBitmap == null) {
            Toast.makeText(getApplicationContext(), "problem while loading image..", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // initPaint needs the image size, sourceBitmap and whittenBitmap, so it runs only after
        // both null checks; initViews must run before any tab highlight is called.
        initPaint();

        initViews();

        applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                highlightZoomTab();
                hasEdits = Boolean.TRUE;
                zoomMode = false;
                // Flattens the current layers into the mask, then puts the whitened bitmap
                // underneath so new strokes reveal whitening.
                updateImages(1, 1);
            }
        });
        eraseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                highlightEraseTab();
                hasEdits = Boolean.TRUE;
                zoomMode = false;
                // Flattens, then puts the original underneath so new strokes reveal the unwhitened
                // photo, undoing whitening where drawn.
                updateImages(1, 2);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hasEdits) {
                    ImageSaver imageSaver = new ImageSaver();
                    // The flattened result replaces the maskBitmap reference and is what gets
                    // saved.
                    maskBitmap = renderEditedBitmap();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String imageName = UUID.randomUUID().toString();
                        // Saves under a random UUID name, records the returned value as a URI in
                        // AppConstants.savedUris and finishes with it.
                        imagePath = String.valueOf(imageSaver.saveToMediaStore(activityContext, "FaceEnhancer", maskBitmap, imageName));
                        AppConstants.savedUris.add(Uri.parse(imagePath));
                        finishWithUri(imagePath);
                        return;
                    }
                    // Older versions write to the fixed temp.png file and return its path.
                    imagePath = saveBitmapToTemp(maskBitmap);
                    finishWithFile(imagePath);
                } else {
                    // Without edits the caller gets back its own input, marked RESULT_CANCELED by
                    // the finish methods.
                    String incomingPath = getIntent().getStringExtra("imagePath");
                    if (incomingPath != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            finishWithUri(incomingPath);
                        } else {
                            finishWithFile(incomingPath);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "image path not found please try again..", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        });

        zoomButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                highlightApplyTab();
                if (!zoomMode) {
                    // Zoom stays on until apply or erase is pressed; the zoom button never turns
                    // it off.
                    zoomMode = true;
                }
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
        // Recycles each bitmap still held, including the static cachedBitmap shared by all
        // instances; no view may draw these bitmaps afterwards.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
            System.gc();
        }
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
            System.gc();
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
            System.gc();
        }
        if (whittenBitmap != null && !whittenBitmap.isRecycled()) {
            whittenBitmap.recycle();
            whittenBitmap = null;
            System.gc();
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
            System.gc();
        }
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        hasEdits = Boolean.TRUE;
        ImageViewTouchAndDraw touchedView = (ImageViewTouchAndDraw) view;
        if (!zoomMode) {
            // Builds a view-to-bitmap mapping from the top view's image matrix by undoing its
            // translation and then applying the inverse scale. With scale 2 and translation
            // (100,50), a touch at (300,250) becomes (200,200), then (100,100) in the bitmap.
            // Rotation and skew are not taken into account.
            Matrix touchToBitmap = new Matrix();
            Matrix imageMatrix = new Matrix(touchedView.getImageMatrix());
            float[] imageValues = getMatrixValues(imageMatrix);
            imageMatrix.invert(imageMatrix);
            float[] inverseValues = getMatrixValues(imageMatrix);
            touchToBitmap.postTranslate(-imageValues[2], -imageValues[5]);
            touchToBitmap.postScale(inverseValues[0], inverseValues[4]);
            // Set before each event so strokes land under the finger after any pan or zoom.
            maskCanvas.setMatrix(touchToBitmap);
            int action = motionEvent.getAction();
            // Other actions only refresh the view.
            if (action == MotionEvent.ACTION_DOWN) {
                startStroke(motionEvent.getX(), motionEvent.getY());
            } else if (action == MotionEvent.ACTION_UP) {
                clearStroke();
            } else if (action == MotionEvent.ACTION_MOVE) {
                moveStroke(motionEvent.getX(), motionEvent.getY());
            }
            // Reassigning the bitmap makes the view show the updated mask.
            touchedView.setImageBitmap(maskBitmap);
            return true;
        }
        // Zoom mode: both views switch to matrix scaling and get the same event so they stay
        // aligned; the casts require both to be ImageViewTouchAndDraw. An IllegalArgumentException
        // drops the event and returns false.
        touchedView.setScaleType(ImageView.ScaleType.MATRIX);
        originalImageView.setScaleType(ImageView.ScaleType.MATRIX);
        try {
            ((ImageViewTouchAndDraw) originalImageView).setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
            ((ImageViewTouchAndDraw) editImageView).setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
            originalImageView.onTouchEvent(motionEvent);
            return touchedView.onTouchEvent(motionEvent);
        } catch (IllegalArgumentException e) {
        }
        return false;
    }

    /**
     * Marks the apply tab active and the zoom and erase tabs inactive; the apply button calls it.
     */
    public final void highlightZoomTab() {
        applyIcon.setColorFilter(activeColor);
        applyLabel.setTextColor(activeColor);

        zoomIcon.setColorFilter(inactiveColor);
        zoomLabel.setTextColor(inactiveColor);

        eraseIcon.setColorFilter(inactiveColor);
        eraseLabel.setTextColor(inactiveColor);
    }

    /**
     * Marks the erase tab active and the others inactive; the erase button calls it.
     */
    public final void highlightEraseTab() {
        applyIcon.setColorFilter(inactiveColor);
        applyLabel.setTextColor(inactiveColor);

        zoomIcon.setColorFilter(inactiveColor);
        zoomLabel.setTextColor(inactiveColor);

        eraseIcon.setColorFilter(activeColor);
        eraseLabel.setTextColor(activeColor);
    }

    /**
     * Marks the zoom tab active and the others inactive; the zoom button calls it.
     */
    public final void highlightApplyTab() {
        applyIcon.setColorFilter(inactiveColor);
        applyLabel.setTextColor(inactiveColor);

        zoomIcon.setColorFilter(activeColor);
        zoomLabel.setTextColor(activeColor);

        eraseIcon.setColorFilter(inactiveColor);
        eraseLabel.setTextColor(inactiveColor);
    }

    /**
     * Draws bottom then top at the origin into a fresh resultBitmap of the source size, then makes
     * a new blank maskBitmap and copies the result into it, so the flattened image becomes the
     * next top layer. The old mask is recycled only after it was drawn, since top is the bitmap
     * set on editImageView, normally maskBitmap.
     */
    public void combineBitmaps(Bitmap bottom, Bitmap top) {
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }

        resultBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);

        combinedCanvas = new Canvas();
        combinedCanvas.setBitmap(resultBitmap);
        combinedCanvas.drawBitmap(bottom, 0.0f, 0.0f, null);
        combinedCanvas.drawBitmap(top, 0.0f, 0.0f, null);
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        }

        // Rebuilt because the old canvas still targets the recycled mask.
        maskCanvas = new Canvas();
        maskCanvas.setBitmap(maskBitmap);
        maskCanvas.drawBitmap(resultBitmap, 0.0f, 0.0f, null);
    }

    public static float[] getMatrixValues(Matrix matrix) {

        // Returns the nine values in row-major order: 0 and 4 are the x and y scales, 2 and 5 the
        // x and y translations.
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    public final Bitmap renderEditedBitmap() {
        // Flattens whichever bottom bitmap originalImageView shows with the mask into a new bitmap
        // of the source size; requires a BitmapDrawable in that view.
        Bitmap b = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap m = ((BitmapDrawable) originalImageView.getDrawable()).getBitmap();
        Canvas c = new Canvas();
        c.setBitmap(b);
        c.drawBitmap(m, 0.0f, 0.0f, null);
        c.drawBitmap(maskBitmap, 0.0f, 0.0f, null);
        return b;
    }

    public void updateImages(int combine, int mode) {
        // The first call after initPaint clears the flag, skips flattening and installs bitmaps
        // with setImageBitmapReset. Afterwards, a nonzero combine flattens first; mode 1 shows
        // whitened underneath, mode 2 the source, and any other mode only flattens.
        if (resetPending) {
            resetPending = false;
            if (mode != 1) {
                if (mode == 2) {
                    originalImageView.setImageBitmapReset(sourceBitmap, true, null);
                    editImageView.setImageBitmapReset(maskBitmap, true, null);
                }
            } else {
                originalImageView.setImageBitmapReset(whittenBitmap, true, null);
                editImageView.setImageBitmapReset(maskBitmap, true, null);
            }
        } else {
            if (combine != 0) {
                combineBitmaps(((BitmapDrawable) originalImageView.getDrawable()).getBitmap(), ((BitmapDrawable) editImageView.getDrawable()).getBitmap());
            }
            if (mode != 1) {
                if (mode == 2) {
                    originalImageView.setImageBitmap(sourceBitmap);
                    editImageView.setImageBitmap(maskBitmap);
                    editImageView.setOnTouchListener(this);
                }
            } else {
                originalImageView.setImageBitmap(whittenBitmap);
                editImageView.setImageBitmap(maskBitmap);
                editImageView.setOnTouchListener(this);
            }
        }
    }

    public final void initViews() {

        // The font at AppConstants.fontPath is applied to all four tab labels.
        Typeface customFont = Typeface.createFromAsset(getAssets(), AppConstants.fontPath);

        activeColor = getResources().getColor(R.color.drawable_active);
        inactiveColor = getResources().getColor(R.color.drawable_deactive);

        zoomIcon = findViewById(R.id.img_whittenZoom);
        applyIcon = findViewById(R.id.img_whittenApply);
        eraseIcon = findViewById(R.id.img_whittenErase);

        zoomLabel = findViewById(R.id.txt_whittenZoom);
        zoomLabel.setTypeface(customFont);
        applyLabel = findViewById(R.id.txt_whittenApply);
        applyLabel.setTypeface(customFont);
        eraseLabel = findViewById(R.id.txt_whittenErase);
        eraseLabel.setTypeface(customFont);
        editLabel = findViewById(R.id.txt_whittenEdit);
        editLabel.setTypeface(customFont);
    }

    public void initPaint() {
        this.maskPaint = new Paint();
        // Alpha 0 with DST_IN multiplies destination alpha by 0 under the stroke, so drawing
        // clears mask pixels; the blur softens stroke edges so the cleared area fades out.
        this.maskPaint.setAlpha(0);
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.maskPaint.setAntiAlias(true);
        this.maskPaint.setStyle(Paint.Style.STROKE);
        this.maskPaint.setStrokeJoin(Paint.Join.ROUND);
        this.maskPaint.setStrokeCap(Paint.Cap.ROUND);
        this.maskPaint.setStrokeWidth(30.0f);
        this.maskPaint.setMaskFilter(new BlurMaskFilter(15.0f * this.unitScale, BlurMaskFilter.Blur.NORMAL));
        this.maskPaint.setFilterBitmap(false);

        this.strokePath = new Path();

        // The mask starts as a full copy of the source, so before any stroke the screen shows the
        // unedited photo even with the whitened one beneath.
        this.maskBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);

        this.maskCanvas = new Canvas();
        this.maskCanvas.setBitmap(this.maskBitmap);
        this.maskCanvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, null);
        this.resetPending = true;
        updateImages(0, this.initialMode);
    }

    public String saveBitmapToTemp(Bitmap bitmap) {
        String SAVEDIR = AppConstants.saveDirectory;

        // Directory creation is attempted on every save; its result is not checked.
        new File(SAVEDIR).mkdirs();
        FileOutputStream outStream = null;
        try {
            // Fixed name, so each save replaces the previous temp.png; the path is also stored in
            // imagePath.
            imagePath = SAVEDIR + "temp.png";
            tempFile = new File(imagePath);
            if (tempFile.exists()) {
                tempFile.delete();
                try {
                    tempFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    tempFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            outStream = new FileOutputStream(tempFile);
            BufferedOutputStream bos = new BufferedOutputStream(outStream);
            try {
                // PNG is lossless, so the quality of 100 is ignored; a NullPointerException while
                // compressing is swallowed and the stream is still closed.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
            } catch (NullPointerException e) {
            } finally {
                bos.close();
            }
            // Asks the media scanner to index the new file; the callback does nothing.
            MediaScannerConnection.scanFile(this, new String[]{tempFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            tempFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
            tempFile.delete();
        }
        // The path is returned even when writing threw. The half-written file is deleted then,
        // and finishWithFile, which checks that the file exists, keeps the screen open.
        return imagePath;
    }
}
