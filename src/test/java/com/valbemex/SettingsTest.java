/*
 * Robolectric tests for the settings and suggestion screens reached from the drawer, and for
 * ReglageFragment.validate, the IP check they rest on. open() starts a fresh home activity with
 * the process-wide device cleared, taps a drawer entry and returns the fragment under the given
 * tag. typeIp fills the IP field through its edit dialog as a user would. Stored values are read
 * back through TeleCommandeManager under the telec_toshiba preference name.
 */
package com.valbemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.valbemex.fragment.ReglageFragment;
import com.valbemex.manager.TeleCommandeManager;
import com.valbemex.view.HomeTelec;
import com.valbemex.view.R;
import com.veltavo.app.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Settings and Suggestion entries of the drawer, and the IP rule they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by open(); the suggestion test reads its views and intents from it.
     */
    private HomeTelec home;

    private Fragment open(int position, String tag) {
        // The device is process-wide, so it is cleared to start each test with none.
        Device.INSTANCE.setDevice(null);
        home = Robolectric.buildActivity(HomeTelec.class).setup().get();
        idle();
        // The idle before the click lets the drawer list fill, and the idle after it commits the
        // fragment swap before the tag lookup.
        shadowOf((ListView) home.findViewById(R.id.left_drawer_list)).performItemClick(position);
        idle();
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void typeIp(EditText field, String ip) {
        // Tapping the field opens a dialog whose custom view is an EditText; the text is applied
        // only when the positive button is pressed.
        field.performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(ip);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void settingsStoreVibrationAndAValidManualIp() {
        ReglageFragment settings = (ReglageFragment) open(1, HomeTelec.TAG_REGLAGES);
        View view = settings.getView();
        TeleCommandeManager prefs = TeleCommandeManager.getInstance(home);
        CheckBox vibe = view.findViewById(R.id.checkBoxVibe);
        assertTrue(vibe.isChecked()); // nothing stored: on
        vibe.performClick();
        // Unchecking stores the string "0", not a boolean.
        assertEquals("0", prefs.getPrefs("telec_toshiba", "vibe"));

        assertEquals(View.GONE, view.findViewById(R.id.contetit3).getVisibility()); // no consent form to offer
        // Clicked only to show the ads button works when no consent form is available.
        view.findViewById(R.id.button_ads).performClick();

        // Only the Wi-Fi branch wires the IP field; this IR-only screen never takes it (see report)
        settings.setWIFIConnection();
        EditText ip = view.findViewById(R.id.codeValeur);
        // A valid address fills the field and stores both the IP and the manual mode marker "Manu"
        // under wifi.
        typeIp(ip, "192.168.1.20");
        assertEquals("192.168.1.20", ip.getText().toString());
        assertEquals("192.168.1.20", prefs.getPrefs("telec_toshiba", "ip"));
        assertEquals("Manu", prefs.getPrefs("telec_toshiba", "wifi"));
        // A last octet of 300 gets a toast naming the address, and the stored IP keeps its last
        // valid value.
        typeIp(ip, "192.168.1.300");
        assertEquals("Ip 192.168.1.300 not valid !", ShadowToast.getTextOfLatestToast());
        assertEquals("192.168.1.20", prefs.getPrefs("telec_toshiba", "ip"));
    }

    @Test
    public void validateAcceptsFourDottedNumbersUpTo255Only() {
        // Leading zeros pass, as in 01 and 009.
        for (String ip : new String[] {"192.168.1.20", "0.0.0.0", "255.255.255.255", "249.01.009.99"})
            assertTrue(ip, ReglageFragment.validate(ip));
        // Rejected: an octet over 255, three or five parts, an empty part, letters, the empty
        // string, a leading space and a CIDR suffix.
        for (String ip : new String[] {"256.1.1.1", "260.1.1.1", "1000.1.1.1", "1.2.3", "1.2.3.4.5", "1..3.4", "a.b.c.d", "",
                " 1.2.3.4", "1.2.3.4/24"})
            assertFalse(ip, ReglageFragment.validate(ip));
    }

    @Test
    public void suggestionGoesToAMailChooserAndBlankTextGetsAToast() {
        open(2, HomeTelec.TAG_SUGGESTION);
        EditText text = home.findViewById(R.id.text);
        // Text that is only spaces counts as blank, so it gets the error toast and no chooser.
        text.setText("   ");
        shadowOf(home).clickMenuItem(R.id.action_send);
        assertEquals(home.getString(R.string.textToastTextErr), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Surrounding spaces are trimmed before the body is built.
        text.setText(" More channels ");
        shadowOf(home).clickMenuItem(R.id.action_send);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(home.getString(R.string.textEmailAdress), mail.getData().getSchemeSpecificPart());
        assertEquals(home.getString(R.string.textEmailSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the trimmed text, then the textEmailFin string, then a bracketed line with
        // the app version, SDK level and device model.
        assertEquals("More channels" + home.getString(R.string.textEmailFin) + "( AppVersion : 511, OsVersion : "
                + Build.VERSION.SDK_INT + ", Model : " + Build.MODEL + " )", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
