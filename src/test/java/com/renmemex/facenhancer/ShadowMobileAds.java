/*
 * Replaces MobileAds.answer so that unit ids a test adds to served get their ad through the main
 * looper after delayMillis. Other ids go to the class's own answer through a reflector. Both
 * fields are static, and the resetter clears them after each test that uses this shadow.
 */
package com.renmemex.facenhancer;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.MobileAds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.HashSet;
import java.util.Set;

/**
 * The host's part of the ad stand-in for tests of the app's own placeholder units: the units in
 * served load, after delayMillis; any other unit is answered by the stand-in as before. A test
 * that uses it names it with instrumentedPackages = "com.google.android.gms.ads".
 */
@Implements(MobileAds.class)
public class ShadowMobileAds {
    /**
     * Shared across the process; reset() empties it so a unit served in one test is not served in
     * the next.
     */
    public static final Set<String> served = new HashSet<>();
    /**
     * Zero by default, but the ad still arrives by a post, so the looper must run, e.g. through
     * AppHost.waitFor.
     */
    public static long delayMillis;

    @Implementation
    @SuppressWarnings("unchecked")
    protected static <T> void answer(String unitId, AdLoadCallback<T> callback, T ad) {
        if (served.contains(unitId)) {
            // Posting, even with zero delay, keeps onAdLoaded from running inside the load call
            // itself.
            new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onAdLoaded(ad), delayMillis);
        } else {
            // @Direct calls MobileAds' own answer and skips this shadow, so there is no recursion.
            // The cast only matches the reflector's signature, since generics are erased at run
            // time.
            reflector(MobileAdsReflector.class).answer(unitId, (AdLoadCallback<Object>) callback, ad);
        }
    }

    @Resetter
    public static void reset() {
        served.clear();
        delayMillis = 0;
    }

    /**
     * Reflector view of MobileAds' static answer method, used to reach the code this shadow
     * replaces.
     */
    @ForType(MobileAds.class)
    interface MobileAdsReflector {
        @Static
        @Direct
        void answer(String unitId, AdLoadCallback<Object> callback, Object ad);
    }
}
