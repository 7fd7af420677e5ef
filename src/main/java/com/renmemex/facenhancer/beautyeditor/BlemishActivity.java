/*
 * Lets the user remove skin spots from one image and hands the edited result back to the calling
 * screen. onCreate decodes the image named by the "imagePath" extra into sourceBitmap and copies
 * it into imageMat, an OpenCV matrix that later steps read and change. Auto mode runs a colored
 * non-local-means denoise of imageMat on a worker thread. Manual mode turns each tap reported by
 * spotView into a small blurred round stamp, kept in four index-aligned lists that undo trims and
 * spotView redraws. Done captures the drawn layout as a bitmap, saves it and finishes with the
 * saved image's URI.
 */
package com.renmemex.facenhancer.beautyeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmemex.facenhancer.R;
import com.renmemex.facenhancer.beautylib.CircleView;
import com.renmemex.facenhancer.beautylib.ImageViewSpotSingleTap;

import dmax.dialog.SpotsDialog;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

import common.ActivityHelper;
import utils.AppConstants;
import utils.ImageSaver;

/**
 * Registered as click listener, touch listener and tap listener, so one instance receives every
 * user action on this screen.
 */
public class BlemishActivity extends Activity implements View.OnClickListener, ImageViewSpotSingleTap.OnTapListener, View.OnTouchListener {

    static {
        // Loads the OpenCV native library when the class is first used, before any Mat is created;
        // the Mat, Utils, Imgproc and Photo calls below need it.
        System.loadLibrary("opencv_java3");
    }
    /**
     * Passed to setResult on Done in place of RESULT_OK, so the caller must test for 300.
     */
    public int resultCode = 300;
    public TextView editLabel, autoButton, manualButton;
    public LinearLayout doneLayout, sizeOption1, sizeOption2, sizeOption3, sizeOption4;
    public ImageViewSpotSingleTap spotView;
    public ImageView zoomImage;
    public LinearLayout undoLayout, sizeLayout;
    public RelativeLayout zoomLayout;
    public CircleView sizeView1, sizeView2, sizeView3, sizeView4;
    public Context context;
    public Bitmap sourceBitmap = null;
    public RelativeLayout canvasLayout;
    public Drawable zoomDrawable;
    public int activeColor, inactiveColor;
    public PorterDuff.Mode filterMode;
    public String imagePath;
    /**
     * Parallel stamp lists: index i of each list describes the same stamp, so addStroke appends to
     * all four together and undo removes the last entry of each.
     */
    public ArrayList<Path> strokePaths = new ArrayList<>();
    public ArrayList<Point> strokePoints = new ArrayList<>();
    public ArrayList<Bitmap> strokeBitmaps = new ArrayList<>();
    public ArrayList<Integer> brushSizes = new ArrayList<>();
    /**
     * zoomToggleCount counts taps on the zoom icon, and its parity picks that icon's state.
     * brushSize is the side length in pixels that each new stamp is resized to.
     */
    public int zoomToggleCount = 0, brushSize = 20, defaultBrushSize = 20;
    /**
     * autoRunning blocks repeat Auto taps for one second. Once denoised is set, later DenoiseTask
     * runs return the earlier result without denoising again. modified is set only by Done and is
     * passed on to spotView.
     */
    public boolean manualMode = false, modified=false, autoRunning = false,denoised=false;
    public LinearLayout beforeAfterLayout;
    public Point lastPoint;
    public Bitmap brushBitmap;
    public Path currentPath;
    /**
     * RGBA copy of the source image. Stamps are sampled from it and the auto denoise overwrites
     * it, so stamps made after Auto sample denoised pixels while sourceBitmap keeps the original.
     */
    public Mat imageMat;
    public Uri savedUri;
    public Bitmap displayBitmap;

    /**
     * Called by spotView for a tap. Taps are ignored unless Manual or the zoom icon has set
     * manualMode.
     */
    @Override
    public void onSpotDrawn(float[] point, float oldScale) {
        if (manualMode) {
            addStroke(point, oldScale);
        }
    }

    /**
     * Paints circle 1 with the active color and the other three with the separator color, then
     * redraws them; selectSize2 to selectSize4 do the same for their own circle.
     */
    public final void selectSize1() {

        sizeView1.paint.setColor(getResources().getColor(R.color.drawable_active));
        sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView4.paint.setColor(getResources().getColor(R.color.seperator));

        invalidateSizeViews();

    }

