/*
 * Base activity that loads one Google Mobile Ads interstitial, shows it on request and hands
 * control back to the subclass through onAdFinished. onCreate starts the Mobile Ads SDK. loadAd
 * requests an ad and, on success, stores it in interstitialAd and attaches paid-event and
 * full-screen callbacks. showAd displays the stored ad if there is one. The shared flag
 * AdState.adShowing goes true when the ad appears and false on dismissal, show failure or load
 * failure. A shown ad is cleared once it closes, so loadAd must run again before the next show.
 */
package com.renmemex.facenhancer.beautyeditor;

import ads.AdManager;
import ads.AdState;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public abstract class InterstitiaAdBackUp extends Activity {

    /**
     * Null before a load finishes, after a load fails, and after the ad is dismissed or fails to
     * show; non-null only between a successful load and the end of its display.
     */
    public InterstitialAd interstitialAd;

    /**
     * Runs after the ad is dismissed or fails to show, but not when loading fails.
     */
    public abstract void onAdFinished();

    /**
     * The ad unit ID also labels paid events.
     */
    public void loadAd(String adUnitId) {

        AdRequest adRequest = new AdRequest.Builder().build();

        // Created once per load call and captured by the paid-event listener below, so revenue is
        // reported against this activity.
        AdManager adManager = new AdManager(this);


                InterstitialAd.load(
                        this,
                        adUnitId,
                        adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd ad) {
                                interstitialAd = ad;
                                // Each paid event is both logged under the ad unit ID that was
                                // loaded and passed on for revenue tracking.
                                interstitialAd.setOnPaidEventListener(
                                        adValue -> {
                                            adManager.logPaidEvent(adValue, adUnitId);
                                            adManager.trackRevenue(adValue);
                                        });
                                Log.d("TAG", "The Backup ad was loaded.");
                                ad.setFullScreenContentCallback(
                                        new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {

                                                AdState.adShowing = false;
                                                // Cleared before onAdFinished runs, so the subclass
                                                // sees no ad there and a showAd call does nothing
                                                // until loadAd succeeds again.
                                                interstitialAd = null;

                                                onAdFinished();
                                                Log.d("TAG", "The Backup ad was dismissed.");
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {

                                                interstitialAd = null;
                                                AdState.adShowing = false;
                                                onAdFinished();
                                                Log.d("TAG", "The Backup ad failed to show.");
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {

                                                AdState.adShowing = true;
                                                Log.d("TAG", "The Backup ad was shown.");
                                            }
                                        });
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                Log.i("TAG", loadAdError.getMessage());

                                interstitialAd = null;
                                // Load failure resets the flag but does not call onAdFinished, so
                                // code waiting for that callback gets none.
                                AdState.adShowing = false;
                                Log.d("TAG", "The Backup ad -  onAdFailedToLoad.");
                            }
                        });

    }
        public void showAd () {
        // With no stored ad this returns silently, and no callback fires.
        if (interstitialAd != null) {

            interstitialAd.show(this);
        }
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The completion listener is empty, and loadAd does not wait for initialization to finish.
        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
    }


}
