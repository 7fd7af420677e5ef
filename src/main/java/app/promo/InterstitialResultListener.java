/*
 * A single-method callback that reports the outcome as a string rather than a typed value.
 */
package app.promo;

/**
 * Hears how an interstitial load ended, e.g. "onInter1AdFailed".
 */
public interface InterstitialResultListener {
    void onInterResult(String result);
}