    public final void selectSize2() {
        sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView2.paint.setColor(getResources().getColor(R.color.drawable_active));
        sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView4.paint.setColor(getResources().getColor(R.color.seperator));

        invalidateSizeViews();

    }

    public final void selectSize3() {
        sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView3.paint.setColor(getResources().getColor(R.color.drawable_active));
        sizeView4.paint.setColor(getResources().getColor(R.color.seperator));
        invalidateSizeViews();

    }

    public final void selectSize4() {

        sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView4.paint.setColor(getResources().getColor(R.color.drawable_active));

        invalidateSizeViews();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.undoLayout:
                undo();

                break;

            // Auto leaves manual drawing: the zoom icon is tinted inactive and hidden, and
            // manualMode goes false so spotView taps stop adding stamps.
            case R.id.txtAuto:

                autoButton.setTextColor(activeColor);
                manualButton.setTextColor(inactiveColor);
                zoomDrawable.setColorFilter(inactiveColor, filterMode);
                zoomImage.setBackgroundDrawable(zoomDrawable);
                zoomLayout.setVisibility(View.INVISIBLE);
                manualMode = false;

                // A second tap within 1000 ms of the last start returns here. The flag is cleared
                // by the delayed runnable, not by the task finishing.
                if (autoRunning) {
                    return;
                }
                autoRunning = true;

                v.postDelayed(new Runnable() {
                    public void run() {
                        autoRunning = false;
                    }
                }, 1000);

                // Runs on the shared thread pool; after its first completed run, the task skips
                // the denoise.
                new DenoiseTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            case R.id.txtManual:
                autoButton.setTextColor(inactiveColor);
                manualButton.setTextColor(activeColor);

                // Before the zoom icon has ever been tapped, entering Manual resets the brush to
                // 20, the third size. After that, the last chosen size is kept.
                if (zoomToggleCount==0) {
                    zoomDrawable.setColorFilter(inactiveColor, filterMode);
                    zoomImage.setBackgroundDrawable(zoomDrawable);
                    brushSize = 20;
                }
                spotView.setBrushSize(brushSize);
                zoomLayout.setVisibility(View.VISIBLE);
                manualMode = true;

                break;

            // Each tap flips spotView between IMAGE and DRAW mode. Odd counts (1, 3, ...) tint the
            // icon active and hide the size row; even counts tint it inactive and show the size
            // row again.
            case R.id.zoomView:
                zoomToggleCount++;
                if (zoomToggleCount%2==0) {
                    autoButton.setTextColor(inactiveColor);
                    manualButton.setTextColor(activeColor);
                    zoomDrawable.setColorFilter(inactiveColor, filterMode);
                    zoomImage.setBackgroundDrawable(zoomDrawable);
                    sizeLayout.setVisibility(View.VISIBLE);
                    setDrawMode(spotView.getDrawMode() == ImageViewSpotSingleTap.DrawMode.IMAGE ? ImageViewSpotSingleTap.DrawMode.DRAW : ImageViewSpotSingleTap.DrawMode.IMAGE);
                    manualMode = true;

                } else {
                    autoButton.setTextColor(inactiveColor);
                    manualButton.setTextColor(activeColor);
                    zoomDrawable.setColorFilter(activeColor, filterMode);
                    zoomImage.setBackgroundDrawable(zoomDrawable);
                    sizeLayout.setVisibility(View.INVISIBLE);
                    setDrawMode(spotView.getDrawMode() == ImageViewSpotSingleTap.DrawMode.IMAGE ? ImageViewSpotSingleTap.DrawMode.DRAW : ImageViewSpotSingleTap.DrawMode.IMAGE);
                    manualMode = true;

                }
                break;
            // The four size options give stamp sides of 10, 15, 20 and 25 pixels; addStroke
            // resizes each sampled patch to a square of this size.
            case R.id.sizeLayou1:

                selectSize1();

                brushSize = 10;
                spotView.setBrushSize(brushSize);


                break;

            case R.id.sizeLayou2:
                selectSize2();
                brushSize = 15;
                spotView.setBrushSize(brushSize);
                break;

            case R.id.sizeLayou3:
                selectSize3();
                brushSize = 20;
                spotView.setBrushSize(brushSize);

                break;

            case R.id.sizeLayou4:

                selectSize4();
                brushSize = 25;
                spotView.setBrushSize(brushSize);
                break;

            case R.id.blemishDone:

                modified = true;
                // The old cache is destroyed first, so the capture below is taken after the
                // strokes are committed rather than from an earlier snapshot.
                canvasLayout.destroyDrawingCache();
                spotView.updateSpots(modified, strokePaths, strokePoints, strokeBitmaps, brushSizes);
                spotView.commitDrawing();

                // The layout, including spotView's committed drawing, is rendered into the bitmap
                // that becomes the saved image.
                canvasLayout.setDrawingCacheEnabled(true);
                Bitmap editedBitmap = canvasLayout.getDrawingCache();

                ImageSaver imageSaver = new ImageSaver();
                Intent resultIntent = new Intent();
                // On Android 10 and later the image goes into the media store under a random UUID
                // name, and its content URI is recorded in AppConstants.savedUris. Older versions
                // write a file and return a file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String imageName = UUID.randomUUID().toString();
                    savedUri = imageSaver.saveToMediaStore(context, "FaceEnhancer", editedBitmap, imageName);
                    AppConstants.savedUris.add(savedUri);

                    resultIntent.setData(savedUri);
                    setResult(resultCode, resultIntent);
                    finish();

                } else {
                    String savedImagePath = imageSaver.saveToFile(context, AppConstants.saveDirectory, editedBitmap);
                    resultIntent.setData(Uri.fromFile(new File(savedImagePath)));
                    setResult(resultCode, resultIntent);
                    finish();
                }

