package app.promo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.renmemex.facenhancer.R;

import ads.AdManager;
import o4.g_2;
import o4.l_2;

/**
 * Fetches remote values and stores each through AdManager under the same key it was read with.
 */
public class RemoteConfigManager {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public Activity activity;
    public g_2 remoteConfig;
    public String tag = "ADS_CH";
    public AdManager adPrefs;


    public RemoteConfigManager(Activity activity){
        this.activity = activity;
        m3.d_2.p(activity);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        editor = prefs.edit();
        this.remoteConfig = g_2.j();
         this.adPrefs = new AdManager(this.activity);



    }
    public void fetchRemoteConfig(){
        // Settings and defaults are applied before i() starts, so they are in place when the
        // completion reads values.
        l_2 configSettings = new l_2.b_2().d(0).c();
        remoteConfig.t(configSettings);
        remoteConfig.u(R.xml.remote_config_defaults);
        // Bound to the activity: the Tasks API drops this listener when the activity stops, so
        // nothing is saved after that.
        remoteConfig.i().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // Values are read and saved whether or not the task succeeded; a failed fetch
                // still saves whatever l() returns at that point.
                if (task.isSuccessful()) {
                    // getResult is read only on success.
                    boolean updated = task.getResult();
                    Log.d(tag, "oncomplete remote config: " + updated);

                } else {
                    Log.e(tag, "failed");
                }

                String loadingAd = remoteConfig.l("loadingad");
                String inter_splash = remoteConfig.l("inter_splash");
                String nativeStartBack = remoteConfig.l("native_start_back");
                String languageNative = remoteConfig.l("native_language");
                String nativeHome = remoteConfig.l("native_home");
                String openAd = remoteConfig.l("open_ad");
                String languageSelection = remoteConfig.l("languageselection");
                // CrossPromoScreen reads crosspromo_home from default preferences and treats "0"
                // as hiding the promo grid.
                String crosspromoHome = remoteConfig.l("crosspromo_home");
                String crosspromoShare = remoteConfig.l("crosspromo_share");
                String nativeshare_back = remoteConfig.l("native_share_back");
                String interimage_pick = remoteConfig.l("inter_image_pick");
                String interShapesDone = remoteConfig.l("inter_shapes_done");
                String interFaceTuneEditorBack = remoteConfig.l("inter_face_tune_editor_back");
                String interBackupCommon = remoteConfig.l("inter_backup_common");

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
