/*
 * Groups three image operations that share no state: decoding a file down to a given width,
 * inserting a PNG into MediaStore's Pictures, and writing a PNG file into a folder. Only
 * saveToMediaStore sets RELATIVE_PATH, a column of API 29 and later, so it serves that branch and
 * saveToFile serves older ones.
 */
package utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Reads and writes the editors' images: through MediaStore on API 29 and above, as files below.
 */
public class ImageSaver {

    /**
     * Decodes the file at path scaled to the given width, keeping its aspect ratio. Throws
     * NullPointerException when the file does not decode.
     */
    public Bitmap decodeScaledBitmap(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Decodes at the largest power-of-two reduction that stays at least as wide as asked.
        options.inSampleSize = 1;
        // A 4000-pixel-wide file asked at 1000 stops at 4, since 4000 / 8 = 500 falls short; the
        // decode is then 1000 wide.
        while (options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        // The height follows the width's ratio: 1000 by 750 decoded, asked at 500, gives 375.
        int height = Math.round(decoded.getHeight() * (width / (float) decoded.getWidth()));
        // At least 1, so a very flat image still gives a valid bitmap; a file narrower than width
        // is scaled up.
        return Bitmap.createScaledBitmap(decoded, width, Math.max(1, height), true);
    }

    /**
     * Inserts the bitmap as a PNG under Pictures/folder and returns its Uri, or null when the
     * insert fails.
     */
    public Uri saveToMediaStore(Context context, String folder, Bitmap bitmap, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH places the file under Pictures/folder in shared storage.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folder);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // A failed write deletes the inserted row, so no empty entry is left behind.
            context.getContentResolver().delete(uri, null, null);
            return null;
        }
        return uri;
    }

    /**
     * Writes the bitmap as a PNG with a time-based name into dir and returns the file's path.
     */
    public String saveToFile(Context context, String dir, Bitmap bitmap) {
        File folder = new File(dir);
        folder.mkdirs();
        // Named by the current time in milliseconds with a png suffix.
        File file = new File(folder, System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getPath();
    }
}
