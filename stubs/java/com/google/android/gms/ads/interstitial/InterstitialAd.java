// Stand-in for Google Mobile Ads (not served): an interstitial that, once shown, reports shown,
// a paid event and its dismissal; a second show fails as the SDK's does.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;

public class InterstitialAd {
    /**
     * What one impression of this stand-in earns, in micros of a US dollar.
     */
    public static final long IMPRESSION_VALUE_MICROS = 1000;
    private final String adUnitId;
    private FullScreenContentCallback contentCallback;
    private OnPaidEventListener paidListener;
    private boolean shown;

    InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        MobileAds.answer(adUnitId, callback, new InterstitialAd(adUnitId));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.contentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public void show(Activity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        FullScreenContentCallback callback = contentCallback;
        if (shown) {
            if (callback != null) {
                main.post(() -> callback.onAdFailedToShowFullScreenContent(
                        new AdError(1, "The ad has already been shown.", MobileAds.ERROR_DOMAIN)));
            }
            return;
        }
        shown = true;
        OnPaidEventListener paid = paidListener;
        // Nothing is put on screen and activity is ignored: shown, paid and dismissed come on the
        // next main-loop turns with no user action, where the SDK waits for the user to close the
        // ad.
        main.post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            if (paid != null) {
                paid.onPaidEvent(new AdValue(AdValue.PRECISION_ESTIMATED, "USD", IMPRESSION_VALUE_MICROS));
            }
        });
        main.post(() -> {
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
