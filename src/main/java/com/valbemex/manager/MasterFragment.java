/*
 * Base fragment that shows an adaptive anchored banner inside a container with id pubLayout.
 * onViewCreated looks up that container, and each onResume calls reloadPub. reloadPub discards any
 * previous banner, creates a new AdView as wide as the screen and loads it. Its listener shows the
 * container on success and empties and hides it on failure. onDestroy releases the last banner. If
 * the container was not found, reloadPub only logs an error.
 */
package com.valbemex.manager;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.valbemex.view.R;

public class MasterFragment  extends Fragment {

    private LinearLayout pubLayout;
    private AdView adView;

    /**
     * The adaptive size API takes a width in dp, so the pixel width is divided by density; for
     * example, 1080 px at density 2.75 gives 392.7, which the int cast truncates to 392 dp.
     */
    private AdSize getAdSize() {
        // Step 2 - Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Step 3 - Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    @Override
    public void onDestroy() {
        // Each step has its own try, so a failure destroying the banner does not stop
        // super.onDestroy from running; errors are only printed.
        try{
            if (adView != null) {
                adView.destroy();
            }
        }catch (Exception e){e.printStackTrace();}
        try {
            super.onDestroy();
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh banner is requested on every resume, not only the first time the fragment is
        // shown.
        reloadPub();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing id gives null from findViewById, and an exception clears both fields; either
        // way reloadPub then returns early.
        try {
            pubLayout = getView().findViewById(R.id.pubLayout);
        }catch (Exception e){
            pubLayout = null;
            adView = null;
        }
    }

    public void reloadPub(){
        if (pubLayout == null) {
            Log.e(getClass().getName(), "No pubLayout");
            return;
        }
        // Destroying the old banner and clearing the container keeps a single AdView attached;
        // after a previous banner, the container stays hidden until the new ad loads.
        if (adView != null) {
            adView.destroy();
            pubLayout.removeAllViews();
            pubLayout.setVisibility(View.GONE);
        }
        adView = new AdView(getActivity());
        // The ad unit id comes from a static field of com.veltavo.app.CustomApp, not from this
        // app's mapConfig.
        adView.setAdUnitId(com.veltavo.app.CustomApp.ADMOB_ID_TELECOMMANDE);
        pubLayout.addView(adView);
        adView.setAdSize(getAdSize());
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // On failure the container is emptied and collapsed, so no blank space is left.
                if(pubLayout!=null) {
                    pubLayout.removeAllViews();
                    pubLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onAdLoaded() {
                try{
                    if(pubLayout!=null) {
                        pubLayout.setVisibility(View.VISIBLE);
                    }else{
                        pubLayout.setVisibility(View.GONE);
                    }
                }catch(Exception e){e.printStackTrace();}
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

    }

}
