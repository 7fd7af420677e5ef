/*
 * Starts the Mobile Ads SDK for the given activity and logs a debug line when initialization
 * completes.
 */
package startup;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;

/**
 * Starts the Mobile Ads SDK for the launch screen.
 */
public class AdsInitializer {
    public static void init(Activity activity) {
        MobileAds.initialize(activity, status -> Log.d("AdsInitializer", "Mobile Ads initialized"));
    }
}
