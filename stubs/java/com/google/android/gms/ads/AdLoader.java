// Stand-in for Google Mobile Ads (not served): loads a native ad under the rule MobileAds states.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final Builder builder;

    AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        // The request is ignored: the ad is made here and posted to the main thread by
        // MobileAds.answer, not fetched over the network as in the SDK.
        MobileAds.answer(builder.unitId, new AdLoadCallback<NativeAd>() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                builder.nativeListener.onNativeAdLoaded(ad);
                builder.adListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                builder.adListener.onAdFailedToLoad(error);
            }
        }, new NativeAd("Ad for " + builder.unitId));
    }

    public static class Builder {
        final String unitId;
        NativeAd.OnNativeAdLoadedListener nativeListener = ad -> { };
        AdListener adListener = new AdListener() { };

        public Builder(Context context, String unitId) {
            this.unitId = unitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
