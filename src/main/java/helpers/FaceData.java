/*
 * Holds a face's bounds and two landmark lists as given, without copying them, so changes the
 * caller later makes to those lists show through the getters.
 */
package helpers;

import android.graphics.Rect;

import java.util.List;

/**
 * A detected face: its bounds and the two runs of landmarks that MakeUpView falls back on.
 */
public class FaceData {
    private final Rect bounds;
    private final List<FaceLandmark> points1;
    private final List<FaceLandmark> points2;

    public FaceData(Rect bounds, List<FaceLandmark> points1, List<FaceLandmark> points2) {
        this.bounds = bounds;
        this.points1 = points1;
        this.points2 = points2;
    }

    public Rect getBounds() {
        return bounds;
    }

    public List<FaceLandmark> getPoints1() {
        return points1;
    }

    public List<FaceLandmark> getPoints2() {
        return points2;
    }
}
