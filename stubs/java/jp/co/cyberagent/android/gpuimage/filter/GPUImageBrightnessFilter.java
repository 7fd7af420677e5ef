// Stand-in for GPUImage's brightness filter (see GPUImage): adds brightness, from -1 to 1, to
// each colour channel.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private final float brightness;

    /**
     * Fixed here; GPUImage's filter can also change it through setBrightness.
     */
    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    @Override
    protected int filterPixel(int argb) {
        float add = brightness * 255;
        return (argb & 0xFF000000)
                | clamp(((argb >> 16) & 0xFF) + add) << 16
                | clamp(((argb >> 8) & 0xFF) + add) << 8
                | clamp((argb & 0xFF) + add);
    }
}
