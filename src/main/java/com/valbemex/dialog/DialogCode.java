/*
 * Shows a dialog with one phone-type text field; pressing Save sends the typed text as a local
 * broadcast with action "IpTest" and extra "ip", which the settings screen's receiver then
 * validates and stores.
 */
package com.valbemex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DialogCode extends DialogFragment {

	private EditText input;

	public static DialogCode newInstance() {
		return new DialogCode();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_CLASS_PHONE);

		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Posting waits to show the keyboard until the field is attached; the activity
				// check skips this if the fragment was detached in the meantime.
				input.post(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null) {
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
						}
					}
				});
			}
		});

		input.requestFocus();

		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle("Enter your IP")
				.setView(input)
				.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent("IpTest");
						// The text is sent as typed, even when empty; only the receiving side
						// validates it.
						intent.putExtra("ip", input.getText().toString());
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		
		return alertDialog;
	}

	/**
	 * Nothing is written to the bundle, and the superclass implementation is not called.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}
}
