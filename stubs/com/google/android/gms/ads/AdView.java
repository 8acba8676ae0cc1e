// Stand-in for Google AdMob's AdView: no ad service here; an empty banner View whose every load reports a
// LoadAdError ("no fill") to its AdListener on the main looper. Unit id and size are accepted and unused.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize adSize) {}

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        LoadAdError.reportNoFill(error -> {
            if (listener != null) listener.onAdFailedToLoad(error);
        });
    }

    /** A destroyed banner reports nothing more, as with the real SDK. */
    public void destroy() {
        listener = null;
    }
}
