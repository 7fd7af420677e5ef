/*
 * Runs the app's start screen. It collects ad consent, starts the Mobile Ads SDK once, and walks
 * the user through a first-launch terms dialog, a splash interstitial raced against a fallback ad
 * and a timer, and an optional one-time language list. It then lets the user pick a photo from the
 * camera or gallery, with permission handling that depends on the Android version, checks the
 * image and opens FaceTuneEditor, sometimes after an interstitial. Push-notification extras can
 * open a promo banner dialog. The steps share default-preference flags (termsncondonce,
 * languageOnce, privacy_start_clicked, inter_splash) and the fields adLoaded, timedOut,
 * inter2Status and pendingInterShow, which tie the ad callbacks and the timer together. While the
 * adLoadingLayout overlay is visible, it blocks the picker buttons.
 */
package com.renmemex.facenhancer.beautyeditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;
import ads.AdState;
import ads.NativeAdHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import com.squareup.picasso.Callback.EmptyCallback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.renmemex.facenhancer.R;
import com.renmemex.facenhancer.fcm.AppInstalledReciever;

import androidx.core.app.ActivityCompat;

import app.promo.CrossPromoScreen;
import app.promo.DebugFlags;
import app.promo.InterstitialResultListener;
import app.promo.MenuItem;
import app.promo.RemoteConfigManager;

import startup.AdsInitializer;

import adapters.LanguageAdapter;
import adapters.MenuAdapter;

import picker.CameraPicker;
import picker.GalleryPicker;

import api.ApiClient;

import callbacks.ImagePickerListener;

import files.FileCleaner;

import utils.AppConstants;

import model.VersionResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as the click listener for the camera and gallery buttons and as the picker callback
 * through onImagesChosen and onError. It also overrides onAdFinished from its base activity.
 */
@RequiresApi(api = 33)

public class LaunchActivity extends InterstitiaAdBackUp implements View.OnClickListener, ImagePickerListener  {
    private String ownPackageName = "com.renmemex.facenhancer";

    /**
     * Consent state from the User Messaging Platform. onCreate and handleConsentResult read it to
     * decide whether ads may be requested.
     */
    ConsentInformation consentInfo;

    /**
     * The latest full-screen "Loading ad" dialog. showLoadingAdDialog replaces it on every call,
     * so each dismiss path reaches only the most recent one.
     */
    Dialog loadingDialog;


    /**
     * Remote flag read once in onCreate. The value "1" lets a failed pick interstitial fall back
     * to the backup unit through the inherited loadAd.
     */
    String inter_backup_common;
    /**
     * Preference file and intent extra keys shared by handleIntentExtras and onNewIntent for
     * push-notification cross promotion.
     */
    private static String crossPromoPrefsName = "fcm_cross_promo_pref";
    private static String appPackageNameKey = "app_package_name";
    private static String appBannerUrlKey = "app_banner_url";
    /**
     * Both are set from intent extras, and showFcmDialog runs only when both are non-null: it
     * loads the banner from appBannerUrl and links a tap to appPackageName.
     */
    private String appPackageName = null;
    private String appBannerUrl = null;

    FirebaseAnalytics analytics;
    /**
     * Holds only the helper assigned last, because loadNativeLangAds assigns it twice and
     * loadNativeHomeAd assigns it again.
     */
    private NativeAdHelper nativeAdHelper = null;
    private NativeAdHelper startNativeAdHelper = null;
    AppInstalledReciever installReceiver;

    RemoteConfigManager remoteConfigManager;

    private Context context;
    /**
     * Display size in pixels, filled in onCreate before handleIntentExtras runs. The promo banner
     * and the menu popup both size themselves from screenWidth.
     */
    int screenWidth;
    int screenHeight;

    private ImageView menuButton;
    private TextView cameraText;
    private TextView galleryText;
    LinearLayout nativeCrossContainer;
    LinearLayout nativeLangContainer;

    public Typeface fontTypeface;
    /**
     * Same default preferences as appPrefs; both come from getDefaultSharedPreferences on this
     * context.
     */
    SharedPreferences defaultPrefs;
    ProgressDialog progressDialog;
    int sdkVersion;

    /**
     * Positions matter. Below Android 10, onClick checks [0] and [1] for the gallery and all three
     * for the camera, and onRequestPermissionsResult reads grant results by the same positions.
     */
    private final static String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    /**
     * Request codes that onActivityResult routes to the camera and gallery pickers.
     */
    private final int Camera_task_id = 4222;
    private final int Gallery_task_id = 3111;
    /**
     * Codes for ActivityCompat.requestPermissions. CAMERA_PERMISSION_CODE is also the request code
     * for the settings screen opened from showSettingsDialog.
     */
    private final int Permissions_code = 100;
    private final int CAMERA_PERMISSION_CODE = 101;
    /**
     * Outcome strings of the primary and fallback splash loads. inter2Status stays null while the
     * fallback is still loading, and interListener uses that to decide whether to wait for it.
     */
    String inter1Status;
    String inter2Status;
    /**
     * Set when the primary splash ad fails before the fallback has answered. The fallback's
     * onAdLoaded then shows its ad at once.
     */
    boolean pendingInterShow = false;

    AdManager adManager;
    boolean clickLocked = false;
    /**
     * Set by onClick before a Dexter permission request, so that onPermissionGranted knows which
     * picker to open.
     */
    boolean fromCamera;
    /**
     * Set by every ad callback that settles the splash step. The loading timer sees true on its
     * next tick and cancels itself, so its onFinish does not run.
     */
    boolean adLoaded = false;
    /**
     * Set only by the timer's onFinish and never cleared in this class. From then on, splash and
     * fallback ads that finish loading are not shown.
     */
    boolean timedOut = false;
    String interSplash;
    String interSplashValue;
    String interstitialFailReason;
    /**
     * Countdown started by startLoadingTimer. Its own onTick cancels it once adLoaded turns true.
     */
    CountDownTimer loadingTimer;
    GalleryPicker galleryPicker;
    CameraPicker cameraPicker;
    RelativeLayout adLoadingLayout;
    private AlertDialog termsDialog;
    private boolean languagePending = false;
    ImageView doneLangButton;
    LinearLayout langLayout;
    SharedPreferences appPrefs;
    /**
     * Camera output path returned by CameraPicker.takePicture. It is saved in onSaveInstanceState
     * so that a recreated activity can hand it to a fresh CameraPicker in onActivityResult.
     */
    private String pickerPath;
    /**
     * Path of the last chosen image. onAdFinished reads this field instead of a parameter, so it
     * is set before openEditor runs.
     */
    private String imagePath;
    /**
     * Built in onCreate. loadInterstitialAd calls it when the primary splash ad fails to load.
     */
    InterstitialResultListener interListener;
    String openAdResult;
    private RecyclerView crossPromoRecycler;
    private CollapsingToolbarLayout collapsingLayout;
    private Toolbar toolbar;
    private Toolbar actionToolbar;
    /**
     * The three interstitial references are set to null when their ad is dismissed or fails, so a
     * null check tells whether an ad is still available.
     */
    private InterstitialAd splashInterstitialAd;
    InterstitialAd inter2Ad;
    private InterstitialAd pickInterstitialAd;
    private AppBarLayout appBar;
    /**
     * Guards initializeMobileAds. Consent can allow ads from onCreate and again from the consent
     * callbacks, and only the first call may start the SDK and run loadAds.
     */
    private final AtomicBoolean mobileAdsInitialized = new AtomicBoolean(false);
    /**
     * Debounce for the camera and gallery buttons: it stays true for 1000 ms after a click, and
     * clicks during that time return early.
     */
    private Boolean clickHandled = false;

