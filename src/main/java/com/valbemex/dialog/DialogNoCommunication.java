/*
 * Shows a message-only alert built from the dialogNoCom string. Its single OK button dismisses
 * through the base class's dismissal, which ignores exceptions.
 */
package com.valbemex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.valbemex.view.R;

public class DialogNoCommunication extends DialogFragment {

	public static DialogNoCommunication newInstance() {
		return new DialogNoCommunication();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = getString(R.string.dialogNoCom);

		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dismissAllowingStateLoss();
					}
				}).create();
		
		return alertDialog;
	}

	/**
	 * Leaves the bundle empty and skips the superclass call, because this dialog holds no fields
	 * of its own.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}
}
