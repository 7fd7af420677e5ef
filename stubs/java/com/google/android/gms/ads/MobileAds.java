// Stand-in for Google Mobile Ads (not served). Ads are served by this stand-in on this machine:
// a unit id of the form ca-app-pub-<digits>/<digits> loads, any other fails as an invalid request.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void initialize(Context context) {
        initialize(context, null);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            // The listener runs on the next main-loop turn with an empty status, and no adapters
            // are set up, unlike the SDK's initialization.
            MAIN.post(() -> listener.onInitializationComplete(new InitializationStatus()));
        }
    }

    /**
     * Answers a load for unitId on the main thread, as the SDK does: the ad, or an invalid-request
     * error for a malformed unit id.
     */
    public static <T> void answer(String unitId, AdLoadCallback<T> callback, T ad) {
        boolean wellFormed = unitId != null && unitId.matches("ca-app-pub-\\d+/\\d+");
        MAIN.post(() -> {
            if (wellFormed) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "Invalid request: malformed ad unit id " + unitId, ERROR_DOMAIN));
            }
        });
    }
}
