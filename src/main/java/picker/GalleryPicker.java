/*
 * Opens the system picker for openable images, optionally several at once, and turns the returned
 * Intent into ChosenImages for the callback, each with its Uri string and a best-effort original
 * path. Both the ClipData form and the single data Uri are read, and an empty result is reported
 * as an error.
 */
package picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.ArrayList;
import java.util.List;

import callbacks.ImagePickerListener;

/**
 * Picks images from the gallery under request code 3111, the one the launch screen's
 * onActivityResult hands back here.
 */
public class GalleryPicker {
    public static final int REQUEST_CODE = 3111;
    public final Activity activity;
    public boolean allowMultiple;
    public boolean copyEnabled;
    public ImagePickerListener callback;

    public GalleryPicker(Activity activity) {
        this.activity = activity;
    }

    public void setAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public void setCopyEnabled(boolean copyEnabled) {
        this.copyEnabled = copyEnabled;
    }

    public void setCallback(ImagePickerListener callback) {
        this.callback = callback;
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void handleResult(Intent data) {
        List<ChosenImage> images = new ArrayList<>();
        // Multiple picks arrive as ClipData; a single pick may come only as the data Uri, checked
        // next.
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            // Without allowMultiple the loop stops after the first item, so at most one image is
            // passed on.
            for (int i = 0; i < clip.getItemCount() && (allowMultiple || images.isEmpty()); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                images.add(new ChosenImage(uri.toString(), originalPath(uri)));
            }
        } else if (data != null && data.getData() != null) {
            images.add(new ChosenImage(data.getData().toString(), originalPath(data.getData())));
        }
        // A null Intent, or one carrying no Uri, ends here as an error.
        if (images.isEmpty()) {
            callback.onError("No image was picked");
        } else {
            callback.onImagesChosen(images);
        }
    }

    /**
     * The picked image's original path: for a content Uri the file its provider reports
     * (MediaStore's DATA column), else the Uri's path.
     */
    private String originalPath(Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // try-with-resources closes the cursor; a null cursor from query is allowed as a
            // resource and leads to the fallback.
            try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                // A missing cursor or column gives -1, which skips the lookup.
                int column = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null) {
                    return cursor.getString(column);
                }
            }
        }
        // Files, other schemes and content Uris without a DATA value fall back to the Uri's own
        // path.
        return uri.getPath();
    }
}
