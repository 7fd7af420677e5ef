// Stand-in for OpenCV's Android Utils (the served OpenCV jar has no Android part): converts
// between an ARGB_8888 Bitmap and an 8-bit RGBA Mat (CV_8UC4), also from RGB and grey Mats.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // getPixels gives unpremultiplied colours, so a translucent pixel's channels differ from
        // the premultiplied bytes OpenCV's bitmapToMat copies by default.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            rgba[4 * i] = (byte) (pixels[i] >> 16);
            rgba[4 * i + 1] = (byte) (pixels[i] >> 8);
            rgba[4 * i + 2] = (byte) pixels[i];
            rgba[4 * i + 3] = (byte) (pixels[i] >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int w = mat.cols();
        int h = mat.rows();
        int channels = mat.channels();
        if (bitmap.getWidth() != w || bitmap.getHeight() != h || mat.depth() != CvType.CV_8U) {
            throw new IllegalArgumentException("Mat and Bitmap differ in size or depth");
        }
        byte[] data = new byte[w * h * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int r = data[i * channels] & 0xFF;
            int g = channels >= 3 ? data[i * channels + 1] & 0xFF : r;
            int b = channels >= 3 ? data[i * channels + 2] & 0xFF : r;
            int a = channels == 4 ? data[i * channels + 3] & 0xFF : 0xFF;
            pixels[i] = a << 24 | r << 16 | g << 8 | b;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
