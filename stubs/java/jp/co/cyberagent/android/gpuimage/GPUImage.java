// Stand-in for GPUImage: the served library draws with OpenGL ES, which the host lacks, so the
// same calls are computed here on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {
    private GPUImageFilter filter = new GPUImageFilter();

    /**
     * The context is ignored here, unlike GPUImage, which checks it for OpenGL ES 2 support and
     * throws without.
     */
    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * The image a surface would show; no surface is attached here, so nothing keeps it.
     */
    public void setImage(Bitmap bitmap) {
    }

    /**
     * Redraws the surface; no surface is attached here, so there is nothing to redraw.
     */
    public void requestRender() {
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter.apply(bitmap);
    }
}
