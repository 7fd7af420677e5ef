/*
 * Fetches Firebase Remote Config values and copies fourteen ad and promotion settings into storage
 * through AdManager. The constructor initializes Firebase and gets the Remote Config instance, so
 * it must run before fetchRemoteConfig. fetchRemoteConfig applies the settings and defaults,
 * starts a fetch-and-activate, and on completion, whether or not it succeeded, reads each key and
 * saves it under the same name. The crosspromo_home key saved here has the same name as the switch
 * that CrossPromoScreen.showApps reads.
 */
package app.promo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.renmemex.facenhancer.R;

import ads.AdManager;

public class RemoteConfigManager {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public Activity activity;
    public FirebaseRemoteConfig remoteConfig;
    /**
     * Log tag used only for the fetch success and failure messages; the value dumps use "TAG".
     */
    public String tag = "ADS_CH";
    public AdManager adPrefs;


    /**
     * Initializing Firebase here lets getInstance() below find the default app.
     */
    public RemoteConfigManager(Activity activity){
        this.activity = activity;
        FirebaseApp.initializeApp(activity);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        editor = prefs.edit();
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
         this.adPrefs = new AdManager(this.activity);



    }
    public void fetchRemoteConfig(){
        // Settings and defaults are applied before fetchAndActivate() starts, so they are in place
        // when the completion reads values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0).build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // Defaults come from the XML resource, so keys missing on the server read as those values.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // Passing the activity scopes the listener to it, so the listener is removed when the
        // activity stops and the completion may then never run.
        remoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // Values are read and saved whether or not the task succeeded; a failed fetch
                // still saves whatever getString() returns at that point.
                if (task.isSuccessful()) {
                    // The result is true when newly fetched values were activated, and false when
                    // the active values did not change.
                    boolean updated = task.getResult();
                    Log.d(tag, "oncomplete remote config: " + updated);

                } else {
                    Log.e(tag, "failed");
                }

                // getString returns the activated value, the XML default, or an empty string when
                // neither exists.
                String loadingAd = remoteConfig.getString("loadingad");
                String inter_splash = remoteConfig.getString("inter_splash");
                String nativeStartBack = remoteConfig.getString("native_start_back");
                String languageNative = remoteConfig.getString("native_language");
                String nativeHome = remoteConfig.getString("native_home");
                String openAd = remoteConfig.getString("open_ad");
                String languageSelection = remoteConfig.getString("languageselection");
                String crosspromoHome = remoteConfig.getString("crosspromo_home");
                String crosspromoShare = remoteConfig.getString("crosspromo_share");
                String nativeshare_back = remoteConfig.getString("native_share_back");
                String interimage_pick = remoteConfig.getString("inter_image_pick");
                String interShapesDone = remoteConfig.getString("inter_shapes_done");
                String interFaceTuneEditorBack = remoteConfig.getString("inter_face_tune_editor_back");
                String interBackupCommon = remoteConfig.getString("inter_backup_common");

                adPrefs.saveValue("loadingad",loadingAd,activity);
                adPrefs.saveValue("inter_backup_common",interBackupCommon,activity);
                adPrefs.saveValue("open_ad",openAd,activity);
                adPrefs.saveValue("inter_splash",inter_splash,activity);
                adPrefs.saveValue("native_start_back",nativeStartBack,activity);
                adPrefs.saveValue("native_home",nativeHome,activity);
                adPrefs.saveValue("native_language",languageNative,activity);
                adPrefs.saveValue("languageselection",languageSelection,activity);
                adPrefs.saveValue("crosspromo_home",crosspromoHome,activity);
                adPrefs.saveValue("crosspromo_share",crosspromoShare,activity);
                adPrefs.saveValue("native_share_back",nativeshare_back,activity);
                adPrefs.saveValue("inter_image_pick",interimage_pick,activity);
                adPrefs.saveValue("inter_shapes_done",interShapesDone,activity);
                adPrefs.saveValue("inter_face_tune_editor_back",interFaceTuneEditorBack,activity);



                // Twelve of the fourteen values are logged; languageselection and
                // inter_backup_common are saved but not logged.
                Log.e("TAG", "loadingad remote val: " + loadingAd);
                Log.e("TAG", "open_ad: " + openAd);
                Log.e("TAG", "native_home: " + nativeHome);
                Log.e("TAG", "inter_splash: " + inter_splash);
                Log.e("TAG", "native_language: " + languageNative);
                Log.e("TAG", "native_start_back: " + nativeStartBack);
                Log.e("TAG", "crosspromo_home: " + crosspromoHome);
                Log.e("TAG", "crosspromo_share: " + crosspromoShare);
                Log.e("TAG", "native_share_back: " + nativeshare_back);
                Log.e("TAG", "inter_image_pick: " + interimage_pick);
                Log.e("TAG", "inter_shapes_done: " + interShapesDone);
                Log.e("TAG", "inter_face_tune_editor_back: " + interFaceTuneEditorBack);


            }
        });

    }
}
