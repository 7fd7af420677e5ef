/*
 * Builds GPUImage filters on demand. load makes a lookup filter from the table resource that the
 * calling ShapesActivity has selected and hands it to the listener synchronously. It decodes the
 * table bitmap only when the choice changes, and its static cache is shared by every caller in the
 * process. loadFilter returns a new brightness filter on each call and does not use its context.
 */
package com.renmemex.facenhancer.beautyeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/**
 * Makes the editors' GPUImage filters: the lookup filter of the table the shapes screen has
 * chosen, and the teeth whitening filter.
 */
public class AssetLoader {
    /**
     * The filter kind load makes: a lookup table.
     */
    public static final int LOOKUP = 24;
    /**
     * The lookup table last decoded, and its resource; reused while the same table is chosen.
     */
    public static Bitmap cachedBitmap;
    public static int cachedRes;

    public interface OnAssetLoadedListener {
        void onFilterReady(GPUImageFilter filter);
    }

    /**
     * Holds the filter the screen applies.
     */
    public static class AdHolder {
        public final GPUImageFilter filter;

        public AdHolder(GPUImageFilter filter) {
            this.filter = filter;
        }
    }

    public static void load(int id, Context context, OnAssetLoadedListener listener) {
        // Only LOOKUP is accepted; any other kind throws before the context is touched.
        if (id != LOOKUP) {
            throw new IllegalArgumentException("Unknown filter kind " + id);
        }
        // The context must be a ShapesActivity, or this cast throws a ClassCastException.
        int res = ((ShapesActivity) context).selectedLookupRes;
        // The table is decoded again when there is no bitmap yet, when the cached one has been
        // recycled, or when a different resource is chosen. Choosing the same table twice reuses
        // the bitmap.
        if (cachedBitmap == null || cachedBitmap.isRecycled() || cachedRes != res) {
            cachedBitmap = BitmapFactory.decodeResource(context.getResources(), res);
            cachedRes = res;
        }
        GPUImageLookupFilter filter = new GPUImageLookupFilter();
        // Each call makes a new filter object, but all of them share the one cached bitmap.
        filter.setBitmap(cachedBitmap);
        listener.onFilterReady(filter);
    }

    /**
     * The whitening filter: a brightness lift that pales the colours.
     */
    public GPUImageFilter loadFilter(Context context) {
        return new GPUImageBrightnessFilter(0.2f);
    }
}
