// Stand-in for Google AdMob's MobileAds: no ad service here, so initialising and configuring do nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context) {}

    public static void setRequestConfiguration(RequestConfiguration configuration) {}
}
