/*
 * Starts the camera app with an output Uri for a new file under the app's Pictures folder,
 * remembers that file's path, and on the result reports the file to the callback as one
 * ChosenImage or as an error. takePicture must run before handleResult, or setPickerPath must
 * restore the path after the activity is recreated, since handleResult only looks at that file.
 */
package picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.util.Collections;

import callbacks.ImagePickerListener;

/**
 * Takes a photo with the camera app into a file of this app's, under request code 4222, the one
 * the launch screen's onActivityResult hands back here.
 */
public class CameraPicker {
    /**
     * Differs from GalleryPicker's 3111, so the two pickers' results can be told apart.
     */
    public static final int REQUEST_CODE = 4222;
    public final Activity activity;
    public boolean debugEnabled;
    public int maxSize;
    public boolean cropEnabled;
    public boolean copyEnabled;
    public ImagePickerListener callback;
    public String pickerPath;

    public CameraPicker(Activity activity) {
        this.activity = activity;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public void setCopyEnabled(boolean copyEnabled) {
        this.copyEnabled = copyEnabled;
    }

    public void setCallback(ImagePickerListener callback) {
        this.callback = callback;
    }

    /**
     * The path the camera writes to, kept by the caller across recreation.
     */
    public void setPickerPath(String pickerPath) {
        this.pickerPath = pickerPath;
    }

    /**
     * Sends the capture intent and returns the path of the file the photo will be written to.
     */
    public String takePicture() {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The folder may not exist yet; mkdirs does nothing when it does.
        dir.mkdirs();
        // The time-based name gives each capture its own file.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        pickerPath = file.getAbsolutePath();
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws IllegalArgumentException.
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, output);
        // Grants the camera app write access to the Uri so it can store the photo there.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return pickerPath;
    }

    public void handleResult(Intent data) {
        File file = pickerPath == null ? null : new File(pickerPath);
        // An absent or empty file means nothing was written, as when the capture was cancelled;
        // data is not read because the photo goes to the file.
        if (file == null || file.length() == 0) {
            callback.onError("The camera returned no photo");
            return;
        }
        callback.onImagesChosen(Collections.singletonList(new ChosenImage(Uri.fromFile(file).toString(), pickerPath)));
    }
}
