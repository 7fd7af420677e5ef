/*
 * Wraps a landmark point and turns a run of landmarks into an even, smoothed run of a chosen
 * length. resample walks the run by arc length and places count points by linear interpolation.
 * sample then averages each point with its neighbours passes times and wraps the result as new
 * landmarks numbered in order. A closed run treats the last landmark as joined to the first, both
 * when measuring and when smoothing.
 */
package helpers;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * One face landmark: its position in image pixels. The index it is made with is its place in the
 * detector's 68-point order.
 */
public class FaceLandmark {
    private final PointF point;

    public FaceLandmark(PointF point, int index) {
        this.point = point;
    }

    public PointF getPoint() {
        return point;
    }

    /**
     * Resamples an open run of landmarks into count points spaced evenly along it, then smooths
     * them with passes rounds of neighbour averaging; the two ends stay where they are.
     */
    public static List<FaceLandmark> sample(List<FaceLandmark> points, int passes, int count, boolean closed) {
        List<PointF> run = resample(points, count, closed);
        for (int pass = 0; pass < passes; pass++) {
            List<PointF> smoothed = new ArrayList<>(run.size());
            for (int i = 0; i < run.size(); i++) {
                // Only open runs pin their ends; a closed run smooths every point, wrapping its
                // neighbours by modulo.
                boolean end = !closed && (i == 0 || i == run.size() - 1);
                if (end) {
                    smoothed.add(run.get(i));
                } else {
                    PointF prev = run.get((i - 1 + run.size()) % run.size());
                    PointF next = run.get((i + 1) % run.size());
                    PointF here = run.get(i);
                    // Weights 1, 2, 1 over four: a point at x 4 between neighbours at 0 becomes (0
                    // + 8 + 0) / 4 = 2, while an evenly spaced straight run stays put.
                    smoothed.add(new PointF((prev.x + 2 * here.x + next.x) / 4, (prev.y + 2 * here.y + next.y) / 4));
                }
            }
            run = smoothed;
        }
        List<FaceLandmark> result = new ArrayList<>(run.size());
        for (int i = 0; i < run.size(); i++) {
            // New landmarks are numbered by their place in the resampled run.
            result.add(new FaceLandmark(run.get(i), i));
        }
        return result;
    }

    /**
     * The same for a closed run, whose last point joins its first.
     */
    public static List<FaceLandmark> sampleClosed(List<FaceLandmark> points, int passes, int count) {
        return sample(points, passes, count, true);
    }

    private static List<PointF> resample(List<FaceLandmark> points, int count, boolean closed) {
        // An open run of n landmarks has n - 1 segments; a closed one adds the segment from the
        // last back to the first.
        int segments = closed ? points.size() : points.size() - 1;
        float[] lengths = new float[Math.max(segments, 0)];
        float total = 0;
        for (int i = 0; i < segments; i++) {
            PointF a = points.get(i).getPoint();
            PointF b = points.get((i + 1) % points.size()).getPoint();
            lengths[i] = (float) Math.hypot(b.x - a.x, b.y - a.y);
            total += lengths[i];
        }
        List<PointF> run = new ArrayList<>(count);
        // With no segments or zero length there is nothing to measure along, so the landmarks are
        // copied as they are and count is not applied.
        if (segments <= 0 || total == 0) {
            for (FaceLandmark landmark : points) {
                run.add(new PointF(landmark.getPoint().x, landmark.getPoint().y));
            }
            return run;
        }
        // An open run puts its last sample on the last landmark; a closed one stops a step short
        // of coming back to the first.
        float step = total / (closed ? count : count - 1);
        int segment = 0;
        float start = 0;
        for (int k = 0; k < count; k++) {
            // Clamping to total keeps float rounding from running past the last segment.
            float at = Math.min(k * step, total);
            // The segment only moves forward, since samples come in rising order. For landmarks
            // (0,0), (10,0), (10,10) with count 5 open, step is 5 and samples fall at (0,0),
            // (5,0), (10,0), (10,5), (10,10).
            while (segment < segments - 1 && at > start + lengths[segment]) {
                start += lengths[segment];
                segment++;
            }
            // A zero-length segment gives its start point instead of dividing by zero.
            float t = lengths[segment] == 0 ? 0 : Math.min(1, (at - start) / lengths[segment]);
            PointF a = points.get(segment).getPoint();
            PointF b = points.get((segment + 1) % points.size()).getPoint();
            run.add(new PointF(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t));
        }
        return run;
    }
}
