/*
 * Lets the user type a suggestion and send it from the options menu action as a mail. The mailto
 * intent's body is the trimmed text, followed by a fixed closing string and the app version, OS
 * level and device model. A blank entry shows an error toast and sends nothing. If starting the
 * mail chooser fails, another toast is shown.
 */
package com.valbemex.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.htc.R;
import com.valbemex.manager.MasterFragment;

public class SuggestionFragment extends MasterFragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(com.valbemex.view.R.layout.suggestion, container, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(com.valbemex.view.R.menu.suggestion_actions, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void executeSend() {
		// The field id comes from com.htc.R, while the layout is inflated from
		// com.valbemex.view.R.
		String textSend = ((EditText)getView().findViewById(R.id.text)).getText().toString();
		// Whitespace-only input such as "   " trims to empty and stops here.
		String trimed = textSend.trim();
		if(trimed.equals("")) {
			Toast.makeText(getActivity(), getString(com.valbemex.view.R.string.textToastTextErr), Toast.LENGTH_SHORT).show();
			return;
		}
		PackageInfo pInfo = null;
		String deviceInfo = "";
		try {
			// If the package lookup fails, deviceInfo stays empty and the mail is still sent
			// without device details.
			pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			// Example result: "( AppVersion : 12, OsVersion : 33, Model : " followed by the device
			// model and " )"; this is appended after the closing string.
			deviceInfo += "( AppVersion : " + pInfo.versionCode + ", ";
			deviceInfo += "OsVersion : " + Build.VERSION.SDK_INT+ ", ";
			deviceInfo += "Model : " + Build.MODEL + " )";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// ACTION_SENDTO with a mailto URI targets mail-capable apps, and the recipient comes from
		// the textEmailAdress string.
		Intent intent =  new Intent(Intent.ACTION_SENDTO,  Uri.fromParts("mailto",  getString(com.valbemex.view.R.string.textEmailAdress), null));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(com.valbemex.view.R.string.textEmailSubject));
		String extra = textSend.trim() + getString(com.valbemex.view.R.string.textEmailFin) + deviceInfo;
		intent.putExtra(Intent.EXTRA_TEXT, extra);
		try {
			// The chooser lets the user pick the mail app; an ActivityNotFoundException is caught
			// and reported with a toast.
			startActivity(Intent.createChooser(intent,getString(com.valbemex.view.R.string.textEmailTitle)));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), getString(com.valbemex.view.R.string.textEmailNoActivity), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == com.valbemex.view.R.id.action_send) {
			executeSend();
			return true;
		}
		// Returning false leaves any other menu item to other handlers.
		return false;
	}

	@Override
	public void onPause() {
		// Hides the keyboard using the text field's window token, which assumes the activity and
		// view still exist at pause.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((EditText)getView().findViewById(R.id.text)).getWindowToken(), 0);
		super.onPause();
	}

	@Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the send action does not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {/*Do nothing*/}
}
