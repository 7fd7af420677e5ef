// Stand-in for Google's User Messaging Platform (not served). Consent is not required here: an
// update records that, after which ads may be requested, on this launch and later ones. Without a
// network the update fails, and what was recorded before stays.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    /**
     * The code of the error an update reports without a network.
     */
    public static final int INTERNET_ERROR = 2;

    private final SharedPreferences store;

    ConsentInformation(Context context) {
        store = context.getApplicationContext().getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            new Handler(Looper.getMainLooper()).post(() -> failure.onConsentInfoUpdateFailure(
                    new FormError(INTERNET_ERROR, "The consent status could not be refreshed: no network.")));
            return;
        }
        // The status is always NOT_REQUIRED and params is ignored, whereas the SDK decides from
        // the user's region and the parameters and can report REQUIRED.
        store.edit().putInt("status", NOT_REQUIRED).apply();
        new Handler(Looper.getMainLooper()).post(success::onConsentInfoUpdateSuccess);
    }

    public int getConsentStatus() {
        return store.getInt("status", UNKNOWN);
    }

    public boolean canRequestAds() {
        return getConsentStatus() == NOT_REQUIRED;
    }
}
