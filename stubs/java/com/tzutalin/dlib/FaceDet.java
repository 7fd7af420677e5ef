// Stand-in for the dlib face detector (not served, and no landmark model is served either): it
// finds one face in the middle of the bitmap and lays its 68 landmarks out in the usual order,
// jaw 0-16, brows 17-26, nose 27-35, eyes 36-41 and 42-47, outer lips 48-59, inner lips 60-67.
package com.tzutalin.dlib;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceDet {
    public final String landmarkModelPath;

    public FaceDet(String landmarkModelPath) {
        this.landmarkModelPath = landmarkModelPath;
    }

    public List<VisionDetRet> detect(Bitmap bitmap) {
        // The pixels are never read and landmarkModelPath is unused, so there is always exactly
        // one face where dlib may find none or several; a 400 by 500 bitmap gives the box 100,100
        // to 300,425.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int left = w / 4, top = h / 5, right = w * 3 / 4, bottom = h * 17 / 20;
        float fw = right - left, fh = bottom - top;
        // u and v place a point inside the face box, from 0 to 1.
        float[][] uv = new float[68][];
        for (int i = 0; i <= 16; i++) {
            double t = Math.PI * i / 16;
            uv[i] = new float[]{(float) (0.5 - 0.5 * Math.cos(t)), (float) (0.3 + 0.7 * Math.sin(t))};
        }
        for (int i = 0; i < 5; i++) {
            float lift = (float) (0.05 * Math.sin(Math.PI * i / 4));
            uv[17 + i] = new float[]{0.12f + 0.075f * i, 0.25f - lift};
            uv[22 + i] = new float[]{0.58f + 0.075f * i, 0.25f - lift};
        }
        for (int i = 0; i < 4; i++) {
            uv[27 + i] = new float[]{0.5f, 0.35f + 0.075f * i};
        }
        for (int i = 0; i < 5; i++) {
            uv[31 + i] = new float[]{0.4f + 0.05f * i, 0.63f + (i == 2 ? 0.02f : 0)};
        }
        ellipse(uv, 36, 6, 0.3f, 0.38f, 0.08f, 0.03f);
        ellipse(uv, 42, 6, 0.7f, 0.38f, 0.08f, 0.03f);
        ellipse(uv, 48, 12, 0.5f, 0.8f, 0.18f, 0.07f);
        ellipse(uv, 60, 8, 0.5f, 0.8f, 0.12f, 0.025f);
        ArrayList<Point> points = new ArrayList<>(68);
        for (float[] p : uv) {
            points.add(new Point(Math.round(left + p[0] * fw), Math.round(top + p[1] * fh)));
        }
        return Collections.singletonList(new VisionDetRet(left, top, right, bottom, points));
    }

    /**
     * count points round an ellipse, starting at its left end and going over the top.
     */
    private static void ellipse(float[][] uv, int first, int count, float cx, float cy, float rx, float ry) {
        for (int k = 0; k < count; k++) {
            double angle = Math.PI + 2 * Math.PI * k / count;
            uv[first + k] = new float[]{(float) (cx + rx * Math.cos(angle)), (float) (cy + ry * Math.sin(angle))};
        }
    }
}
