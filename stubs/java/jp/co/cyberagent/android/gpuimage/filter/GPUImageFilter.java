// Stand-in for GPUImage's filter base (see GPUImage): the identity filter; subclasses map each
// pixel on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageFilter {
    /**
     * A new bitmap with every pixel of source mapped through filterPixel.
     */
    public Bitmap apply(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = filterPixel(pixels[i]);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    protected int filterPixel(int argb) {
        return argb;
    }

    protected static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
