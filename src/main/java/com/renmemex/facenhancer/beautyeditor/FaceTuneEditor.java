/*
 * Hosts the face-editing hub screen: it loads the picked image, saves a working copy, runs face
 * landmark detection in the background and opens one tool screen per button. onCreate decodes a
 * scaled bitmap, stores a copy (a media store URI on Android Q and later, a file path before that)
 * in imagePath, wires the buttons and starts FaceDetectTask. FaceDetectTask fills the static
 * faceBox, faceBounds and detectedLandmarks from editorBitmap. onClick passes imagePath to the
 * tool screens, and onActivityResult swaps in the bitmap they return. onBackPressed may show an
 * interstitial ad before leaving and clears the session's landmarks and temporary images.
 */
package com.renmemex.facenhancer.beautyeditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import ads.AdManager;
import ads.AdState;
import helper.FaceHealthItem;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.renmemex.facenhancer.R;
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import api.ApiClient;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppConstants;
import helpers.FaceLandmark;
import utils.ImageSaver;

import model.ServerConfigResponse;

public class FaceTuneEditor extends InterstitiaAdBackUp implements View.OnClickListener {
    /**
     * Static, so it outlives this instance; it is recreated empty in onCreate, appended to by
     * FaceDetectTask and cleared on the first back press.
     */
    public static List<FaceLandmark> detectedLandmarks;
    /**
     * Left, top, right and bottom of a detected face in editorBitmap pixels; it stays all zero
     * when no face is found.
     */
    public static int[] faceBox;
    public static Rect faceBounds;
    public Context appContext;
    /**
     * Read from the "inter_backup_common" preference, default "1"; only the exact string "1" turns
     * on the backup ad paths in loadInterstitialAd and onBackPressed.
     */
    public String backupFlag;
    public ImageView blemishIcon;
    public TextView blemishLabel;
    public LinearLayout blemishLayout;
    public int blemishRequest;
    public ImageView blurIcon;
    public TextView blurLabel;
    public LinearLayout blurLayout;
    public int blurRequest;
    public ImageView blushIcon;
    public TextView blushLabel;
    public LinearLayout blushLayout;
    public int activeColor;
    public AdManager adHelper;
    public int inactiveColor;
    public Dialog loadingDialog;
    /**
     * The bitmap on screen and the input to face detection; onActivityResult recycles it before
     * replacing it.
     */
    public Bitmap editorBitmap;
    public ImageView editorImageView;
    public ImageView eyesIcon;
    public TextView eyesLabel;
    public LinearLayout eyesLayout;
    public int eyesRequest;
    public LinearLayout foundationLayout;
    public ImageView foundationIcon;
    public TextView foundationLabel;
    /**
     * Holds the launch path at first, then the saved working copy's location that every tool
     * screen receives; onActivityResult can overwrite it with a returned URI.
     */
    public String imagePath;
    public boolean resumed;
    /**
     * Set when an ad loads and reset to null once it has shown, failed to show or failed to load,
     * so non-null means an unused ad is ready.
     */
    public InterstitialAd backInterstitialAd;
    public ImageView lipsIcon;
    public LinearLayout lipsLayout;
    /**
     * Shared by the lips, blush and foundation buttons, which all open the same screen and differ
     * only in their MakeupType extra.
     */
    public int lipColorRequest;
    public TextView lipsLabel;
    public String logTag;
    public LinearLayout whittenLayout;
    public ImageView whittenIcon;
    public TextView whittenLabel;
    public int whittenRequest;
    public Uri pickedUri;
    public Uri savedUri;
    public TextView txt_editor;
    public int screenHeight;
    public String shapeFilePath;
    public int sdkVersion;
    public SharedPreferences prefs;
    public int serverVersion;
    public LinearLayout doneButton;
    /**
     * Set on the first back press so later presses, including those during the one-second ad
     * delay, do nothing.
     */
    public boolean exiting;

    /**
     * Sent under the "isBlushChecked" extra to tell the shared makeup screen which effect to edit.
     */
    public enum MakeupType {
        LIPCOLOR, BLUSH, FOUNDATION
    }