    /**
     * Runs after the consent form closes or is skipped. A form error still loads ads. Both branches
     * go through initializeMobileAds, whose atomic flag lets loadAds run only once.
     */
    private void handleConsentResult(FormError formError) {
        // Logs the form error, then starts ads anyway. If canRequestAds is also true just below,
        // that second call stops at the atomic flag.
        if (formError != null) {
            Log.e("TAGGDP", "error making");
            Log.e("TAGGDP", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));

            Log.d("CHECKTAG", "onCreate: LOADS AD CAALED1");
            initializeMobileAds();
        }

        // Without an error, ads start here only when the consent state allows requests.
        if (consentInfo.canRequestAds()) {
            Log.e("TAGGDP", "error making initializeMobileAdsSdk1");
            initializeMobileAds();
        }

    }

    /**
     * Success callback of requestConsentInfoUpdate. The platform shows the form only if one is
     * required, and either way handleConsentResult runs once it finishes.
     */
    private void showConsentForm() {
        Log.e("TAGGDP", UserMessagingPlatform.getConsentInformation(this) + " infor");
        Log.e("TAGGDP", consentInfo.getConsentStatus() + " consentstatus");
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, formError ->
                handleConsentResult(formError));
    }

    /**
     * Runs when the consent status could not be refreshed. Ads are loaded anyway, through
     * initializeMobileAds, so a launch that already started them from stored consent does not
     * load them twice.
     */
    private void onConsentUpdateFailed(FormError formError) {
        Log.e("TAGGDP", "error making updatefailure");
        Log.e("TAGGDP", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        Log.d("CHECKTAG", "onCreate: LOADS AD CAALED2");
        initializeMobileAds();

    }


    /**
     * Opens url in a viewer only while some network is connected. A failure to start the activity,
     * such as no app for the link, is caught and printed instead of crashing.
     */
    public void openUrl(String url) {
        if (isNetworkAvailable()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else Toast.makeText(this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
    }
    private void initializeMobileAds() {
        Log.e("TAGGDP"," initializeMobileAdsSdk");

        // Initialize only once
        if (mobileAdsInitialized.getAndSet(true)) {
            Log.e("TAGGDP"," getAndSet");
            Log.d("CHECKTAG", "onCreate: LOADS AD CAALED3");
            return;
        }

        // loadAds runs right after initialize is called; it does not wait for an
        // initialization-complete callback.
        MobileAds.initialize(this);
        Log.e("TAGGDP"," load Ads");
        Log.d("CHECKTAG", "onCreate: LOADS AD CAALED4");
        loadAds();



    }

    /**
     * Reads inter_splash from preferences on each call. "0" skips splash ads and goes straight to
     * the language step; "1" races the primary and fallback loads against the loading timer; any
     * other value starts none of these.
     */
    private void showSplashInterstitial() {
        interSplashValue = appPrefs.getString("inter_splash", "1");
        Log.e("TAG", "interSplash: " + interSplash);
        switch (interSplashValue) {
            case "0":
                showLanguageOrHide();
                break;
            case "1":
                loadInterstitialAd("InterstitialAd");
                // Both loads start together, so the fallback may already have loaded or failed by
                // the time the primary fails. inter2Status and pendingInterShow settle either
                // order.
                loadFallbackInterstitial("Inter1_Fails_ShowInter2", "YOUR_INTERSTITIAL_2_AD_UNIT_ID");
                // The timer caps how long the overlay waits for either ad, using the remote
                // loadingad value.
                startLoadingTimer();
                break;
        }
    }

    /**
     * First-launch path from loadAds. The loading dialog or the language list is opened first, so
     * the full-screen terms dialog shown at the end sits on top of it.
     */
    private void showTermsDialog() {
        boolean isOnline = adManager.isOnline();
        if (isOnline) {
            // When online with splash ads on, the loading dialog goes up now. The Start button
            // then sets privacy_start_clicked, so the ad callbacks don't open a second one.
            if (appPrefs.getString("inter_splash", "1").equals("1")) {
                showLoadingAdDialog();
            }
        } else {
            // Offline no splash ad can arrive, so the one-time language list is shown directly
            // when it is still pending.
            languagePending = appPrefs.getBoolean("languageOnce", true);
            if (languagePending) showLanguageDialog();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = getLayoutInflater().inflate(R.layout.terms_conditions_layout, null);
        builder.setView(view);
        termsDialog = builder.create();
        // Back is consumed on key-up, so the terms dialog can be left only through the Start
        // button.
        termsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    return event.getAction() == KeyEvent.ACTION_UP;
                }
                return false;
            }
        });
        builder.setCancelable(false);
        RelativeLayout startButton = view.findViewById(R.id.startbutton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit writes synchronously, so termsncondonce is false on disk before the
                // splash flow starts. Later launches take the overlay path in loadAds instead of
                // this dialog.
                appPrefs.edit().putBoolean("termsncondonce", false).commit();
                // Marks that the loading dialog is already on screen. The ad callbacks read the
                // flag from appPrefs to avoid showing another, and reset it to false when the ad
                // ends.
                adManager.setFlag("privacy_start_clicked", true, context);
                if (termsDialog != null && termsDialog.isShowing()) {
                    termsDialog.dismiss();
                }
                // The splash step starts only after consent to the terms.
                showSplashInterstitial();
            }
        });
        TextView textTerms = view.findViewById(R.id.termstext);
        setupTermsText(textTerms);
        termsDialog.show();
    }
    /**
     * Builds a fresh CameraPicker on every call; its results come back through onActivityResult to
     * onImagesChosen or onError. takePicture returns the output path, which is kept for a possible
     * activity recreation.
     */
    private void launchCameraPicker() {
        cameraPicker = new CameraPicker(this);
        cameraPicker.setDebugEnabled(true);
        cameraPicker.setMaxSize(200);
        cameraPicker.setCallback(this);
        cameraPicker.setCropEnabled(true);
        cameraPicker.setCopyEnabled(true);
        pickerPath = cameraPicker.takePicture();
    }
    /**
     * Copies the content behind uri into the app's private files directory as temp.png. The file
     * goes in a subfolder named filename, or at the root when filename is empty. Every call
     * overwrites the same file: "ImagePicScope" always yields files/ImagePicScope/temp.png.
     */
    private String copyUriToFile(Uri uri, String filename) {

        File outputfile = null;

        if (!filename.equals("")) {

            File dir = new File(getFilesDir() + "/" + filename);
            // mkdir creates a single level, which is enough here because the parent is the app's
            // files directory.
            if(!dir.exists()) {
                dir.mkdir();
            }

            outputfile = new File(getFilesDir() + "/" + filename + "/" + "temp.png");

        } else {

            outputfile = new File(getFilesDir() + "/" + "temp.png");

        }

        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);

            FileOutputStream outputStream = new FileOutputStream(outputfile);

            // Copies in 1024-byte chunks until read returns -1 at the end of the stream; only the
            // bytes actually read are written each time.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            inputStream.close();
            outputStream.close();

        } catch (Exception exception) {

            // A failure is only logged and the path is still returned. The caller's isValidImage
            // check is what rejects a file that was never written.
            Log.e("Exception", exception.getMessage());

        }

        return outputfile.getPath();
    }



    /**
     * Builds the consent sentence with two clickable links. The span offsets are counts taken from
     * the literal texts. The opening text is 30 characters, so "Term of services" covers 30 to 46.
     * " and acknowledge of our" brings the length to 69 and " Privacy Policy" to 84. Changing any
     * literal means recounting 30, 46 and 70.
     */
    private void setupTermsText(TextView textview) {
        SpannableStringBuilder builder = new SpannableStringBuilder("By Continuing, you accept our ");
        builder.append("Term of services");
        builder.setSpan(new ForegroundColorSpan(Color.GRAY), 0, builder.length(), 0);
        final ClickableSpan termsClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/p/terms-and-condtions.html"));
                startActivity(browseIntent);
            }
        };
        // Here builder.length() - 16 is 46 - 16 = 30, the start of the 16-character link text.
        builder.setSpan(termsClickSpan, builder.length() - 16, builder.length(), 0);
        // The darker color starts at 30 and recolors the link text over the gray span set earlier.
        builder.setSpan(new ForegroundColorSpan(Color.DKGRAY), 30, builder.length(), 0);
        builder.append(" and acknowledge of our");
        builder.append(" Privacy Policy");
        builder.setSpan(new ForegroundColorSpan(Color.GRAY), 46, builder.length(), 0);
        final ClickableSpan privacyClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/p/privacy-policy.html"));
                startActivity(browseIntent);
            }
        };
        // Here length - 15 is 84 - 15 = 69, so the clickable range includes the leading space. The
        // dark color below starts at 70, just after that space.
        builder.setSpan(privacyClickSpan, builder.length() - 15, builder.length(), 0);
        builder.setSpan(new ForegroundColorSpan(0xFF444444), 70, builder.length(), 0);
        // Without LinkMovementMethod the ClickableSpans would not react to taps.
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        textview.setText(builder, TextView.BufferType.SPANNABLE);
    }


    /**
     * Hands the home container and unit id to NativeAdHelper and calls loadHome. The
     * nativeAdHelper field now points to this helper.
     */
    private void loadNativeHomeAd() {
        nativeCrossContainer = findViewById(R.id.nativeAdContainercross);
        String templateUnit="YOUR_NATIVE_HOME_AD_UNIT_ID";
        nativeAdHelper = new NativeAdHelper(context,nativeCrossContainer,templateUnit);
        nativeAdHelper.loadHome();
    }

    /**
     * Starts two native loads into the same language container, tagged original and backup. After
     * this method the field holds only the backup helper.
     */
    private void loadNativeLangAds() {
        nativeLangContainer = findViewById(R.id.nativeAdContainerlang);
        String nativeLangUnitOriginal = "YOUR_NATIVE_LANGUAGE_AD_UNIT_ID";
        nativeAdHelper = new NativeAdHelper(context, nativeLangContainer, nativeLangUnitOriginal);
        nativeAdHelper.loadTagged("original");
        String nativeLangUnitBackup = "YOUR_NATIVE_LANGUAGE_BACKUP_AD_UNIT_ID";
        nativeAdHelper = new NativeAdHelper(context, nativeLangContainer, nativeLangUnitBackup);
        nativeAdHelper.loadTagged("backup");
    }

    /**
     * Called from onCreate for the launching intent; onNewIntent handles later intents the same
     * way. Nothing is shown or stored unless both extras are present.
     */
    protected void handleIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            appPackageName = intent.getStringExtra(appPackageNameKey);
            appBannerUrl = intent.getStringExtra(appBannerUrlKey);
            if (appPackageName != null && appBannerUrl != null) {
                showFcmDialog();
                // to keep packagename when app installed successfully
                Context context = getApplicationContext();
                SharedPreferences crossPromoPrefs = context.getSharedPreferences(crossPromoPrefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = crossPromoPrefs.edit();
                editor.putString("appPackageNameFromFCM", appPackageName);
                editor.apply();
            }
        }
        Log.d("onCreate", "appPackageUrlFromFCM: " + appPackageName);
    }
    /**
     * Before Android 6.0 (needsRuntimePermission is false) every permission counts as granted.
     * Otherwise the package manager is asked about this app's own package.
     */
    private boolean hasPermission(String permission) {
        return !needsRuntimePermission() || getApplicationContext().getPackageManager().checkPermission(permission, getApplicationContext().getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Offline, no start native ad is requested. Unlike the home and language ads, this helper gets
     * no container view.
     */
    protected void loadStartNativeAd() {
        if (isNetworkAvailable()) {
            String nativeAdUnit="YOUR_NATIVE_START_AD_UNIT_ID";
            startNativeAdHelper=new NativeAdHelper(context,nativeAdUnit);
            startNativeAdHelper.loadStart();

        }

    }


    /**
     * Full-screen "Loading ad" dialog with a transparent background. It is cancelable, so back
     * closes it without affecting any ad load in progress.
     */
    public void showLoadingAdDialog() {
        Log.e("TAG","showLoadingAdDialog");
        loadingDialog = new Dialog(context, R.style.AppTheme);

        try {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingDialog.setContentView(R.layout.loading_ad);
        ((TextView) loadingDialog.findViewById(R.id.textloading)).setText("Loading ad");
        loadingDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * Dexter asks for this after an earlier denial. OK continues the system request and Cancel
     * cancels it. The dismiss listener cancels too, which covers closing by back or an outside
     * touch.
     */
    @SuppressLint("ResourceType")
    private void showRationaleDialog(
            Activity activity, PermissionToken token) {
        new AlertDialog.Builder(activity).setMessage(R.string.MSG_ASK_PERMISSION).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                token.cancelPermissionRequest();
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                token.continuePermissionRequest();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                token.cancelPermissionRequest();
            }
        }).show();
    }


    /**
     * Shown after a permanent denial or a refused runtime request. Once the system stops
     * prompting, the app's settings page is the remaining way to grant access.
     */
    private void showSettingsDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

// creating custom title using layout inflater
        LayoutInflater inflater = LayoutInflater.from(activity);
        View customTitle = inflater.inflate(R.layout.show_settings_permission_dialog, null);
        TextView titleText = customTitle.findViewById(R.id.dialog_title);
        titleText.setText("Allow FaceEnhancer to access photos  on your device.");
        builder.setCustomTitle(customTitle);

// setting message text
        builder.setMessage("1. Open Settings" + "\n" + "2. Tap permissions" + "\n" + "3. Turn on photos and videos");

// positive button
        builder.setPositiveButton("Go To Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppSettings(activity);

            }
        });

