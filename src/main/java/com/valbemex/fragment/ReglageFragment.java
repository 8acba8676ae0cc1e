/*
 * Settings screen that reads and writes string preferences through TeleCommandeManager under
 * PREF_NAME: connection mode (ir or wifi), IR config, wifi Auto or Manu mode, manual IP and the
 * vibrate flag. Stored values "1" and "" count as unset and are replaced by defaults. onResume
 * runs the consent lookup, the ads button, the vibrate checkbox and finally refreshForToshiba,
 * which hides the connection sections and forces the connection to IR. A manual IP is typed in
 * DialogCode and arrives as a local "IpTest" broadcast at the receiver, which is registered in
 * onCreateView and unregistered in onDestroyView.
 */
package com.valbemex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veltavo.app.Device;
import com.veltavo.app.Infrared;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.valbemex.dialog.DialogCode;
import com.valbemex.dialog.DialogFragment;
import com.valbemex.manager.MasterFragment;
import com.valbemex.manager.TeleCommandeManager;
import com.valbemex.view.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReglageFragment extends MasterFragment {

    /**
     * Name of the preference store that every key below is read from and written to.
     */
    public static final String PREF_NAME = "telec_toshiba";

    /**
     * IR and WIFI serve both as the values stored under "connection" and as the keys for the IR
     * and wifi sub-settings.
     */
    public static final String IR = "ir";
    public static final String IR_CONFIG_1 = "toshiba1";

    public static final String WIFI = "wifi";
    /**
     * Wifi modes: Auto hides the IP field, and Manu is written only after a valid IP has been
     * received.
     */
    public static final String WIFI_CONFIG_1 = "Auto";
    public static final String WIFI_CONFIG_2 = "Manu";
    public static final String IP = "ip";

    private static final String PATTERN =
            "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
    private ConsentInformation consentInformation;

    /**
     * Compiles the pattern on every call and requires the whole string to match; a null argument
     * makes Pattern.matcher throw NullPointerException.
     */
    public static boolean validate(final String ip) {
        Pattern pattern = Pattern.compile(PATTERN);
        Matcher matcher = pattern.matcher(ip);
        return matcher.matches();
    }

    /**
     * Fetches consent status asynchronously. The contetit3 container is shown only when a consent
     * form is available and is hidden otherwise or on failure. Each callback checks the view first
     * because it can arrive after the view is gone.
     */
    private void initConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        // This is assigned before the request completes, so the ads button listener that onResume
        // installs afterwards finds it non-null.
        consentInformation = UserMessagingPlatform.getConsentInformation(this.getContext());
        consentInformation.requestConsentInfoUpdate(getActivity(), params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                if (consentInformation.isConsentFormAvailable()) {
                    if(ReglageFragment.this.getView() != null && ReglageFragment.this.getView().findViewById(R.id.contetit3)!= null)
                        ReglageFragment.this.getView().findViewById(R.id.contetit3).setVisibility(View.VISIBLE);
                } else {
                    if(ReglageFragment.this.getView() != null && ReglageFragment.this.getView().findViewById(R.id.contetit3)!= null)
                        ReglageFragment.this.getView().findViewById(R.id.contetit3).setVisibility(View.GONE);
                }

            }
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(FormError formError) {
                if(ReglageFragment.this.getView() != null && ReglageFragment.this.getView().findViewById(R.id.contetit3)!= null)
                    ReglageFragment.this.getView().findViewById(R.id.contetit3).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Default connection: IR when the device reports an IR emitter, otherwise wifi.
     */
    public void initPrefConnection() {
        if (Infrared.INSTANCE.getHasIrEmitter()) {
            TeleCommandeManager.getInstance(getActivity()).addPrefs(PREF_NAME, "connection", IR);
        } else {
            TeleCommandeManager.getInstance(getActivity()).addPrefs(PREF_NAME, "connection", WIFI);
        }
    }

    public void initPrefConnectionIR(String packageName) {
        TeleCommandeManager.getInstance(getActivity()).addPrefs(PREF_NAME, "ir", packageName);
    }

    public void initPrefConnectionWifi(String connection) {
        TeleCommandeManager.getInstance(getActivity()).addPrefs(PREF_NAME, "wifi", connection);
    }

    /**
     * Loads the consent form and shows it over the activity; dismissal results and load failures
     * are not acted on.
     */
    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(getContext(), new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
            @Override
            public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                consentForm.show(getActivity(), new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(@Nullable FormError formError) {

                    }
                });
            }
        }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
            @Override
            public void onConsentFormLoadFailure(FormError formError) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each view creation registers the receiver, and onDestroyView undoes it.
        IntentFilter filter = new IntentFilter("IpTest");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                filter);
        return inflater.inflate(R.layout.reglage, container, false);
    }

    @Override
    public void onDestroyView() {
        try {
            // The unregister is skipped when there is no activity. An IllegalArgumentException
            // from unregistering a receiver that is not registered is caught and printed.
            if (null != getActivity()) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Hides the keyboard opened for the IP field before pausing.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) getView().findViewById(R.id.codeValeur)).getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Order matters here. initConsent assigns consentInformation before refreshAdsParam
        // installs the listener that reads it, and refreshForToshiba runs last so its IR write is
        // the final connection value.
        this.initConsent();
        this.refreshAdsParam();
        this.refreshParam();
        this.refreshForToshiba();
        super.onResume();
    }

    /**
     * No state is saved, and the superclass is not called.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {/*Do nothing*/}

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A click opens the consent form only if one is available; otherwise it does nothing.
     */
    public void refreshAdsParam() {
        getView().findViewById(R.id.button_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ReglageFragment.this.consentInformation.isConsentFormAvailable()) {
                    ReglageFragment.this.loadForm();
                }
            }
        });
    }

    /**
     * Without an IR emitter the title is hidden and wifi is forced. A stored "1" or "" is replaced
     * through initPrefConnection and read again; for example, with an emitter and a stored "",
     * "ir" is written and setRadioConnection("ir") checks the IR button.
     */
    public void refreshConnection() {
        if (!Infrared.INSTANCE.getHasIrEmitter()) {
            getView().findViewById(R.id.titreConnexion).setVisibility(View.GONE);
            TeleCommandeManager.getInstance(getActivity()).addPrefs(PREF_NAME, "connection", WIFI);
        }

        String connexionPref = TeleCommandeManager.getInstance(getActivity()).getPrefs(PREF_NAME, "connection");
        if ("1".equals(connexionPref) || "".equals(connexionPref)) {
            initPrefConnection();
            connexionPref = TeleCommandeManager.getInstance(getActivity()).getPrefs(PREF_NAME, "connection");
        }
        setRadioConnection(connexionPref);
    }

    /**
     * INVISIBLE hides the three sections but keeps their layout space. Every call overwrites the
     * connection preference with IR.
     */
    public void refreshForToshiba() {
        getView().findViewById(R.id.titreConnexion).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.titreConnexionIR).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.titreConnexionWifi).setVisibility(View.INVISIBLE);

        TeleCommandeManager.getInstance(getActivity()).addPrefs(PREF_NAME, "connection", IR);
    }

    /**
     * The checkbox is checked only when the stored vibe value is exactly "1"; each click writes
     * "1" or "0" from the new checked state.
     */
    public void refreshParam() {
        String vibePref = TeleCommandeManager.getInstance(getActivity()).getPrefs(
                PREF_NAME, "vibe"
        );
        CheckBox cb = (CheckBox) getView().findViewById(R.id.checkBoxVibe);
        cb.setChecked("1".equals(vibePref));
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                String pref = "0";
                if (cb.isChecked()) pref = "1";
                TeleCommandeManager.getInstance(getActivity()).addPrefs(PREF_NAME, "vibe", pref);
            }

        });
    }

    /**
     * Any value other than IR, null included, shows the wifi section.
     */
    public void setContentVisibility(String connexion) {
        RelativeLayout rl1 = (RelativeLayout) getView().findViewById(R.id.titreConnexionIR);
        RelativeLayout rl2 = (RelativeLayout) getView().findViewById(R.id.titreConnexionWifi);
        if (IR.equals(connexion)) {
            rl1.setVisibility(View.VISIBLE);
            rl2.setVisibility(View.GONE);
        } else {
            rl1.setVisibility(View.GONE);
            rl2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The stored IP fills the field unless it is "1" or "", in which case the field keeps its
     * current text.
     */
    public void setIPConnection() {
        String wifiPref = TeleCommandeManager.getInstance(getActivity()).getPrefs(PREF_NAME, IP);
        EditText txtView = getView().findViewById(R.id.codeValeur);
        if (!"1".equals(wifiPref) && !"".equals(wifiPref)) {
            txtView.setText(wifiPref);
        }
    }

    /**
     * An unset IR config ("1" or "") is set to IR_CONFIG_1 and read again before the radios are
     * updated.
     */
    public void setIRConnection() {
        String irPref = TeleCommandeManager.getInstance(getActivity()).getPrefs(PREF_NAME, IR);

        if ("1".equals(irPref) || "".equals(irPref)) {
            initPrefConnectionIR(IR_CONFIG_1);
            irPref = TeleCommandeManager.getInstance(getActivity()).getPrefs(PREF_NAME, IR);
        }

        setRadioConnectionIR(irPref);
    }

    /**
     * Checks the radio for the stored mode and loads that mode's sub-settings. The group listener
     * is attached afterwards, so on a first call this initial check neither writes preferences nor
     * calls Device.INSTANCE.clear.
     */
    public void setRadioConnection(String connexion) {
        RadioButton rButton1 = getView().findViewById(R.id.radioButtonIr);
        RadioButton rButton2 = getView().findViewById(R.id.radioButtonWifi);

        if (IR.equals(connexion)) {
            rButton1.setChecked(true);
            setIRConnection();
        } else {
            rButton2.setChecked(true);
            setWIFIConnection();
        }

        setContentVisibility(connexion);

        RadioGroup rg = getView().findViewById(R.id.radioConnexion);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // A user switch stores the new mode, loads its sub-settings and then calls
                // Device.INSTANCE.clear with the activity.
                if (id == R.id.radioButtonIr) {
                    setContentVisibility(IR);
                    TeleCommandeManager.getInstance(getActivity()).addPrefs(PREF_NAME, "connection", IR);
                    setIRConnection();
                } else {
                    setContentVisibility(WIFI);
                    TeleCommandeManager.getInstance(getActivity()).addPrefs(PREF_NAME, "connection", WIFI);
                    setWIFIConnection();
                }
                Device.INSTANCE.clear(ReglageFragment.this.getActivity());
            }
        });
    }

    /**
     * The first IR button is checked whatever irPref holds, and only its listener writes a value,
     * IR_CONFIG_1.
     */
    public void setRadioConnectionIR(String irPref) {
        RadioButton rButton1 = getView().findViewById(R.id.radioButtonIr1);
        RadioButton rButton2 = getView().findViewById(R.id.radioButtonIr2);
        RadioButton rButton3 = getView().findViewById(R.id.radioButtonIr3);

        rButton1.setChecked(true);

        rButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    initPrefConnectionIR(IR_CONFIG_1);
                }
            }
        });
    }

    /**
     * Auto hides the IP field; any other value checks the manual button, fills in the stored IP
     * and shows the field.
     */
    public void setRadioConnectionWifi(String wifi) {
        RadioButton rButton1 = getView().findViewById(R.id.radioButtonWifi1);
        RadioButton rButton2 = getView().findViewById(R.id.radioButtonWifi2);

        if (WIFI_CONFIG_1.equals(wifi)) {
            rButton1.setChecked(true);
            getView().findViewById(R.id.codeValeur).setVisibility(View.GONE);
        } else {
            rButton2.setChecked(true);
            setIPConnection();
            getView().findViewById(R.id.codeValeur).setVisibility(View.VISIBLE);
        }
        EditText txtView = getView().findViewById(R.id.codeValeur);
        // Tapping the IP field opens DialogCode, and its result comes back through the receiver
        // below.
        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogFragment dialogFragment = DialogCode.newInstance();

                // The dialog is shown only while the activity exists and is not finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
                }
            }
        });

        rButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    initPrefConnectionWifi(WIFI_CONFIG_1);
                    getView().findViewById(R.id.codeValeur).setVisibility(View.GONE);
                }
            }
        });

        rButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Choosing manual only reveals the field; the Manu value is stored once a valid IP
                // arrives at the receiver.
                if (isChecked) {
                    getView().findViewById(R.id.codeValeur).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * An unset wifi mode ("1" or "") is set to Auto before the radios are updated.
     */
    public void setWIFIConnection() {
        String wifiPref = TeleCommandeManager.getInstance(getActivity()).getPrefs(PREF_NAME, WIFI);

        if ("1".equals(wifiPref) || "".equals(wifiPref)) {
            initPrefConnectionWifi(WIFI_CONFIG_1);
            wifiPref = TeleCommandeManager.getInstance(getActivity()).getPrefs(PREF_NAME, WIFI);
        }

        setRadioConnectionWifi(wifiPref);
    }

    // the receiver will be notified when a value has been sent
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ip = intent.getStringExtra("ip");
            if (ReglageFragment.validate(ip)) {
                EditText txtView = getView().findViewById(R.id.codeValeur);
                txtView.setText(ip);
                TeleCommandeManager.getInstance(getActivity()).addPrefs(
                        PREF_NAME, IP, ip);
                initPrefConnectionWifi(WIFI_CONFIG_2);
            } else {
                Toast.makeText(ReglageFragment.this.getActivity(), "Ip " + ip +" not valid !", Toast.LENGTH_LONG).show();
            }

        }
    };
}
