// Stand-in for Google AdMob's LoadAdError: no ad service here, so every load ends with this "no fill" error.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /**
     * Not in the real SDK: the stand-ins' shared way to fail a load. Hands a "no fill" error (AdMob's code 3) to the
     * listener on the main looper, so callers see it asynchronously as with a real load.
     */
    public static void reportNoFill(Consumer<LoadAdError> listener) {
        LoadAdError error = new LoadAdError(3, "No ad service in this build: no fill.", "com.google.android.gms.ads");
        new Handler(Looper.getMainLooper()).post(() -> listener.accept(error));
    }
}