                break;

        }
    }

    /**
     * If decoding fails, the method returns before any view is looked up, so every listener and
     * view field set below depends on a decoded image.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blemish_activity);
        context = this;

        ActivityHelper.setup(this);

        try {
            // On Android 10 and later the extra is parsed as a content URI and read through the
            // ContentResolver; earlier versions treat it as a file system path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imagePath = getIntent().getStringExtra("imagePath");
                InputStream input = getContentResolver().openInputStream(Uri.parse(imagePath));
                sourceBitmap = BitmapFactory.decodeStream(input);
                if (input != null) {
                    input.close();
                }
            } else {
                imagePath = getIntent().getStringExtra("imagePath");
                if (imagePath != null) {
                    InputStream input = new FileInputStream(new File(imagePath));
                    sourceBitmap = BitmapFactory.decodeStream(input);
                    input.close();

                } else {
                    Toast.makeText(getApplicationContext(), "Image not supported ", Toast.LENGTH_LONG).show();
                    finish();
                }

            }
            // A failed decode leaves sourceBitmap null, so this line throws and the catch below
            // shows the toast and finishes. The Mat is 8-bit four-channel to match the ARGB bitmap
            // that bitmapToMat converts.
            imageMat = new Mat(sourceBitmap.getHeight(), sourceBitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(sourceBitmap, imageMat);

            // Both fields point to the same bitmap until DenoiseTask replaces displayBitmap with a
            // new one.
            displayBitmap = sourceBitmap;

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Image not supported ", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        zoomDrawable = getResources().getDrawable(R.drawable.zoom);
        activeColor = getResources().getColor(R.color.drawable_active);
        inactiveColor = getResources().getColor(R.color.drawable_deactive);
        filterMode = PorterDuff.Mode.MULTIPLY;

        sizeView1 = findViewById(R.id.sizeView1);
        sizeView2 = findViewById(R.id.sizeView2);
        sizeView3 = findViewById(R.id.sizeView3);
        sizeView4 = findViewById(R.id.sizeView4);

        // All four circles start unselected, even though brushSize begins at 20, the value of the
        // third option.
        sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView4.paint.setColor(getResources().getColor(R.color.seperator));

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        canvasLayout = findViewById(R.id.layout);
        spotView = findViewById(R.id.faceDetection);

        // spotView is sized to the image's pixel width and height (cols by rows).
        ViewGroup.LayoutParams params = spotView.getLayoutParams();
        params.width = imageMat.cols();
        params.height = imageMat.rows();

        spotView.setLayoutParams(params);
        spotView.setBrushSize(brushSize);
        spotView.setOnTapListener(this);
        spotView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        spotView.setImageBitmap(displayBitmap);

        zoomLayout = findViewById(R.id.zoomLayout);
        sizeLayout = findViewById(R.id.sizeLayout);
        sizeOption1 = findViewById(R.id.sizeLayou1);
        sizeOption2 = findViewById(R.id.sizeLayou2);
        sizeOption3 = findViewById(R.id.sizeLayou3);
        sizeOption4 = findViewById(R.id.sizeLayou4);
        undoLayout = findViewById(R.id.undoLayout);
        beforeAfterLayout = findViewById(R.id.beforeAfterLayout);


        // Holding this area shows the unedited image; see onTouch.
        beforeAfterLayout.setOnTouchListener(this);

        doneLayout = findViewById(R.id.blemishDone);
        doneLayout.setOnClickListener(this);

        undoLayout.setOnClickListener(this);

        sizeOption1.setOnClickListener(this);
        sizeOption2.setOnClickListener(this);
        sizeOption3.setOnClickListener(this);
        sizeOption4.setOnClickListener(this);

        autoButton = findViewById(R.id.txtAuto);
        autoButton.setOnClickListener(this);

        manualButton = findViewById(R.id.txtManual);
        manualButton.setOnClickListener(this);


        editLabel = findViewById(R.id.txt_blemishEdit);
        zoomImage = findViewById(R.id.zoomView);
        zoomImage.setOnClickListener(this);

        Typeface face = Typeface.createFromAsset(getAssets(), AppConstants.fontPath);

        autoButton.setTypeface(face);
        manualButton.setTypeface(face);
        editLabel.setTypeface(face);
    }

    /**
     * Press and drag show sourceBitmap; lifting the finger shows the edited image again.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                spotView.showOriginal(true, sourceBitmap);
                break;
            case MotionEvent.ACTION_UP:

                spotView.showOriginal(false, sourceBitmap);

                break;
            case MotionEvent.ACTION_MOVE:
                spotView.showOriginal(true, sourceBitmap);

                break;
        }
        // Returning true consumes the DOWN event, so this view keeps receiving MOVE and UP.
        return true;
    }

    /**
     * Samples the area around the tapped point, given in image pixels, and pushes one stamp onto
     * the stroke stacks.
     */
    public final void addStroke(float[] point, float oldScale) {

        Mat patch;
        int mWidth = imageMat.cols();
        int mHeight = imageMat.rows();


        Rect roi = new Rect();
        int mx = (int) point[0];
        int my = (int) point[1];
        currentPath = new Path();
        currentPath.reset();
        lastPoint = new Point();
        lastPoint.x = mx;
        lastPoint.y = my;

        // An out-of-range tap adds nothing, so the four stacks keep one entry per stamp.
        if (mx < 0 || my < 0 || mx > mWidth || my > mHeight) {
            return;
        }
        strokePoints.add(lastPoint);

        // The sample window spans up to 4 pixels on each side of the tap and is clipped at the
        // image edges. On a 640 by 480 image, a tap at (2, 100) gives x 0, y 96, width 6 and
        // height 8. A tap at (640, 480) gives a 4 by 4 window at (636, 476).
        roi.x = mx > 4 ? mx - 4 : 0;
        roi.y = my > 4 ? my - 4 : 0;
        roi.width = (mx + 4) < mWidth ? mx + 4 - roi.x : mWidth - roi.x;
        roi.height = (my + 4) < mHeight ? my + 4 - roi.y : mHeight - roi.y;

        currentPath.moveTo(mx, my);
        strokePaths.add(currentPath);

        // submat shares memory with imageMat, so the in-place resize below does not change
        // imageMat; it gives patch its own buffer.
        patch = imageMat.submat(roi);

        // The window, at most 8 by 8 pixels, is stretched to a brushSize square, such as 20 by 20.
        // It is then blurred with sigma 10 across and 15 down; a zero kernel size lets OpenCV
        // derive the kernel from the sigmas.
        Imgproc.resize(patch, patch, new Size(brushSize, brushSize));
        Imgproc.GaussianBlur(patch, patch, new Size(0, 0), 10, 15); // GaussianBlur
        brushBitmap = Bitmap.createBitmap(patch.cols(), patch.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(patch, brushBitmap);
        patch.release();
        brushBitmap = Bitmap.createScaledBitmap(brushBitmap, brushBitmap.getWidth(), brushBitmap.getHeight(), false);
        // Cuts the square stamp to a disc with transparent corners.
        brushBitmap = circleCrop(brushBitmap);
        // Size and bitmap are pushed last, after the point and path already added for this stamp,
        // so the four lists are equal in length when spotView redraws.
        brushSizes.add(brushSize);
        strokeBitmaps.add(brushBitmap);

        spotView.updateSpots(modified, strokePaths, strokePoints, strokeBitmaps, brushSizes);

    }

    /**
     * Returns a new bitmap of the same size in which only pixels inside a disc near the middle are
     * kept; the rest are transparent. The radius comes from the width alone, so the input is
     * expected to be square. For a 20 by 20 stamp, the disc is centred at (10.7, 10.7) with radius
     * 10.1.
     */
    public final Bitmap circleCrop(Bitmap bitmap) {
        Bitmap output =
                Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final android.graphics.Rect rect = new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        // Clears to fully transparent; the white disc drawn next acts as the mask.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(bitmap.getWidth() / 2 + 0.7f, bitmap.getHeight() / 2 + 0.7f, bitmap.getWidth() / 2 + 0.1f, paint);
        // SRC_IN keeps source pixels only where the destination already has alpha, which means
        // inside the disc.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10);
        paint.setFilterBitmap(false);
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public final void invalidateSizeViews() {
        sizeView1.invalidate();
        sizeView2.invalidate();
        sizeView3.invalidate();
        sizeView4.invalidate();
    }

    /**
     * Removes the newest stamp from all four lists and does nothing when there are none. The size
     * check on strokePaths alone relies on the lists having equal length.
     */
    public final void undo() {
        if (strokePaths.size()>0) {
            strokePaths.remove(strokePaths.size()-1);
            strokePoints.remove(strokePoints.size()-1);
            strokeBitmaps.remove(strokeBitmaps.size()-1);
            brushSizes.remove(brushSizes.size()-1);
            spotView.updateSpots(modified, strokePaths, strokePoints, strokeBitmaps, brushSizes);
        }
    }

    public final void setDrawMode(ImageViewSpotSingleTap.DrawMode mode) {
        spotView.setDrawMode(mode);
    }

    /**
     * Denoises imageMat off the UI thread behind a blocking progress dialog, then shows the result
     * in spotView.
     */
    public class DenoiseTask extends AsyncTask<Void, String, Bitmap> {

        /**
         * Built together with the task object in onClick, on the UI thread.
         */
        public AlertDialog dialog = new SpotsDialog(context, R.style.Custom);

        @Override
        public void onPostExecute(Bitmap result) {

            super.onPostExecute(result);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // From here on, doInBackground returns displayBitmap unchanged.
            denoised = true;
            spotView.setImageBitmap(result);
            // Only spotView's brush goes back to 20; the brushSize field and the highlighted
            // circle keep their last values.
            spotView.setBrushSize(defaultBrushSize);
        }

        /**
         * The dialog cannot be dismissed by touch or back, so the screen is blocked until
         * onPostExecute.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Bitmap doInBackground(Void... params) {

            // The first run drops all stamps and denoises imageMat in place, so undo has nothing
            // left and later stamps sample the denoised image.
            if (!denoised) {
                strokePaths.clear();
                strokePoints.clear();
                strokeBitmaps.clear();
                brushSizes.clear();
                // The arguments are filter strength 5 for luminance, 5 for color, a 21 pixel
                // template window and a 21 pixel search window.
                Photo.fastNlMeansDenoisingColored(imageMat,imageMat, 5, 5, 21, 21);
                // A new bitmap is created, so sourceBitmap keeps the original pixels for the
                // before/after view.
                displayBitmap = Bitmap.createBitmap(imageMat.cols(), imageMat.rows(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(imageMat, displayBitmap);

                return displayBitmap;
            } else {
                return displayBitmap;
            }

        }

    }
}
