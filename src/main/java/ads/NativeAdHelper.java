/*
 * Builds a Google Mobile Ads AdLoader for one unit id each time a load method is called. The three
 * entry points differ only in the tag passed to load, and that tag appears only in the failure
 * log. The latest loaded ad is kept in nativeAd, replacing any earlier one. When the helper has a
 * container, the ad's headline is shown there as a plain TextView.
 */
package ads;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads one native ad unit; when a container is given, a loaded ad replaces what it shows, and a
 * failed load leaves it as it is.
 */
public class NativeAdHelper {
    public final Context context;
    public final ViewGroup container;
    public final String unitId;
    public NativeAd nativeAd;

    public NativeAdHelper(Context context, ViewGroup container, String unitId) {
        this.context = context;
        this.container = container;
        this.unitId = unitId;
    }

    public NativeAdHelper(Context context, String unitId) {
        // With no container, a loaded ad is only stored in nativeAd and is never displayed by this
        // class.
        this(context, null, unitId);
    }

    public void loadHome() {
        load("home");
    }

    public void loadTagged(String tag) {
        load(tag);
    }

    /**
     * The start ad has no container: it is kept in nativeAd until a screen shows it.
     */
    public void loadStart() {
        load("start");
    }

    private void load(String tag) {
        new AdLoader.Builder(context, unitId)
                .forNativeAd(ad -> {
                    nativeAd = ad;
                    if (container != null) {
                        TextView headline = new TextView(context);
                        headline.setText(ad.getHeadline());
                        // Old content is removed only once an ad has arrived, so the container
                        // keeps its previous views during loading and after a failure.
                        container.removeAllViews();
                        container.addView(headline);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // A failed load logs the tag and the error message and leaves nativeAd as
                        // it was.
                        Log.e("NativeAd", tag + ": " + error.getMessage());
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }
}
