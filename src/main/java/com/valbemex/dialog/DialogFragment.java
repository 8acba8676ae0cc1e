/*
 * Base class for the app's dialogs. It shows them with a commit that tolerates state loss and
 * ignores any exception thrown while dismissing, so a late show or dismiss does not throw.
 */
package com.valbemex.dialog;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class DialogFragment extends androidx.fragment.app.DialogFragment {

    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }


}
