/*
 * Deletes the file at a path and, when the caller's SDK level is below Q, its MediaStore row
 * matched on the DATA column.
 */
package files;

import android.content.Context;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

/**
 * Removes what is left of a deleted image: the file, if it is still there, and below API 29 the
 * media index's row for its path.
 */
public class FileCleaner {
    public void clean(Context context, String path, int sdkInt) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        // sdkInt comes from the caller rather than Build.VERSION, so the caller decides which
        // branch runs.
        if (sdkInt < Build.VERSION_CODES.Q) {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + " = ?", new String[]{path});
        }
    }
}
