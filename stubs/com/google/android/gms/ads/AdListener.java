// Stand-in for Google AdMob's AdListener: the banner callbacks callers override; with no ad service only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdLoaded() {}
}
