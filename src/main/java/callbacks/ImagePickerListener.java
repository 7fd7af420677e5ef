/*
 * Two callbacks: the list of chosen images on success, or a message string on error.
 */
package callbacks;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

/**
 * Hears what the gallery or camera picker returned.
 */
public interface ImagePickerListener {
    void onImagesChosen(List<ChosenImage> images);

    void onError(String error);
}
