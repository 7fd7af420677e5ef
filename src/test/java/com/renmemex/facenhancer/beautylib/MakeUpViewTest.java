/*
 * Tests MakeUpView's preparation stages and the FaceLandmark and FaceUtils helpers. setUp runs
 * FaceDet on a 300x400 test image, wraps each point as a FaceLandmark numbered by its position,
 * and gives MakeUpView eye and brow lists taken as index ranges 36–41, 42–47 and 17–26. Each stage
 * sets a ready flag and fills rectangles, bitmaps or paths. Tests check the flag and that every
 * rectangle is non-empty and inside the image, which keeps crops from those rectangles within the
 * photo. Later tests cover drawing, saving, and the sampling and bounds helpers.
 */
package com.renmemex.facenhancer.beautylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.renmemex.facenhancer.AppHost;
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import helpers.FaceLandmark;
import helpers.FaceUtils;
import utils.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class MakeUpViewTest {
    private Context context;
    private Bitmap photo;
    private List<FaceLandmark> face;
    /**
     * Full image bounds, used by assertInside to prove no computed rectangle reaches past the
     * photo.
     */
    private Rect image;
    private MakeUpView view;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        context = RuntimeEnvironment.getApplication();
        photo = AppHost.testImage(300, 400);
        image = new Rect(0, 0, 300, 400);
        VisionDetRet detected = new FaceDet("model").detect(photo).get(0);
        face = new ArrayList<>();
        for (Point p : detected.getFaceLandmarks()) {
            // The index is face.size() before the add, so each landmark's number equals its
            // position in the list.
            face.add(new FaceLandmark(new PointF(p.x, p.y), face.size()));
        }
        view = new MakeUpView(context, photo);
        view.eyePoints1 = range(36, 41);
        view.eyePoints2 = range(42, 47);
        view.browPoints = range(17, 26);
    }

    private List<FaceLandmark> range(int first, int last) {
        // subList's end is exclusive, hence last + 1; copied into a new list so the view holds its
        // own list rather than a view of face.
        return new ArrayList<>(face.subList(first, last + 1));
    }

    private List<FaceLandmark> pick(int... indices) {
        List<FaceLandmark> points = new ArrayList<>();
        for (int i : indices) {
            points.add(face.get(i));
        }
        return points;
    }

    private void assertInside(Rect rect) {
        // The Rect is put in the message so a failure shows its coordinates.
        assertTrue(rect + " is empty", rect.width() > 0 && rect.height() > 0);
        assertTrue(rect + " leaves the image", image.contains(rect));
    }

    @Test
    public void buildMasksEveryMode() {
        for (int mode = 1; mode <= 4; mode++) {
            // Reset on every pass so the assertion below reflects this mode's build, not an
            // earlier one.
            view.maskReady = false;
            // Reassigned on every pass so each mode starts from the same point lists.
            view.maskPoints1 = pick(1, 2, 41, 31, 48, 4, 3);
            view.maskPoints2 = pick(15, 14, 46, 35, 54, 12, 13);
            view.buildMasks(mode);
            assertTrue(view.maskReady);
            assertInside(view.patchRect1);
            assertInside(view.maskRect2);
            assertEquals(view.patchRect1.width(), view.maskBitmap1.getWidth());
            // One int per pixel of the patch rectangle.
            assertEquals(view.patchRect1.width() * view.patchRect1.height(), view.maskPixels1.length);
            RectF blob = new RectF();
            view.maskPath1.computeBounds(blob, true);
            // The mask path is in patch-local coordinates, so it must fit in a rectangle anchored
            // at (0,0) with the patch's size.
            assertTrue(new RectF(0, 0, view.patchRect1.width(), view.patchRect1.height()).contains(blob));
        }
    }

    @Test
    public void eyeShapesColourLayersAndBounds() {
        view.prepareEyeShapes();
        assertTrue(view.shapesReady);
        assertInside(view.shapeRect1);
        assertInside(view.patchRect2);

        view.prepareColorLayers();
        assertTrue(view.colorReady);
        assertInside(view.colorRect1);
        int average = FaceUtils.averageColor(photo, view.colorRect1);
        Bitmap layer = view.colorBitmap1;
        // The layer's middle pixel carries the average photo colour of colorRect1, while its
        // corner is fully transparent.
        assertEquals(average, layer.getPixel(layer.getWidth() / 2, layer.getHeight() / 2));
        assertEquals(0, layer.getPixel(0, 0) >>> 24);

        view.computeBounds();
        assertTrue(view.boundsReady);
        assertInside(view.boundsRect1);
        // The first eye's region reaches up to its brow, and not across to the other eye.
        assertTrue(view.boundsRect1.top <= (int) face.get(19).getPoint().y);
        assertTrue(view.boundsRect1.right < face.get(42).getPoint().x);
    }

    @Test
    public void eyeLensesSmoothLipsAndOverlay() {
        view.loadEyeLenses();
        assertTrue(view.eyeReady);
        assertInside(view.lensRect1);
        assertInside(view.lensRect2);
        assertEquals(view.lensSize, view.eyeLensMask.getWidth());
        assertEquals(view.lensSize * view.lensSize, view.lensPixels.length);
        assertEquals(view.lensRect1.width(), view.eyeBitmap1.getWidth());

        view.facePoints2 = range(48, 59);
        view.facePoints1 = range(60, 67);
        view.buildSmoothPath();
        assertTrue(view.outlineReady);
        assertInside(view.outlineRect);
        // The first outline pixel equals the photo pixel at the outline's top-left, so pixels are
        // copied starting from that corner.
        assertEquals(photo.getPixel(view.outlineRect.left, view.outlineRect.top), view.outlinePixels[0]);

        // A 150x260 view rectangle gives a 150-pixel-wide overlay bitmap, and the overlay paths
        // must lie within 150x260 local space.
        view.viewRect = new Rect(75, 80, 225, 340);
        view.prepareOverlayPaths();
        assertTrue(view.overlayReady);
        assertEquals(150, view.overlayBitmap.getWidth());
        RectF eye = new RectF();
        view.faceEdgePath1.computeBounds(eye, true);
        assertTrue(new RectF(0, 0, 150, 260).contains(eye));
    }

    @Test
    public void fitsImageAndDrawsLayerDotsAndMagnifier() {
        // Fitting 300x400 into 600x1000: width allows scale 2 and height 2.5, so 2 wins, the image
        // is 800 tall, centred with (1000 - 800) / 2 = 100 above, and its corner (300,400) maps to
        // (600,900).
        view.onSizeChanged(600, 1000, 0, 0);
        float[] corner = {300, 400};
        view.imageMatrix.mapPoints(corner);
        assertEquals(600, corner[0], 0.5);
        assertEquals(100 + 800, corner[1], 0.5);

        Bitmap plain = Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(plain));
        // View centre (300,500) maps back to photo (150,200); assertNear allows for filtering when
        // the bitmap is scaled.
        assertNear(photo.getPixel(150, 200), plain.getPixel(300, 500));

        // BrushDot is an inner class, so it is created through the view instance.
        MakeUpView.BrushDot dot = view.new BrushDot();
        // Dot centre is in image coordinates: (150,200) maps to view (300,500).
        dot.centerX = 150;
        dot.centerY = 200;
        dot.radius = 10;
        dot.color = 0xFF00FF00;
        view.touchPoints = new HashSet<>();
        view.touchPoints.add(dot);
        MakeUpView.BrushDot cursor = view.new BrushDot();
        // The cursor is given in view pixels, at the same point as the dot.
        cursor.pixelX = 300;
        cursor.pixelY = 500;
        view.cursorPoints = new HashSet<>();
        view.cursorPoints.add(cursor);
        view.brushRadius = 40;
        // These fields are set by hand because draw reads them to show the magnifier.
        view.activeRect = new Rect(0, 0, 160, 160);
        view.fullRect = new Rect(440, 0, 600, 160);
        view.touchRect = new RectF();
        view.mappedRect = new RectF();
        view.roundedRect = new Rect();
        view.inverseMatrix = new Matrix();
        Bitmap drawn = Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // The dot's centre pixel must be exactly its colour.
        assertEquals(0xFF00FF00, drawn.getPixel(300, 500));
        // The magnifier shows the photo under the touch in the top-left corner.
        assertNotEquals(plain.getPixel(80, 80), drawn.getPixel(80, 80));
        assertNear(photo.getPixel(150, 200), drawn.getPixel(80, 80));
    }

    private static void assertNear(int expected, int actual) {
        // Compares blue, green and red (shifts 0, 8 and 16) within 8 each; alpha is not compared.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 8);
        }
    }

    @Test
    public void savesPngFileAndJpegThroughMediaStore() throws Exception {
        String path = view.saveImageToFile();
        // The PNG is written under AppConstants.saveDirectory at the photo's full 300-pixel width.
        assertTrue(path.startsWith(AppConstants.saveDirectory) && path.endsWith(".png"));
        assertEquals(300, BitmapFactory.decodeFile(path).getWidth());
        new File(path).delete();

        Uri uri = view.saveToGallery(context, "FaceEnhancer", "look");
        assertNotNull(uri);
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
            byte[] head = new byte[2];
            assertEquals(2, in.read(head));
            // The stream must start with the JPEG start-of-image marker bytes.
            assertEquals((byte) 0xFF, head[0]);
            assertEquals((byte) 0xD8, head[1]);
        }
    }

    @Test
    public void landmarkSamplingAndBoundsRules() {
        List<FaceLandmark> eye = range(36, 41);
        // Open sampling gives 20 points that begin at the first landmark and end at the last one.
        List<FaceLandmark> open = FaceLandmark.sample(eye, 2, 20, false);
        assertEquals(20, open.size());
        assertEquals(eye.get(0).getPoint(), open.get(0).getPoint());
        assertEquals(eye.get(5).getPoint(), open.get(19).getPoint());
        // Closed sampling also gives 20 points, each within the eye outline's bounding box.
        List<FaceLandmark> closed = FaceLandmark.sampleClosed(eye, 2, 20);
        assertEquals(20, closed.size());
        RectF eyeBox = new RectF();
        FaceUtils.toPath(eye).computeBounds(eyeBox, true);
        for (FaceLandmark p : closed) {
            assertTrue(eyeBox.contains(p.getPoint().x, p.getPoint().y));
        }

        android.graphics.Path edge = new android.graphics.Path();
        // A rectangle that spills past the photo's left edge and below its 400-pixel bottom.
        edge.addRect(-20, 390, 40, 420, android.graphics.Path.Direction.CW);
        // Bounds (-20,390)–(40,420) grow by 10 to (-30,380)–(50,430), then are clamped to the
        // photo, giving (0,380,50,400).
        assertEquals(new Rect(0, 380, 50, 400), FaceUtils.findBounds(edge, photo, 10));
        // boundsOf only clamps, with no margin: (0,390,40,400).
        assertEquals(new Rect(0, 390, 40, 400), FaceUtils.boundsOf(edge, photo));

        Bitmap halves = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        halves.eraseColor(0xFF000000);
        halves.setPixel(0, 0, 0xFFFFFFFF);
        halves.setPixel(1, 0, 0xFFFFFFFF);
        // Two white and two black pixels average 127.5 per channel, stored as 127, which is 0x7F
        // with alpha 0xFF.
        assertEquals(0xFF7F7F7F, FaceUtils.averageColor(halves, new Rect(0, 0, 2, 2)));
    }
}
