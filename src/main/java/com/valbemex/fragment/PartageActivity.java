package com.valbemex.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valbemex.view.R;

/**
 * Share entry of the drawer. Despite its name it is a Fragment: HomeTelec.mapFragment maps
 * TAG_SHARE to it and the FragmentFactory instantiates it through its default constructor.
 * It has no view of its own; when it is created it offers the app's store link to other
 * apps through the share chooser.
 */
public class PartageActivity extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Offered once, when the entry is chosen: a fragment restored after a recreate, or
        // resumed on the way back from the chooser, does not open it again.
        if (savedInstanceState == null) {
            share();
        }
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