// negative button
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

// create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // navigating user to app settings
    private void openAppSettings(Activity activity) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // The result comes back to onActivityResult with CAMERA_PERMISSION_CODE, which that method
        // does not route to a picker.
        activity.startActivityForResult(intent, CAMERA_PERMISSION_CODE);
    }

    /**
     * Asks for one permission through Dexter. The answer arrives later in the listener, which
     * opens the camera or gallery picker according to fromCamera. The returned array value is read
     * right after check(), and the callers in this class ignore it.
     */
    public boolean requestStoragePermission(Activity activity, String permission) {
        final boolean[] isPermissionGranted = {false};
        Dexter.withActivity(activity)
                .withPermission(permission)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        isPermissionGranted[0] = true;
                        if (fromCamera) {
                            launchCameraPicker();
                        } else {
                            galleryPicker.pickImage();
                        }

                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // A plain denial does nothing further; only a permanent one leads to the
                        // settings dialog.
                        if (response.isPermanentlyDenied()) {
                            showSettingsDialog(activity);

                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Dexter waits on the token until the rationale dialog continues or
                        // cancels it.
                        showRationaleDialog(activity, token);

                    }
                })
                .check();
        return isPermissionGranted[0];

    }

    /**
     * Starts the editor from the imagePath field rather than a parameter. On the image-pick path,
     * onImagesChosen has already set that field to the path openEditor received. It also closes
     * any loading dialog openEditor opened.
     */
    @Override
    public void onAdFinished() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        Intent launchIntent = new Intent(this, FaceTuneEditor.class);
        launchIntent.putExtra("imagePath", imagePath);
        startActivity(launchIntent);
    }
    /**
     * Loads the splash interstitial; type selects the branch taken in onAdLoaded and
     * onAdFailedToLoad, and showSplashInterstitial passes "InterstitialAd". On success adLoaded is
     * set and the ad is shown 1000 ms later. On failure interListener is told, so the fallback can
     * take over.
     */
    private void loadInterstitialAd(String type) {
        InterstitialAd.load(this, "YOUR_SPLASH_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // An ad that arrives after the loading timeout is not shown: the user has moved on.
                if (timedOut) {
                    return;
                }
                switch (type) {
                    case "OpenAdFailedInterstitial":
                        if (!appPrefs.getBoolean("privacy_start_clicked", false)) {
                            if (openAdResult != null && openAdResult.equals("onOpenAdFailed"))
                                showLoadingAdDialog();
                        }
                        break;
                    case "InterstitialAd":
                        // adShowing is set as soon as the ad loads, before it is actually shown.
                        AdState.adShowing = true;
                        // Skipped when the terms dialog's Start button already put up the loading
                        // dialog.
                        if (!appPrefs.getBoolean("privacy_start_clicked", false)) {
                            showLoadingAdDialog();
                            Log.e("loading_ad", "loaded");
                        }

                        break;
                }

                splashInterstitialAd = interstitialAd;
                Log.d("TAG", "onAdLoaded");
                // This stops the loading timer at its next one-second tick.
                adLoaded = true;
                // Each paid impression is both logged and counted as revenue by adManager with
                // this unit id.
                splashInterstitialAd.setOnPaidEventListener(adValue -> {
                    adManager.logPaidEvent(adValue,"YOUR_SPLASH_INTERSTITIAL_AD_UNIT_ID");
                    adManager.trackRevenue(adValue);
                });
                splashInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        AdState.adShowing = false;
                        // Resets the flag so that a later ad shows its own loading dialog again.
                        adManager.setFlag("privacy_start_clicked", false, context);
                        showLanguageOrHide();
                        // Set the ad reference to null so you don't show the ad a second time.
                        splashInterstitialAd = null;
                        Log.d("TAG", "onAdDismissedFullScreenContent");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        AdState.adShowing = false;
                        adManager.setFlag("privacy_start_clicked", false, context);
                        // Unlike dismissal, a failed show also hides the overlay here, in addition
                        // to whatever showLanguageOrHide does.
                        adLoadingLayout.setVisibility(View.GONE);
                        showLanguageOrHide();
                        splashInterstitialAd = null;
                        Log.d("TAG", "onAdFailedToShowFullScreenContent");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The language step starts while the ad is on screen. The loading dialog
                        // and overlay are removed 500 ms after the ad appears, so both are gone
                        // beneath the ad.
                        AdState.adShowing = true;
                        Log.d("TAG", "onAdShowedFullScreenContent");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                adManager.setFlag("privacy_start_clicked", false, context);
                                adLoadingLayout.setVisibility(View.GONE);
                            }
                        }, 500);

                        showLanguageOrHide();
                    }
                });
                // The show is delayed 1000 ms so the loading dialog is on screen first. If the
                // OpenAdFailedInterstitial type has no onOpenAdFailed result by then, the ad is
                // kept but not shown. The loaded ad itself is shown, since a failing fallback
                // clears splashInterstitialAd in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case "OpenAdFailedInterstitial":
                                Log.e("TAG", "OpenAdResult " + " getOpenAdResult: " + openAdResult);
                                if (openAdResult != null && openAdResult.equals("onOpenAdFailed")) {
                                    interstitialAd.show(LaunchActivity.this);
                                }

                                break;
                            case "InterstitialAd":
                                Log.e("TAG", "InterstitialAd setadmobads");
                                interstitialAd.show(LaunchActivity.this);
                                break;
                        }
                    }
                }, 1000);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Every branch below clears adShowing and the stored ad first, so nothing from
                // this load can be shown later.
                super.onAdFailedToLoad(loadAdError);
                Log.e("TAG", loadAdError.getMessage());
                splashInterstitialAd = null;
                AdState.adShowing = false;
                switch (type) {
                    case "OpenAdFailedInterstitial":
                        interstitialFailReason = "InterstitiaAdFailed";
                        if (openAdResult != null && openAdResult.equals("onOpenAdFailed")) {
                            Log.e("TAG", " inside Interstitial Ad - onAdFailedToLoad");
                            adLoaded = true;
                            showLanguageOrHide();
                            adLoadingLayout.setVisibility(View.GONE);
                        }
                        break;
                    case "InterstitialAd":
                    // The two types share this branch. It sets adLoaded, which stops the timer,
                    // and leaves the overlay to interListener and the fallback callbacks.
                    case "Inter1_Fails_ShowInter2":
                        inter1Status = "interAdfailed";
                        // interListener shows the fallback if it has already loaded, or sets
                        // pendingInterShow so the fallback shows itself when it arrives.
                        interListener.onInterResult("onInter1AdFailed");
                        splashInterstitialAd = null;
                        adLoaded = true;
                        break;
                }
            }
        });
    }

    /**
     * Preloads the interstitial shown when an image is picked, using AppConstants.interUnitId. It
     * is not reloaded after being shown or failing, so a later pick in the same session goes to
     * the inherited ad or straight to the editor.
     */
    private void loadPickInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AppConstants.interUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);

                pickInterstitialAd = interstitialAd;
                pickInterstitialAd.setOnPaidEventListener(adValue -> {
                    adManager.logPaidEvent(adValue,AppConstants.interUnitId);
                    adManager.trackRevenue(adValue);
                });

                pickInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        pickInterstitialAd = null;
                        AdState.adShowing = false;
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        pickInterstitialAd = null;
                        AdState.adShowing = false;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        AdState.adShowing = true;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("TAG", loadAdError.getMessage());
                // inter_backup_common was read once in onCreate. With "1", the backup unit id is
                // handed to the inherited loadAd.
                if (inter_backup_common.equals("1")) {
                    loadAd("YOUR_BACKUP_INTERSTITIAL_AD_UNIT_ID");
                }
            }
        });
    }
    @SuppressLint("InlinedApi")

    private void loadFallbackInterstitial(String id, String inter2UnitId) {
        Log.e("TAG", "interstitial ads 2 method called");
        InterstitialAdLoadCallback callBack = new InterstitialAdLoadCallback() {
            @SuppressLint({"NewApi", "InlinedApi"})
            @Override
            public void onAdLoaded(@NonNull InterstitialAd inter2Ad) {
                super.onAdLoaded(inter2Ad);
                inter2Status = "inter2AdLoaded";
                // adShowing is set on load even when the ad is not shown yet.
                AdState.adShowing = true;
                LaunchActivity.this.inter2Ad = inter2Ad;
                // pendingInterShow means the primary ad already failed while inter2Status was
                // still null, so the fallback is shown right away.
                if (pendingInterShow) {
                    Log.e("TAG", "interstitial ads 2 onadloaded: inside" + pendingInterShow);
                    showInterstitialAd(LaunchActivity.this.inter2Ad);
                }
                Log.e("TAG", "interstitial ads 2 onadloaded: ");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A fallback failure ends the splash step whatever state the primary is in: the
                // loading dialog goes, adLoaded stops the timer, showLanguageOrHide runs and the
                // overlay is hidden.
                inter2Status = "inter2AdFailed";
                AdState.adShowing = false;
                splashInterstitialAd = null;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                adLoaded = true;
                showLanguageOrHide();
                adLoadingLayout.setVisibility(View.GONE);
                Log.e("TAG", "interstitial ads 2 onAdFailedToLoad");
            }
        };
        InterstitialAd.load(this, inter2UnitId, new AdRequest.Builder().build(), callBack);
    }

    /**
     * Shows the language list built into the layout; it is not a separate dialog. languageOnce is
     * set false at once, so the list appears on one launch only, even if the user never taps Done.
     */
    public void showLanguageDialog() {
        adManager.setFlag("languageOnce", false, context);
        actionToolbar.setVisibility(View.GONE);
        doneLangButton = findViewById(R.id.donelang);
        langLayout = findViewById(R.id.langLay);
        langLayout.setVisibility(View.VISIBLE);
        RecyclerView recyclerView = findViewById(R.id.recycler_language);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager lnmanager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        String[] langs = getResources().getStringArray(R.array.languagenames);
        TypedArray drawableArray = getResources().obtainTypedArray(R.array.languageflags);
        LanguageAdapter langadapter = new LanguageAdapter(langs, drawableArray, context);
        recyclerView.setLayoutManager(lnmanager);
        recyclerView.setAdapter(langadapter);

        boolean isOnline = adManager.isOnline();
        if (isOnline) {
            Log.e("internet", "internet connected");
            // When online, the list gets a bottom margin of dimen450; offline it keeps the margins
            // from its layout.
            FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(recyclerView.getLayoutParams());
            buttonLayoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.dimen450));
            recyclerView.setLayoutParams(buttonLayoutParams);
        }
        doneLangButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done hides both the overlay and the language list.
                adLoadingLayout.setVisibility(View.GONE);
                langLayout.setVisibility(View.GONE);
            }
        });
    }

    @SuppressLint({"NewApi", "InlinedApi"})
    private void showInterstitialAd(InterstitialAd inter2Ad) {
        // Nor is a fallback ad once the loading timeout has passed.
        if (timedOut) {
            return;
        }
        if (!appPrefs.getBoolean("privacy_start_clicked", false))
            showLoadingAdDialog();
        inter2Ad.setOnPaidEventListener(adValue -> {
            adManager.logPaidEvent(adValue,"YOUR_INTERSTITIAL_2_AD_UNIT_ID");
            adManager.trackRevenue(adValue);
        });
        inter2Ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            // Unlike the other end paths, dismissal doesn't call showLanguageOrHide; that already
            // ran when the ad appeared.
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                AdState.adShowing = false;
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                adManager.setFlag("privacy_start_clicked", false, context);
                Log.e("TAG", "onAdDismissedFullScreenContent");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                AdState.adShowing = false;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                adManager.setFlag("privacy_start_clicked", false, context);
                adLoadingLayout.setVisibility(View.GONE);
                showLanguageOrHide();
                Log.e("TAG", "onAdFailedToShowFullScreenContent");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                AdState.adShowing = true;
                Log.e("TAG", "onAdShowedFullScreenContent");
                showLanguageOrHide();
                Log.d("TAG", "The ad was shown.");
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                adLoaded = true;
                inter2Ad.show(LaunchActivity.this);
            }
        }, 1000);
    }
    /**
     * Depth-first delete. Each child is emptied and deleted before its MediaStore entry is looked
     * up, and the directory itself goes last. sdkVersion is refreshed here for the FileCleaner
     * call in deleteFromMediaStore.
     */
    public void deleteRecursively(File file) {
        sdkVersion = Build.VERSION.SDK_INT;
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
                deleteFromMediaStore(child.getPath());
            }
        }
        file.delete();
    }

    /**
     * With inter_image_pick "1", the editor opens after a fixed 1000 ms, preceded by an
     * interstitial if one is ready: the preloaded pick ad first, otherwise the inherited ad
     * through showAd. With any other value the editor opens at once.
     */
    void openEditor(String path) {
        if (appPrefs.getString("inter_image_pick", "1").equalsIgnoreCase("1")) {
            // The loading dialog is shown only when one of the two ads exists, so the 1000 ms wait
            // is otherwise spent without it.
            if (pickInterstitialAd != null || getInterstitialAd() != null)
                showLoadingAdDialog();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pickInterstitialAd != null) {
                        // The editor is started first and the ad shown afterwards, so the editor
                        // is underneath when the ad closes.
                        Intent faceIntent = new Intent(LaunchActivity.this, FaceTuneEditor.class);
                        faceIntent.putExtra("imagePath", path);
                        startActivity(faceIntent);
                        pickInterstitialAd.show(LaunchActivity.this);
                    } else {
                        if (getInterstitialAd() != null) {
                            // This branch does not start the editor itself; onAdFinished in this
                            // class does, from the imagePath field.
                            showAd();
                        } else {
                            // No ad is available, so the dialog opened above, if any, is closed
                            // before going straight to the editor.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Intent faceIntent = new Intent(LaunchActivity.this, FaceTuneEditor.class);
                            faceIntent.putExtra("imagePath", path);
                            startActivity(faceIntent);
                        }
                    }
                }
            }, 1000);
        } else {
            Intent faceIntent = new Intent(LaunchActivity.this, FaceTuneEditor.class);
            faceIntent.putExtra("imagePath", path);
            startActivity(faceIntent);
        }
        System.gc();
    }



    /**
     * Asynchronous Retrofit call. On success the photo and health version numbers go into the
     * private "user" preferences. On failure, including an unsuccessful HTTP status, only a
     * warning is logged.
     */
    private void fetchVersion() {

        Call<VersionResponse> call = ApiClient.getInstance().getVersion();
        call.enqueue(new Callback<VersionResponse>() {
            @Override
            public void onResponse(Call<VersionResponse> call, Response<VersionResponse> response) {
                // An unsuccessful answer has no body: it goes the failure way.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Reaching this line means the response was successful, so its body is read
                // without a further check.
                SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("fbPhotVersion", response.body().getPhotoVersion());
                editor.putInt("fbhealthwVersion", response.body().getHealthVersion());
                editor.commit();
            }

            @Override
            public void onFailure(Call<VersionResponse> call, Throwable t) {
                Log.w("AppVersion", "Firebase Version Failure");
            }
        });
    }

    /**
     * Opened in onActivityResult on every RESULT_OK. The user cannot cancel it, so it stays until
     * dismissProgress runs from onImagesChosen, onError or handleImagePath.
     */
    private void showDownloadProgress() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Downloading file");
        progressDialog.setMessage("please wait.");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Common end point of the splash step. The language list appears only when the remote
     * languageselection value is "1" and the list has not been shown before; otherwise the overlay
     * is just hidden. With the default "0", the list never appears from here.
     */
    void showLanguageOrHide() {
        Log.e("SPLASH", "showLanguage");
        String langVis = appPrefs.getString("languageselection", "0");
        boolean languagePending = appPrefs.getBoolean("languageOnce", true);
        if (langVis.equals("1") && languagePending) {
            showLanguageDialog();
        } else {
            Log.e("SPLASH", "setLanguageDialog else");
            adLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Canceled or failed results are ignored. A null picker means the activity was recreated while
     * the picker was open. The camera picker then needs pickerPath, restored from the saved state,
     * to find its output.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            showDownloadProgress();
            if (requestCode == Gallery_task_id) {
                if (galleryPicker == null) {
                    galleryPicker = new GalleryPicker(this);
                    galleryPicker.setCallback(this);
                }
                // The picker reports back through onImagesChosen or onError, and both close the
                // progress dialog opened above.
                galleryPicker.handleResult(data);
            } else if (requestCode == Camera_task_id) {
                if (cameraPicker == null) {
                    cameraPicker = new CameraPicker(this);
                    cameraPicker.setCallback(this);
                    cameraPicker.setPickerPath(pickerPath);
                }
                cameraPicker.handleResult(data);
            }

        }
    }

    /**
     * With the overlay up, back only hides it. Otherwise, below Android 10, the temporary and
     * picked-image folders are deleted along with their MediaStore entries. System.exit(0) then
     * ends the whole process instead of just finishing the activity.
     */
    @Override
    public void onBackPressed() {
        if (adLoadingLayout != null && adLoadingLayout.getVisibility() == View.VISIBLE) {
            adLoadingLayout.setVisibility(View.GONE);
        } else {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    File tempDir = new File(AppConstants.tempDirPath);
                    if (tempDir.exists())
                        deleteRecursively(tempDir);
                    File imgDir = new File(AppConstants.imagePickDirPath);
                    if (imgDir.exists())
                        deleteRecursively(imgDir);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            System.exit(0);
        }
    }

    /**
     * Clicks are ignored while the overlay is up. adShowing is set before the debounce check, so
     * even a click that is ignored as a repeat sets it.
     */
    @Override
    public void onClick(View v) {
        if (adLoadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (clickLocked) return;

        switch (v.getId()) {
            case R.id.txt_camera:
                AdState.adShowing = true;
                if (clickHandled) {
                    // Ignore this click
                    return;
                }

                clickHandled = true;
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickHandled = false;
                    }
                }, 1000);

                // Above Android 10 the camera picker starts without a runtime check here. On
                // Android 10 read access to storage goes through Dexter. Below it, all three
                // permissions must already be granted; otherwise they are requested together, and
                // onRequestPermissionsResult continues.
                fromCamera = true;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    launchCameraPicker();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    requestStoragePermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    if (hasPermission(requiredPermissions[0]) && hasPermission(requiredPermissions[1]) && hasPermission(requiredPermissions[2])) {
                        launchCameraPicker();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA
                                },
                                CAMERA_PERMISSION_CODE);
                    }
                }
                break;
            case R.id.txt_gallery:
                AdState.adShowing = true;

                if (clickHandled) {
                    // Ignore this click
                    return;
                }

                clickHandled = true;
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickHandled = false;
                    }
                }, 1000);
                // Same version split as for the camera, but below Android 10 only the two storage
                // permissions are needed.
                fromCamera = false;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    galleryPicker.pickImage();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    requestStoragePermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    if (hasPermission(requiredPermissions[0]) && hasPermission(requiredPermissions[1])) {
                        galleryPicker.pickImage();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                },
                                Permissions_code);
                    }
                }
                break;
        }
    }

    /**
     * The order of setup matters. appPrefs, adLoadingLayout, adManager and actionToolbar are
     * assigned before consent is checked, because initializeMobileAds can run loadAds
     * synchronously here, and loadAds and its dialogs use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteConfigManager = new RemoteConfigManager(this);
        // Remote values land in the default preferences that the ad flow reads; whether this
        // launch already sees them depends on RemoteConfigManager.
        remoteConfigManager.fetchRemoteConfig();

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main_activity);
        // A launch into a task that already has an activity below this one finishes here, before
        // any setup. installReceiver then stays null, and onDestroy's null check skips
        // unregistering.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        AdState.adShowing = false;
        context = this;
        adLoadingLayout = findViewById(R.id.ad_loading_layout);
        adManager = new AdManager(context);
        appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        actionToolbar = findViewById(R.id.toolbar);
        interSplash = appPrefs.getString("inter_splash", "1");
        inter_backup_common = appPrefs.getString("inter_backup_common", "1");
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        fetchVersion();

        analytics = FirebaseAnalytics.getInstance(this);
        AdsInitializer.init(this);
        AdState.adShowing = true;
        // Requests are not tagged as under the age of consent.
        ConsentRequestParameters consentParams = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        // The update runs asynchronously. On success the consent form flow follows; on failure ads
        // are started anyway.
        consentInfo.requestConsentInfoUpdate(
                this,
                consentParams,
                () -> showConsentForm(),
                formError -> onConsentUpdateFailed(formError));

        // Consent stored from an earlier run allows ads at once, without waiting for the update
        // callback. The atomic flag in initializeMobileAds absorbs the later call.
        if (consentInfo.canRequestAds()) {
            Log.e("TAGGDP", "error making initializeMobileAdsSdk2");
            initializeMobileAds();
        }
        // The gallery picker is built up front because onClick and the permission callbacks call
        // pickImage on it directly.
        galleryPicker = new GalleryPicker(this);
        galleryPicker.setAllowMultiple(false);
        galleryPicker.setCopyEnabled(false);
        galleryPicker.setCallback(this);
        sdkVersion = Build.VERSION.SDK_INT;

        // Decides what happens when the primary splash ad fails. If the fallback has loaded, it is
        // shown. If the fallback has not answered yet, pendingInterShow makes it show itself on
        // arrival. If it failed, nothing happens here, because its own failure handler has already
        // hidden the overlay.
        interListener = new InterstitialResultListener() {
            @Override
            public void onInterResult(String result) {
                switch (result) {
                    case "onInter1AdFailed":
                        Log.e("TAG", "setResultInterAd onInter1AdFailed" + inter2Status);
                        if (inter2Status != null) {
                            switch (inter2Status) {
                                case "inter2AdLoaded":
                                    if (inter2Ad != null) {
                                        Log.e("TAG", "setResultInterAd if: " + inter2Status);
                                        showInterstitialAd(inter2Ad);
                                    } else {
                                        Log.e("TAG", "setResultInterAd else: " + inter2Status);
                                        adLoaded = true;
                                        showLanguageOrHide();
                                        adLoadingLayout.setVisibility(View.GONE);
                                    }
                                    break;
                                case "inter2AdFailed":
                                    break;
                            }
                        } else {
                            pendingInterShow = true;
                            Log.e("TAG", "setResultInterAd else main: " + inter2Status);
                        }
                        break;
                }
            }
        };
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Measures the current display; the banner and popup sizes below are derived from these
        // values.
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // handle extras from a push notification, once the banner's size is known
        handleIntentExtras();
        cameraText = findViewById(R.id.txt_camera);
        galleryText = findViewById(R.id.txt_gallery);
        menuButton = findViewById(R.id.menubutton);
        ListPopupWindow popup = new ListPopupWindow(getApplicationContext());
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_toolabr)));
        // Half the screen width, for example 540 px on a 1080 px wide display.
        int popupwidth = screenWidth / 2;
        popup.setWidth(popupwidth);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        List<MenuItem> listItems = new ArrayList<MenuItem>();
        listItems.add(new MenuItem("Privacy Policy", R.drawable.privacy));
        listItems.add(new MenuItem("Terms & Conditions", R.drawable.termsncond));

        final ListAdapter adapter = new MenuAdapter(this, listItems);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setAnchorView(v);
                popup.setAdapter(adapter);
                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (popup != null && popup.isShowing()) {
                            popup.dismiss();
                        }
                        // Positions follow the order of listItems: 0 is Privacy Policy and 1 is
                        // Terms & Conditions.
                        switch (position) {
                            case 0:
                                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/p/privacy-policy.html"));
                                startActivity(browseIntent);
                                break;

                            case 1:
                                Intent browseIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/p/terms-and-condtions.html"));
                                startActivity(browseIntent2);
                                break;
                        }
                    }
                });
                popup.show();
            }
        });
        fontTypeface = Typeface.createFromAsset(getAssets(), AppConstants.fontPath);
        cameraText.setTypeface(fontTypeface);
        galleryText.setTypeface(fontTypeface);
        cameraText.setOnClickListener(this);
        galleryText.setOnClickListener(this);
        toolbar = findViewById(R.id.toolbar);
        appBar = findViewById(R.id.appBarLayout);
        collapsingLayout = findViewById(R.id.collapsingLayout);
        crossPromoRecycler=findViewById(R.id.recycler_view_crosspromtion);
        String crosspromotion = appPrefs.getString("crosspromo_home", "0");
        // Without cross promotion, the collapsing header is stretched to the full screen height,
        // its title and toolbar are hidden, and dragging is turned off so the app bar stays
        // expanded.
        if (crosspromotion.equals("1")) {
            CrossPromoScreen crossPromoScreen=new CrossPromoScreen(context);
            crossPromoScreen.setUp();

        }else{
            crossPromoRecycler.setVisibility(View.GONE);
            collapsingLayout.setBackgroundResource(R.drawable.background);
            ViewGroup.LayoutParams params = collapsingLayout.getLayoutParams();
            params.height =context.getResources().getDisplayMetrics().heightPixels;
            collapsingLayout.setLayoutParams(params);
            collapsingLayout.setTitleEnabled(false);
            toolbar.setVisibility(View.GONE);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
            layoutParams.setBehavior(new AppBarLayout.Behavior() {});
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return false; // Prevent the user from dragging and collapsing the CollapsingToolbarLayout
                }
            });

        }


        // Listens for installed packages while this activity lives; onDestroy unregisters it.
        installReceiver = new AppInstalledReciever();
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        installFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        installFilter.addDataScheme("package");
        registerReceiver(installReceiver, installFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws for a receiver that is not registered; the catch lets
        // destruction finish.
        try {
            if (installReceiver != null) {
                unregisterReceiver(installReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picker failure: the progress dialog from onActivityResult is closed before the toast.
     */
    @Override
    public void onError(String error) {
        dismissProgress();
        Toast.makeText(this, "Unsupported file.", Toast.LENGTH_LONG).show();
    }

    /**
     * Handles intents delivered to the running activity the same way handleIntentExtras handles
     * the launching intent, plus a toast for a test message type. Here the package name is stored
     * before the dialog is shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle mapData = intent.getExtras();
        if (mapData != null) {
            if (mapData.containsKey("type") && mapData.getString("type").equals("test type")) {
                Toast.makeText(this, (mapData.getString("message")), Toast.LENGTH_SHORT).show();
            }
            appPackageName = intent.getStringExtra(appPackageNameKey);
            appBannerUrl = intent.getStringExtra(appBannerUrlKey);
            Log.d("onNewIntent", "appPackageNameFromFCM: " + appPackageName);
            if (appPackageName != null && appBannerUrl != null) {
                // to keep packagename when app installed successfully
                Context context = getApplicationContext();
                SharedPreferences crossPromoPrefs = context.getSharedPreferences(crossPromoPrefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = crossPromoPrefs.edit();
                editor.putString("appPackageNameFromFCM", appPackageName);
                editor.apply();
                showFcmDialog();
            }
        }

    }
    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        switch (requestCode) {

            // Index 1 is READ_EXTERNAL_STORAGE in both requests made by onClick; the gallery needs
            // only that one granted.
            case Permissions_code:
                if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    galleryPicker.pickImage();

                    // user has allowed this permission
                } else {
                    // Any refusal leads straight to the settings dialog as well as the toast.
                    showSettingsDialog((Activity) context);
                    Toast.makeText(this, "To move forward please grant permissions. ", Toast.LENGTH_SHORT).show();
                }
                break;

            case CAMERA_PERMISSION_CODE:
                // Index 2 is CAMERA in the camera request.
                if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    launchCameraPicker();

                    // user has allowed this permission
                } else {
                    showSettingsDialog((Activity) context);
                    Toast.makeText(this, "To move forward please grant permissions.", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Brings back the camera output path saved in onSaveInstanceState, so that onActivityResult
     * can hand it to a new CameraPicker.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null && savedInstanceState.containsKey("picker_path")) {

            pickerPath = savedInstanceState.getString("picker_path");

        }

        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * DebugFlags.enabled acts as a one-shot signal: when connected and it is set, the overlay is
     * hidden and the flag cleared. Offline the overlay is always hidden, since no ad can arrive.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("ADS_CH", "onResume");
        boolean isJustDismissed = DebugFlags.enabled;
        boolean isConnected = isNetworkAvailable();

        if (isConnected) {
            Log.e("ADS_CH", "isConnectedToInternet" +
                    "adDismissed: " + isJustDismissed);

            if (isJustDismissed) {
                adLoadingLayout.setVisibility(View.GONE);
                DebugFlags.enabled = false;
            }
        } else {
            adLoadingLayout.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved even when null; onRestoreInstanceState then restores null.
        outState.putString("picker_path", pickerPath);
        super.onSaveInstanceState(outState);
    }
    private boolean isValidImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image header is read. A missing file leaves outWidth and outHeight at 0 and
        // undecodable content sets them to -1; both count as invalid.
        options.inJustDecodeBounds = true;
        File imgFile = new File(path);
        InputStream stream = null;
        try {
            stream = new FileInputStream(imgFile);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return !(options.outWidth <= 0 || options.outHeight <= 0);
    }

    /**
     * Returns true as soon as any network reports CONNECTED. A null manager, a null list or an
     * exception gives false.
     */
    public boolean isNetworkAvailable() {
        try{

            ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo[] networkInfo = null;
            if (conManager != null) {
                networkInfo = conManager.getAllNetworkInfo();
                if (networkInfo != null) {
                    for (int i = 0; i < networkInfo.length; i++) {
                        if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Only the first chosen image is used, and the progress dialog is closed first. From Android
     * 10 the content is copied into app storage through its content URI; below that, the picker's
     * original path is used as is.
     */
    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        dismissProgress();
        Uri uri = Uri.parse(list.get(0).getQueryUri());
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // A GIF keeps its own path, so that handleImagePath can still tell it by its name.
                imagePath = isGifFile(list.get(0).getOriginalPath()) ? list.get(0).getOriginalPath() : copyUriToFile(uri,"ImagePicScope");
            } else {
                imagePath = list.get(0).getOriginalPath();

            }

            handleImagePath(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "image format not supported..", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Full-screen promo dialog for a pushed app. The banner is sized from screenWidth: on a 1080
     * px wide screen it is 1080 - 108 = 972 px wide and 1080 px tall. Picasso resizes the image to
     * the same size without using its memory cache.
     */
    public void showFcmDialog() {
        Dialog fcmDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        fcmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fcmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fcmDialog.getWindow().getAttributes().windowAnimations = R.style.FCMDialogAnimation;
        fcmDialog.setContentView(R.layout.launch_fcm_dialog);
        fcmDialog.setCancelable(false);
        Window window = fcmDialog.getWindow();
        window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // This later call is the one in effect, so back closes the dialog.
        fcmDialog.setCancelable(true);
        final ImageView dialogButton = fcmDialog.findViewById(R.id.ad_close);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fcmDialog.dismiss();
            }
        });
        FrameLayout layoutContainer = fcmDialog.findViewById(R.id.layoutContainer_dialog);
        layoutContainer.setVisibility(View.VISIBLE);
        ImageView bannerImage = layoutContainer.findViewById(R.id.image);
        ViewGroup.LayoutParams params = bannerImage.getLayoutParams();
        params.width = (screenWidth - screenWidth / 10);
        bannerImage.getLayoutParams().height = screenWidth;
        try {
            if (appBannerUrl != null) {
                RequestCreator request = Picasso.get().load(appBannerUrl);
                request.resize(screenWidth - screenWidth / 10, screenWidth)
                        .placeholder(R.drawable.progress_animation).error(R.drawable.error)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(bannerImage, new EmptyCallback() {

                            @Override
                            public void onSuccess() {
                                // The close button is made visible only after the banner image has
                                // loaded.
                                dialogButton.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });

            }
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the store details page for appPackageName, closes the dialog and logs
                    // a SELECT_CONTENT analytics event with the package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    fcmDialog.dismiss();
                    try {
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, appPackageName);
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "clicked");
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        fcmDialog.show();
    }
    /**
     * Does nothing when no progress dialog was ever created, and a failing dismiss is swallowed.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }


    }

    /**
     * Looks the path up in the external images table. A match is deleted through its content URI.
     * With no match, the file is deleted directly and FileCleaner runs with sdkVersion. A null
     * cursor skips both.
     */
    private void deleteFromMediaStore(String file_path) {
        String[] selectionArgs = new String[]{file_path};
        final String where = MediaStore.Images.Media.DATA + " = ?";
        ContentResolver contentResolver = getContentResolver();
        Cursor c = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID,},
                where,
                selectionArgs,
                null);
        if (c != null) {
            if (c.moveToFirst()) {
                long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                Uri uri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        id);
                contentResolver.delete(uri, null, null);
            } else {
                File file = new File(file_path);
                file.delete();
                new FileCleaner().clean(this, file_path, sdkVersion);
            }
            c.close();
        }

    }

    /**
     * Runs once, from initializeMobileAds. On a first launch (termsncondonce still true) it goes
     * through the terms dialog; later launches show the overlay and start the splash ads at once.
     * Each of the other ad loads below is switched on by its own remote value.
     */
    private void loadAds() {
        AdState.adsReady = false;
        if (appPrefs.getBoolean("termsncondonce", true)) {
            showTermsDialog();
        } else {
            adLoadingLayout.setVisibility(View.VISIBLE);
            showSplashInterstitial();
        }

        boolean languageonce = appPrefs.getBoolean("languageOnce", true);
        String langNative = appPrefs.getString("native_language", "1");

        // Language native ads load only while the one-time language list can still appear.
        if (langNative.equalsIgnoreCase("1") && languageonce) {

            loadNativeLangAds();
        }
        if (appPrefs.getString("inter_image_pick", "1").equalsIgnoreCase("1")) {
            loadPickInterstitialAd();
        }
        String nativehome = appPrefs.getString("native_home", "1");
        if (nativehome.equals("1")) {
            loadNativeHomeAd();
        }
        String native_start_back = appPrefs.getString("native_start_back", "0");
        if (native_start_back.equalsIgnoreCase("1")) {
            loadStartNativeAd();
        }


    }




    /**
     * Caps the splash wait at the remote loadingad value in milliseconds, 20000 by default; the
     * value must parse as an int or parseInt throws. With 20000, onTick runs about once a second.
     * The first tick after adLoaded turns true cancels the timer, so onFinish runs only if nothing
     * settled within 20 seconds.
     */
    private void startLoadingTimer() {
        String loadingad = appPrefs.getString("loadingad", "20000");
        int loadingTime = Integer.parseInt(loadingad);
        Log.e("TAG", "loadingTime---" + loadingTime);
        loadingTimer = new CountDownTimer(loadingTime, 1000) {
            public void onFinish() {
                Log.e("TAG", "OnFinish");
                // Reached only when no ad callback set adLoaded within the timeout. The overlay is
                // cleared so the user is not blocked, and splash ads that arrive later are not
                // shown.
                timedOut = true;
                showLanguageOrHide();
                adLoaded = false;
            }

            public void onTick(long millisUntilFinished) {


                Log.e("TAG", "onTick " + adLoaded);
                if (adLoaded == true) {
                    Log.e("TAG", "adloaded inside: tick countdowm " + adLoaded);
                    loadingTimer.cancel();
                }
                Log.e("TAG", "inter milisec: " + millisUntilFinished + " sec: " + millisUntilFinished / 1000);
            }
        };
        loadingTimer.start();
    }


    /**
     * Checks only the extension in all-lower or all-upper case, so an ending such as ".Gif" is not
     * matched.
     */
    public boolean isGifFile(String imgpathstring) {
        return imgpathstring.endsWith(".GIF") || imgpathstring.endsWith(".gif");
    }

    /**
     * Last check before the editor. A null path, an image whose size can't be read, and a GIF each
     * close the progress dialog and show a toast; every other path goes to openEditor.
     */
    private void handleImagePath(String photoPath) {

        if (photoPath != null) {

            if (!isValidImage(photoPath)) {
                dismissProgress();
                Toast.makeText(context, "Image format not supported..", Toast.LENGTH_SHORT).show();
            } else {
                if (isGifFile(photoPath)) {
                    dismissProgress();
                    Toast.makeText(this, "Image format not supported..", Toast.LENGTH_SHORT).show();
                } else {
                    openEditor(photoPath);
                }

            }

        } else {
            dismissProgress();
            Toast.makeText(context, "Image format not supported..", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * True from Android 6.0 (API 23) on, the first version with runtime permission checks.
     */
    private boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}
