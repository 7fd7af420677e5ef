// Stand-in for GPUImage's lookup filter (see GPUImage): a lookup table of 8 by 8 tiles, one tile
// for each of 64 blue levels, red across a tile and green down it; the colour is looked up in the
// two tiles around the pixel's blue level and mixed between them. Alpha is kept.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageLookupFilter extends GPUImageFilter {
    private int[] table;
    private int tableWidth;
    private int tile;

    public void setBitmap(Bitmap lookup) {
        tableWidth = lookup.getWidth();
        tile = tableWidth / 8;
        table = new int[tableWidth * lookup.getHeight()];
        lookup.getPixels(table, 0, tableWidth, 0, 0, tableWidth, lookup.getHeight());
    }

    /**
     * The looked-up colour always replaces the pixel in full; GPUImage's lookup filter also mixes
     * by an intensity, 1 by default, set through setIntensity.
     */
    @Override
    protected int filterPixel(int argb) {
        float red = ((argb >> 16) & 0xFF) / 255f;
        float green = ((argb >> 8) & 0xFF) / 255f;
        float blue = (argb & 0xFF) / 255f * 63;
        int low = (int) Math.floor(blue);
        int high = (int) Math.ceil(blue);
        float mix = blue - low;
        int a = cell(low, red, green);
        int b = cell(high, red, green);
        return (argb & 0xFF000000)
                | clamp(((a >> 16) & 0xFF) * (1 - mix) + ((b >> 16) & 0xFF) * mix) << 16
                | clamp(((a >> 8) & 0xFF) * (1 - mix) + ((b >> 8) & 0xFF) * mix) << 8
                | clamp((a & 0xFF) * (1 - mix) + (b & 0xFF) * mix);
    }

    private int cell(int blueLevel, float red, float green) {
        int x = (blueLevel % 8) * tile + Math.round(red * (tile - 1));
        int y = (blueLevel / 8) * tile + Math.round(green * (tile - 1));
        return table[y * tableWidth + x];
    }
}