    /**
     * The five request numbers are distinct, so each tool button can be told apart; exiting starts
     * false so the first back press is handled.
     */
    public FaceTuneEditor() {
        blemishRequest = 300;
        lipColorRequest = 200;
        eyesRequest = 100;
        blurRequest = 400;
        whittenRequest = 500;
        savedUri = null;
        exiting = false;
        resumed = true;
        logTag = "FaceIssue";
    }

    /**
     * Highlights only the eyes button; this and the other tint methods need initViews to have run,
     * which onCreate does before any click listener is set.
     */
    public final void tintEyes() {
        blemishIcon.setColorFilter(inactiveColor);
        lipsIcon.setColorFilter(inactiveColor);
        blushIcon.setColorFilter(inactiveColor);
        blurIcon.setColorFilter(inactiveColor);
        foundationIcon.setColorFilter(inactiveColor);
        whittenIcon.setColorFilter(inactiveColor);
        eyesIcon.setColorFilter(activeColor);
        blemishLabel.setTextColor(inactiveColor);
        lipsLabel.setTextColor(inactiveColor);
        eyesLabel.setTextColor(activeColor);
        blushLabel.setTextColor(inactiveColor);
        blurLabel.setTextColor(inactiveColor);
        foundationLabel.setTextColor(inactiveColor);
        whittenLabel.setTextColor(inactiveColor);
    }

    public final void tintFoundation() {
        blemishIcon.setColorFilter(inactiveColor);
        lipsIcon.setColorFilter(inactiveColor);
        blushIcon.setColorFilter(inactiveColor);
        blurIcon.setColorFilter(inactiveColor);
        foundationIcon.setColorFilter(activeColor);
        whittenIcon.setColorFilter(inactiveColor);
        eyesIcon.setColorFilter(inactiveColor);
        blemishLabel.setTextColor(inactiveColor);
        lipsLabel.setTextColor(inactiveColor);
        eyesLabel.setTextColor(inactiveColor);
        blushLabel.setTextColor(inactiveColor);
        blurLabel.setTextColor(inactiveColor);
        foundationLabel.setTextColor(activeColor);
        whittenLabel.setTextColor(inactiveColor);
    }

    public final void tintLips() {
        blemishIcon.setColorFilter(inactiveColor);
        lipsIcon.setColorFilter(activeColor);
        blushIcon.setColorFilter(inactiveColor);
        blurIcon.setColorFilter(inactiveColor);
        foundationIcon.setColorFilter(inactiveColor);
        whittenIcon.setColorFilter(inactiveColor);
        eyesIcon.setColorFilter(inactiveColor);
        blemishLabel.setTextColor(inactiveColor);
        lipsLabel.setTextColor(activeColor);
        eyesLabel.setTextColor(inactiveColor);
        blushLabel.setTextColor(inactiveColor);
        blurLabel.setTextColor(inactiveColor);
        foundationLabel.setTextColor(inactiveColor);
        whittenLabel.setTextColor(inactiveColor);
    }

    public final void tintWhitten() {
        blemishIcon.setColorFilter(inactiveColor);
        lipsIcon.setColorFilter(inactiveColor);
        blushIcon.setColorFilter(inactiveColor);
        blurIcon.setColorFilter(inactiveColor);
        foundationIcon.setColorFilter(inactiveColor);
        whittenIcon.setColorFilter(activeColor);
        eyesIcon.setColorFilter(inactiveColor);
        blemishLabel.setTextColor(inactiveColor);
        lipsLabel.setTextColor(inactiveColor);
        eyesLabel.setTextColor(inactiveColor);
        blushLabel.setTextColor(inactiveColor);
        blurLabel.setTextColor(inactiveColor);
        foundationLabel.setTextColor(inactiveColor);
        whittenLabel.setTextColor(activeColor);
    }

