/*
 * Compares the package in an install broadcast with the package saved from a push promo and, when
 * they match, logs a promo_app_installed analytics event naming it.
 */
package com.renmemex.facenhancer.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hears app installs; when the installed package is the one a push promo offered (kept in
 * "fcm_cross_promo_pref" by LaunchActivity), the install is recorded through analytics.
 */
public class AppInstalledReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        // A package broadcast's data is a package: Uri, whose scheme-specific part is the package
        // name.
        String installed = intent.getData().getSchemeSpecificPart();
        String promoted = context.getSharedPreferences("fcm_cross_promo_pref", Context.MODE_PRIVATE)
                .getString("appPackageNameFromFCM", null);
        // When no package was saved, promoted is null and equals returns false, so nothing is
        // logged.
        if (installed != null && installed.equals(promoted)) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, installed);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "installed");
            FirebaseAnalytics.getInstance(context).logEvent("promo_app_installed", params);
        }
    }
}
