package picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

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
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && (allowMultiple || images.isEmpty()); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                images.add(new ChosenImage(uri.toString(), uri.getPath()));
            }
        } else if (data != null && data.getData() != null) {
            images.add(new ChosenImage(data.getData().toString(), data.getData().getPath()));
        }
        if (images.isEmpty()) {
            callback.onError("No image was picked");
        } else {
            callback.onImagesChosen(images);
        }
    }
}
