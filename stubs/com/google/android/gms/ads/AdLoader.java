// Stand-in for Google AdMob's AdLoader (native ads): no ad service here, so loadAd never delivers a native ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public final class AdLoader {
    private AdLoader() {}

    /** No fill: the native-ad listener is never called (no AdListener is set to hear the failure). */
    public void loadAd(AdRequest request) {}

    public static final class Builder {
        public Builder(Context context, String adUnitId) {}

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