    // Copies the bundled face landmark model to shapeFilePath.
    public final void copyShapeModel() {
        InputStream is = getResources().openRawResource(R.raw.shape_predictor_68_face_landmarks);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(this.shapeFilePath);
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, so the loop stops there; each pass writes only the
            // bytes just read, not the full 4096-byte buffer.
            while (true) {
                int read = is.read(buffer);
                if (read <= 0) {
                    break;
                }
                fos.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partial copy is removed, so the next detection copies the model again.
            new File(this.shapeFilePath).delete();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the shared font once and applies it to the eight labels; the icons only get tinted
     * later, by the tint methods.
     */
    public final void initViews() {
        Typeface type = Typeface.createFromAsset(getAssets(), AppConstants.fontPath);
        // The two colors are cached here because every tint method applies them to all fourteen
        // icons and labels.
        activeColor = getResources().getColor(R.color.drawable_active);
        inactiveColor = getResources().getColor(R.color.drawable_deactive);
        blemishIcon = findViewById(R.id.img_blemish);
        eyesIcon = findViewById(R.id.img_eyes);
        lipsIcon = findViewById(R.id.img_lips);
        blushIcon = findViewById(R.id.img_blush);
        blurIcon = findViewById(R.id.img_blur);
        whittenIcon = findViewById(R.id.img_whitten);
        foundationIcon = findViewById(R.id.img_foundation);
        blemishLabel = findViewById(R.id.txt_blemish);
        blemishLabel.setTypeface(type);
        eyesLabel = findViewById(R.id.txt_eyes);
        eyesLabel.setTypeface(type);
        lipsLabel = findViewById(R.id.txt_lips);
        lipsLabel.setTypeface(type);
        blushLabel = findViewById(R.id.txt_blush);
        blushLabel.setTypeface(type);
        blurLabel = findViewById(R.id.txt_blur);
        blurLabel.setTypeface(type);
        whittenLabel = findViewById(R.id.txt_whitten);
        whittenLabel.setTypeface(type);
        txt_editor = findViewById(R.id.txt_editor);
        txt_editor.setTypeface(type);
        foundationLabel = findViewById(R.id.txt_foundation);
        foundationLabel.setTypeface(type);
    }

    /**
     * Loads one interstitial for the back press; the callbacks below keep AdState.adShowing in
     * step with what is on screen.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AppConstants.interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                backInterstitialAd = interstitialAd;
                // Each paid impression is reported twice through adHelper, once as an event tagged
                // with the ad unit and once as revenue.
                backInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        adHelper.logPaidEvent(adValue, AppConstants.interstitialAdUnitId);
                        adHelper.trackRevenue(adValue);
                    }
                });
                backInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        AdState.adShowing = false;
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // The reference is dropped after the ad has shown, so the same ad is never
                        // shown twice. The back press that showed it then leaves the screen.
                        backInterstitialAd = null;
                        onAdFinished();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed show also ends in onAdFinished, so the back press still leaves
                        // the screen instead of getting stuck behind the loading dialog.
                        backInterstitialAd = null;
                        AdState.adShowing = false;
                        onAdFinished();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Set only once the ad is actually visible, and cleared again by both end
                        // callbacks above.
                        AdState.adShowing = true;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("TAG", loadAdError.getMessage());
                backInterstitialAd = null;
                // On a failed load the parent class's loader is tried with another unit, but only
                // when backupFlag is "1".
                if (backupFlag.equals("1")) {
                    loadAd("ca-app-pub-0000000000000000/0000000000");
                }
            }
        });

    }

    /**
     * Uses appContext, which onCreate sets, so it must not be called before onCreate.
     */
    public void showLoadingDialog() {
        Log.e("TAG", "showLoadingAdDialog");
        loadingDialog = new Dialog(appContext, R.style.AppTheme);
        try {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingDialog.setContentView(R.layout.loading_ad);
        ((TextView) loadingDialog.findViewById(R.id.textloading)).setText("Loading ad");
        // The transparent dialog covers the whole screen while an ad is awaited.
        loadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Cancelable, so a back press can close the overlay, though the delayed ad check in
        // onBackPressed still runs.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    public final void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs once the back press's ad has closed. super.onBackPressed goes to the parent class, so
     * this class's exiting guard is not entered again.
     */
    @Override
    public void onAdFinished() {
        adHelper.reportAdClosed();
        super.onBackPressed();
    }

    /**
     * Returns null when the intent carries no URI or when decoding throws, including for a null
     * intent, since the empty catch absorbs every exception.
     */
    public final Bitmap loadBitmapFromIntent(Intent data) {
        Bitmap bm = null;
        try {
            this.pickedUri = data.getData();
            if (this.pickedUri != null) {
                bm = MediaStore.Images.Media.getBitmap(getContentResolver(), this.pickedUri);
                this.savedUri = this.pickedUri;
                // From Q on the URI string itself is kept, matching how onCreate stores its media
                // store copy; older versions keep the URI's path part.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    this.imagePath = this.pickedUri.toString();
                } else {
                    this.imagePath = this.pickedUri.getPath();
                }
            }
        } catch (Exception e) {
        }
        return bm;
    }

    /**
     * Fire-and-forget: the result is written to the "user" preferences and nothing waits for it,
     * and failures are ignored.
     */
    public final void fetchServerConfig() {

        ApiClient.getInstance()
                .getServerConfig()
                .enqueue(new Callback<ServerConfigResponse>() {
                    @Override
                    public void onResponse(Call<ServerConfigResponse> call, Response<ServerConfigResponse> response) {
                        if (response.isSuccessful()) {
                            List<FaceHealthItem> list = response.body().getItems();
                            int serverVer = response.body().getVersion();
                            // The item list is stored as one JSON string under
                            // "json_stringphotoapp" on every successful reply, whatever its
                            // version.
                            String strjson = new Gson().toJson(list);
                            SharedPreferences prefs = FaceTuneEditor.this.appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("json_stringphotoapp", strjson);
                            editor.commit();
                            serverVersion = prefs.getInt("fbhealthwVersion", 0);
                            // The stored marker is written only when the reply is not newer; for
                            // example, a reply of 3 with 5 stored writes 5 to
                            // "server_version_health", while a reply of 7 writes nothing.
                            if (serverVer <= serverVersion) {
                                editor.putInt("server_version_health", serverVersion);
                                editor.commit();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ServerConfigResponse> call, Throwable t) {
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent args) {
        // The returned result code, not the request code, is matched against the five tool
        // numbers; for example, a result code of 300 reloads the image from args.
        if (resultCode == blemishRequest || resultCode == blurRequest || resultCode == lipColorRequest || resultCode == eyesRequest || resultCode == whittenRequest) {
            // The old bitmap is freed before decoding the new one so two full images are not held
            // at once.
            if (!(this.editorBitmap == null || this.editorBitmap.isRecycled())) {
                this.editorBitmap.recycle();
                this.editorBitmap = null;
                System.gc();
            }
            // loadBitmapFromIntent also updates imagePath and savedUri, so later tool screens
            // start from this returned image.
            this.editorBitmap = loadBitmapFromIntent(args);
            if (this.editorBitmap == null) {
                Toast.makeText(getApplicationContext(), "problem while loading image..", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            this.editorImageView.setImageBitmap(this.editorBitmap);
        }
        // On a cancel the current bitmap is shown again, or the screen closes if none is held.
        if (resultCode == RESULT_CANCELED) {
            if (this.editorBitmap != null) {
                this.editorImageView.setImageBitmap(this.editorBitmap);
            } else {
                Toast.makeText(getApplicationContext(), "problem while loading image...", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only the first press is handled; the cleanup below runs once per screen.
        if (!this.exiting) {
            // Read from the default preferences with default "0", so the ad path needs the flag to
            // be stored as "1".
            if (PreferenceManager.getDefaultSharedPreferences(this).getString("inter_face_tune_editor_back", "0").equalsIgnoreCase("1")) {

                // The overlay appears only when some ad is ready, so an ad-free exit shows no
                // flash of "Loading ad".
                if (backInterstitialAd != null || getInterstitialAd() != null) {
                    showLoadingDialog();
                }
                // After one second the held ad is shown; failing that, the parent's ad when
                // backupFlag is "1"; failing both, the overlay closes and the screen is left.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (backInterstitialAd != null) {
                            backInterstitialAd.show(FaceTuneEditor.this);
                        } else if (getInterstitialAd() != null && backupFlag.equals("1")) {
                            showAd();
                        } else {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            FaceTuneEditor.super.onBackPressed();
                        }

                    }
                }, 1000);

            } else {
                super.onBackPressed();
            }
            // This cleanup runs at once, before the delayed ad check, so the static landmarks are
            // already empty while the ad is shown.
            detectedLandmarks.clear();
            // Remove the temporary images saved to the media store for this session.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    if (AppConstants.tempImageUris != null) {
                        for (Uri uri : AppConstants.tempImageUris) {
                            getApplicationContext().getContentResolver().delete(uri, null, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Set after the ad path is scheduled, so presses during the one-second delay are
            // ignored.
            this.exiting = true;
        }
    }

    @Override
    public void onClick(View v) {
        Intent i;
        // Every tool button highlights itself, then opens its screen for a result with the current
        // imagePath; the done button does neither.
        switch (v.getId()) {
            // The done button hands the working copy to ShapesActivity and waits for no result.
            case R.id.facetuneditor_done_btn:
                i= new Intent(FaceTuneEditor.this, ShapesActivity.class);
                i.putExtra("imagePath", imagePath);
                FaceTuneEditor.this.startActivity(i);
                return;
            case R.id.layoutBlemish:
                tintBlemish();
                 i = new Intent(this, BlemishActivity.class);
                i.putExtra("imagePath", this.imagePath);
                startActivityForResult(i, this.blemishRequest);
                return;
            case R.id.layoutEyes:
                tintEyes();
                i= new Intent(this, EyeColorActivity.class);
                i.putExtra("imagePath", this.imagePath);
                startActivityForResult(i, this.eyesRequest);
                return;
            case R.id.layoutBlush:
                tintBlush();
                i= new Intent(this, LipColorActivity.class);
                i.putExtra("imagePath", this.imagePath);
                // MakeupType is an enum and therefore Serializable, so it travels as a
                // Serializable extra.
                i.putExtra("isBlushChecked", MakeupType.BLUSH);
                startActivityForResult(i, this.lipColorRequest);
                return;
            case R.id.layoutBlur:
                tintBlur();
                i= new Intent(this, BlurActivity.class);
                i.putExtra("imagePath", this.imagePath);
                startActivityForResult(i, this.blurRequest);
                return;
            case R.id.layoutFoundation:
                tintFoundation();
                i= new Intent(this, LipColorActivity.class);
                i.putExtra("imagePath", this.imagePath);
                i.putExtra("isBlushChecked", MakeupType.FOUNDATION);
                startActivityForResult(i, this.lipColorRequest);
                return;
            case R.id.layoutLips:
                tintLips();
                i= new Intent(this, LipColorActivity.class);
                i.putExtra("imagePath", this.imagePath);
                i.putExtra("isBlushChecked", MakeupType.LIPCOLOR);
                startActivityForResult(i, this.lipColorRequest);
                return;
            case R.id.layoutWhitten:
                tintWhitten();
                i= new Intent(this, WhittenTeethActivity.class);
                i.putExtra("imagePath", this.imagePath);
                startActivityForResult(i, this.whittenRequest);
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps below run in order: preferences and ad setup, static state reset, image
        // decode, working-copy save, view wiring, then face detection, which needs editorBitmap
        // and the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facetune_editor);
        this.appContext = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        adHelper = new AdManager(this);
        // backupFlag is read from the default preferences before prefs is switched to the "user"
        // file further down.
        backupFlag = prefs.getString("inter_backup_common", "1");
        // The statics are recreated here, so values left by an earlier instance never leak into
        // this session.
        detectedLandmarks = new ArrayList<>();
        AppConstants.tempImageUris = new ArrayList<>();
        faceBox = new int[4];
        faceBounds = new Rect();
        AdState.adShowing = false;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
        this.sdkVersion = Build.VERSION.SDK_INT;
        ImageSaver imageSaver = new ImageSaver();
        this.imagePath = getIntent().getStringExtra("imagePath");
        // The load check defaults to "1" here, while onBackPressed defaults to "0", so an unset
        // flag loads an ad that is never shown.
        if (prefs.getString("inter_face_tune_editor_back", "1").equalsIgnoreCase("1")) {
            loadInterstitialAd();
        }
        if (this.imagePath != null) {
            int healthVersion;
            try {
                // The target size is the screen width divided by 1.2; for example, a
                // 1080-pixel-wide screen asks for 900.
                this.editorBitmap = imageSaver.decodeScaledBitmap(this.imagePath, (int) (displayMetrics.widthPixels / 1.2f));
            } catch (OutOfMemoryError e) {
                Toast.makeText(getApplicationContext(), "Insufficient memory, please free some memory space", Toast.LENGTH_SHORT).show();
                finish();
                return;
            } catch (NullPointerException e) {
                Toast.makeText(getApplicationContext(), "unsupported image file.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // From here on prefs points at the "user" file; the back-press ad flag stays in the
            // default preferences, where RemoteConfigManager stores it.
            this.prefs = this.appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
            healthVersion = this.prefs.getInt("server_version_health", 0);
            this.serverVersion = this.prefs.getInt("fbhealthwVersion", 0);
            // Refetches when no marker is stored yet (0) or when the stored "fbhealthwVersion" is
            // higher than the marker.
            if (healthVersion == 0 || healthVersion < this.serverVersion) {
                fetchServerConfig();
            }
            // A random UUID name keeps each session's copy separate; only media store copies are
            // listed in tempImageUris for deletion on back.
            if (this.sdkVersion >= Build.VERSION_CODES.Q) {
                String imageName = UUID.randomUUID().toString();
                this.imagePath = String.valueOf(imageSaver.saveToMediaStore(this.appContext, "FaceEnhancer", this.editorBitmap, imageName));
                AppConstants.tempImageUris.add(Uri.parse(this.imagePath));
            } else {
                this.imagePath = imageSaver.saveToFile(this.appContext, AppConstants.saveDirectory, this.editorBitmap);
            }
            this.editorImageView = findViewById(R.id.editor_image_view);
            this.doneButton = findViewById(R.id.facetuneditor_done_btn);
            // Views are wired and detection starts only with a decoded bitmap; otherwise the
            // screen closes with a toast.
            if (this.editorBitmap != null) {
                this.editorImageView.setImageBitmap(this.editorBitmap);
                initViews();
                this.blemishLayout = findViewById(R.id.layoutBlemish);
                this.lipsLayout = findViewById(R.id.layoutLips);
                this.eyesLayout = findViewById(R.id.layoutEyes);
                this.blushLayout = findViewById(R.id.layoutBlush);
                this.whittenLayout = findViewById(R.id.layoutWhitten);
                this.blurLayout = findViewById(R.id.layoutBlur);
                this.foundationLayout = findViewById(R.id.layoutFoundation);
                this.blemishLayout.setOnClickListener(this);
                this.lipsLayout.setOnClickListener(this);
                this.eyesLayout.setOnClickListener(this);
                this.blushLayout.setOnClickListener(this);
                this.whittenLayout.setOnClickListener(this);
                this.blurLayout.setOnClickListener(this);
                this.foundationLayout.setOnClickListener(this);
                // Detection starts after the click listeners are set, but its progress dialog is
                // not cancelable, so buttons cannot be tapped until it finishes.
                new FaceDetectTask().execute();
                this.doneButton.setOnClickListener(this);
                return;
            }
            Toast.makeText(getApplicationContext(), "problem while loading image.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Toast.makeText(getApplicationContext(), "unsupported image file", Toast.LENGTH_SHORT).show();
        finish();
    }


    @Override
    public void onPause() {
        super.onPause();
        // resumed tracks whether the screen is in the foreground; onResume sets it back.
        this.resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
    }

    /**
     * Highlights only the blemish button, the same pattern as the other tint methods.
     */
    public final void tintBlemish() {
        blemishIcon.setColorFilter(activeColor);
        lipsIcon.setColorFilter(inactiveColor);
        blushIcon.setColorFilter(inactiveColor);
        blurIcon.setColorFilter(inactiveColor);
        foundationIcon.setColorFilter(inactiveColor);
        whittenIcon.setColorFilter(inactiveColor);
        eyesIcon.setColorFilter(inactiveColor);
        blemishLabel.setTextColor(activeColor);
        lipsLabel.setTextColor(inactiveColor);
        eyesLabel.setTextColor(inactiveColor);
        blushLabel.setTextColor(inactiveColor);
        blurLabel.setTextColor(inactiveColor);
        foundationLabel.setTextColor(inactiveColor);
        whittenLabel.setTextColor(inactiveColor);
    }

    public final void tintBlur() {
        blemishIcon.setColorFilter(inactiveColor);
        lipsIcon.setColorFilter(inactiveColor);
        blushIcon.setColorFilter(inactiveColor);
        blurIcon.setColorFilter(activeColor);
        foundationIcon.setColorFilter(inactiveColor);
        whittenIcon.setColorFilter(inactiveColor);
        eyesIcon.setColorFilter(inactiveColor);
        blemishLabel.setTextColor(inactiveColor);
        lipsLabel.setTextColor(inactiveColor);
        eyesLabel.setTextColor(inactiveColor);
        blushLabel.setTextColor(inactiveColor);
        blurLabel.setTextColor(activeColor);
        foundationLabel.setTextColor(inactiveColor);
        whittenLabel.setTextColor(inactiveColor);
    }

    public final void tintBlush() {
        blemishIcon.setColorFilter(inactiveColor);
        lipsIcon.setColorFilter(inactiveColor);
        blushIcon.setColorFilter(activeColor);
        blurIcon.setColorFilter(inactiveColor);
        foundationIcon.setColorFilter(inactiveColor);
        whittenIcon.setColorFilter(inactiveColor);
        eyesIcon.setColorFilter(inactiveColor);
        blemishLabel.setTextColor(inactiveColor);
        lipsLabel.setTextColor(inactiveColor);
        eyesLabel.setTextColor(inactiveColor);
        blushLabel.setTextColor(activeColor);
        blurLabel.setTextColor(inactiveColor);
        foundationLabel.setTextColor(inactiveColor);
        whittenLabel.setTextColor(inactiveColor);
    }


    /**
     * Runs landmark detection off the UI thread and shows a blocking progress dialog until it
     * returns.
     */
    public class FaceDetectTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built when the task is created, so appContext must already be set, which onCreate does
         * before starting the task.
         */
        public AlertDialog progressDialog = new SpotsDialog(FaceTuneEditor.this.appContext, R.style.DetectFace);

        public FaceDetectTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // The model file lives in app storage and is copied from resources only when it is
                // absent, so the copy happens once per install unless a failed copy deletes it.
                FaceTuneEditor.this.shapeFilePath = new File(FaceTuneEditor.this.getFilesDir().getAbsolutePath() + "/shape_detector.dat").toString();
                if (!new File(FaceTuneEditor.this.shapeFilePath).exists()) {
                    FaceTuneEditor.this.copyShapeModel();
                }
                // Detection runs on editorBitmap as decoded in onCreate, so the coordinates are in
                // that scaled bitmap's pixels.
                List<VisionDetRet> results = new FaceDet(FaceTuneEditor.this.shapeFilePath).detect(FaceTuneEditor.this.editorBitmap);
                if (results.size() > 0) {
                    // With several faces, faceBox and faceBounds keep only the last face, while
                    // the landmarks of every face are appended; two faces of n points each give 2n
                    // entries.
                    for (VisionDetRet ret : results) {
                        FaceTuneEditor.faceBox[0] = ret.getLeft();
                        FaceTuneEditor.faceBox[1] = ret.getTop();
                        FaceTuneEditor.faceBox[2] = ret.getRight();
                        FaceTuneEditor.faceBox[3] = ret.getBottom();
                        FaceTuneEditor.faceBounds.left = FaceTuneEditor.faceBox[0];
                        FaceTuneEditor.faceBounds.top = FaceTuneEditor.faceBox[1];
                        FaceTuneEditor.faceBounds.right = FaceTuneEditor.faceBox[2];
                        FaceTuneEditor.faceBounds.bottom = FaceTuneEditor.faceBox[3];
                        ArrayList<Point> shapePoints = ret.getFaceLandmarks();
                        // Each landmark keeps its position within its own face, so the indices
                        // restart at 0 for each face.
                        for (int index = 0; index != shapePoints.size(); index++) {
                            PointF pointF = new PointF();
                            pointF.set(shapePoints.get(index).x, shapePoints.get(index).y);
                            FaceTuneEditor.detectedLandmarks.add(new FaceLandmark(pointF, index));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A toast needs the UI thread, hence runOnUiThread; an image with no face throws
                // nothing and shows no toast.
                FaceTuneEditor.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FaceTuneEditor.this.showToast("Could not find face...");
                    }
                });
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after detection, whether it succeeded or not, so the screen is
            // always unblocked.
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        }
    }
}
