package com.valbemex.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.valbemex.view.R;

/**
 * Share entry of the drawer. Despite its name it is a Fragment: HomeTelec.mapFragment maps
 * TAG_SHARE to it and the FragmentFactory instantiates it through the public no-arg constructor.
 * It has no view of its own; the first time it is shown it offers the app's store link to other
 * apps through the share chooser.
 */
public class PartageActivity extends Fragment {

    private static final String STATE_OFFERED = "offered";

    // Set once the chooser has been started, so coming back from it (which resumes this
    // fragment again) does not open it a second time.
    private boolean offered = false;

    public PartageActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            offered = savedInstanceState.getBoolean(STATE_OFFERED, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!offered) {
            offered = true;
            share();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_OFFERED, offered);
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.market_link));
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.menuPartage)));
        } catch (ActivityNotFoundException ex) {
            // No app can take the text; the empty Share screen stays.
            ex.printStackTrace();
        }
    }
}
