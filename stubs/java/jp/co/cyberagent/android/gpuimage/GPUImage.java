// Stand-in for GPUImage: the served library draws with OpenGL ES, which the host lacks, so the
// same calls are computed here on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;
    private Bitmap rendered;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        rendered = null;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        rendered = null;
    }

    /**
     * Renders the image set with setImage through the current filter.
     */
    public void requestRender() {
        if (image != null) {
            rendered = filter.apply(image);
        }
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter.apply(bitmap);
    }
}
