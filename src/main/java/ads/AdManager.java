/*
 * Wraps one context for the ad screens' bookkeeping. Flags, remote values and the revenue total go
 * to the default SharedPreferences through commit, which writes before it returns. Paid events go
 * to Firebase Analytics as "paid_ad_impression", and trackRevenue keeps a running total across
 * launches under REVENUE_TOTAL_KEY.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdValue;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.promo.DebugFlags;

/**
 * Ad bookkeeping shared by the screens: flags and remote values in the default preferences, paid
 * events to analytics, the running revenue total and the "an ad was just closed" marker.
 */
public class AdManager {
    public static final String REVENUE_TOTAL_KEY = "ad_revenue_total_micros";
    public final Context context;

    public AdManager(Context context) {
        this.context = context;
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the lack of an active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void setFlag(String key, boolean value, Context ctx) {
        // Writes through the context passed in rather than the held one; both resolve to the
        // package's default preferences file.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(key, value).commit();
    }

    public void saveValue(String key, String value, Activity activity) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(key, value).commit();
    }

    public void logPaidEvent(AdValue adValue, String adUnitId) {
        Bundle params = new Bundle();
        params.putString("ad_unit_id", adUnitId);
        // Micros are converted to currency units for the event, so 1,500,000 micros logs a value
        // of 1.5.
        params.putDouble(FirebaseAnalytics.Param.VALUE, adValue.getValueMicros() / 1_000_000.0);
        params.putString(FirebaseAnalytics.Param.CURRENCY, adValue.getCurrencyCode());
        params.putInt("precision", adValue.getPrecisionType());
        FirebaseAnalytics.getInstance(context).logEvent("paid_ad_impression", params);
    }

    public void trackRevenue(AdValue adValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The total stays in micros as a long. A missing key starts from 0, so a first ad of
        // 250,000 micros stores 250000, and each later ad adds its own micros.
        long total = prefs.getLong(REVENUE_TOTAL_KEY, 0) + adValue.getValueMicros();
        prefs.edit().putLong(REVENUE_TOTAL_KEY, total).commit();
    }

    /**
     * Marks that an ad was just dismissed; LaunchActivity.onResume clears its overlay once for it.
     */
    public void reportAdClosed() {
        DebugFlags.enabled = true;
    }
}
