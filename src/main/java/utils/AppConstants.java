/*
 * Holds the font path, the interstitial unit IDs, two Uri lists shared by every screen in the
 * process, and the folder paths the editors write under. The folder paths are worked out once,
 * when the class loads, from the public Pictures directory.
 */
package utils;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Values shared by the launch screen and the editors: the font, the interstitial units and the
 * folders and lists of the images the app writes.
 */
public class AppConstants {
    public static final String fontPath = "fonts/allerta_medium.otf";
    public static final String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final String interUnitId = "YOUR_IMAGE_PICK_INTERSTITIAL_AD_UNIT_ID";

    /**
     * Working copies saved through MediaStore by the editor hub, deleted when it is left.
     */
    public static List<Uri> tempImageUris = new ArrayList<>();
    /**
     * Results the editors saved through MediaStore.
     */
    public static List<Uri> savedUris = new ArrayList<>();

    /**
     * The FaceEnhancer folder in public Pictures, without a trailing separator.
     */
    public static final String saveFolder = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "FaceEnhancer";
    /**
     * The same folder, ending with a separator, for callers that append a file name.
     */
    public static final String saveDirectory = saveFolder + File.separator;
    /**
     * Subfolders of saveFolder, named temp and picked.
     */
    public static final String tempDirPath = saveFolder + File.separator + "temp";
    public static final String imagePickDirPath = saveFolder + File.separator + "picked";
}
