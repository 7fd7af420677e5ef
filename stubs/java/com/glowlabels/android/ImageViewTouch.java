// Stand-in for the maker's zoomable image view (not served), on the served imagezoom view; it
// shows bitmaps as BitmapDrawables.
package com.glowlabels.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {
    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows bitmaps as BitmapDrawables, which callers read back as such.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom) {
        // The bitmap is wrapped in a plain BitmapDrawable here, while the imagezoom library's own
        // ImageViewTouchBase wraps it in its FastBitmapDrawable.
        setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap), matrix, minZoom, maxZoom);
    }

    /**
     * Shows bitmap; reset fits it anew (through matrix, when given), otherwise the current zoom
     * and pan are kept.
     */
    public void setImageBitmapReset(Bitmap bitmap, boolean reset, Matrix matrix) {
        setImageBitmap(bitmap, reset ? matrix : getDisplayMatrix(), ZOOM_INVALID, ZOOM_INVALID);
    }
}
