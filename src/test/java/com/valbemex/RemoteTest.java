/*
 * Robolectric tests for the remote screen, each starting the home activity afresh with the
 * process-wide Device cleared. They cover picking a device in SelectActivity until its name shows
 * in the action bar, each remote key reaching the IR emitter with the same codes that Infrared
 * makes from the raw key table, the dialog a key opens when no device is set, and how often the
 * interstitial ad is shown and requested. Transmissions are read from the static list kept by
 * ShadowConsumerIrManager.
 */
package com.valbemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.gson.Gson;
import com.valbemex.ShadowConsumerIrManager.Transmission;
import com.valbemex.fragment.TeleComFragment;
import com.valbemex.manager.TeleCommandeManager;
import com.valbemex.view.HomeTelec;
import com.valbemex.view.R;
import com.veltavo.app.CustomApp;
import com.veltavo.app.Device;
import com.veltavo.app.Infrared;
import com.veltavo.view.SelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The remote screen: the device chooser, keys to the IR emitter, the no-device dialog and the interstitial counter. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    /** Each key of the remote screen (samsung_*) and the toshiba1 field it must send. */
    private static final String KEYS = "power:power source:tvav tv:tvav volumePlus:volUp volumeMoins:volDown "
            + "volumeMute:mute options:menu settings:menu chainePlus:chanUp chaineMoins:chanDown guide:guide info:info "
            + "exit:exit return:exit arrowUp:up arrowDown:down arrowLeft:left arrowRight:right arrowOk:ok rButton:red "
            + "gButton:green yButton:yellow bButton:blue record:record play:play pause:pause stop:stop reward:back "
            + "reward2:back forward:fastforward forward2:fastforward pad0:num0 pad1:num1 pad2:num2 pad3:num3 pad4:num4 "
            + "pad5:num5 pad6:num6 pad7:num7 pad8:num8 pad9:num9";

    /**
     * Kept so a test can pause and resume the same home activity.
     */
    private ActivityController<HomeTelec> controller;
    private HomeTelec home;

    private TeleComFragment start() {
        Device.INSTANCE.setDevice(null); // process-wide, so it outlives a test
        controller = Robolectric.buildActivity(HomeTelec.class).setup();
        home = controller.get();
        // Idling runs posted work, so the remote fragment is attached under TAG_HOME before it is
        // looked up.
        idle();
        return (TeleComFragment) home.getSupportFragmentManager().findFragmentByTag(HomeTelec.TAG_HOME);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView binds only rows near the visible range, so the row is scrolled to and laid
        // out first; otherwise findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void refreshOpensTheBrandChooserWhereToshibaBecomesTheDevice() {
        start();
        assertTrue(TeleCommandeManager.getInstance(home).isConfigureForIR());
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), intent.getComponent().getClassName());
        // The chooser is built from the intent the home activity started, so its extras arrive as
        // in a real launch.
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
        RecyclerView list = select.findViewById(R.id.device_recycler_view);
        assertEquals(9, list.getAdapter().getItemCount());

        row(list, 0).performClick(); // SAMSUNG TV: another app's brand gets the store prompt
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Samsung", shadowOf(prompt).getTitle());
        assertFalse(select.isFinishing());
        // The prompt does not set a device or close the chooser.
        assertNull(Device.INSTANCE.getDevice());

        View toshiba = row(list, 6);
        assertEquals("TOSHIBA TV", ((TextView) toshiba.findViewById(R.id.device_name)).getText().toString());
        toshiba.performClick();
        // Picking a brand the app handles itself finishes the chooser.
        assertTrue(select.isFinishing());
        controller.pause().resume(); // back on the remote, whose onResume runs Device.initRemote
        idle();
        assertEquals("TOSHIBA TV", home.getSupportActionBar().getSubtitle());
    }

    @Test
    public void eachKeySendsItsToshibaCodeToTheIrEmitterAndVibrates() {
        TeleComFragment remote = start();
        // The device is set directly and initRemote is run by hand, skipping the chooser.
        Device.INSTANCE.setDevice(new kupnp.controlpoint.Device("TOSHIBA TV", "toshiba"));
        Device.INSTANCE.initRemote(home, true);
        List<String> fields = new ArrayList<>();
        for (String key : KEYS.split(" ")) {
            String[] pair = key.split(":");
            // Each KEYS pair is a view id suffix and a key-table field; a view id that does not
            // exist gives 0, so findViewById returns null and the click fails.
            int id = home.getResources().getIdentifier("samsung_" + pair[0], "id", home.getPackageName());
            remote.getView().findViewById(id).performClick();
            fields.add(pair[1]);
            // The list must grow by exactly one per click, and the failure message names the pair,
            // so a key that sends twice or not at all is identified.
            assertEquals(key, fields.size(), ShadowConsumerIrManager.transmissions.size());
        }
        Vibrator vibrator = (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);
        // With vibe never stored, vibration is on; the shadow reports the length of the last
        // vibration.
        assertEquals(40, shadowOf(vibrator).getMilliseconds()); // on by default

        // Expected: Infrared's own conversion of each key's toshiba1 entry
        Map<?, ?> table = new Gson().fromJson(new InputStreamReader(home.getResources().openRawResource(R.raw.toshiba1)), Map.class);
        // The recorded sends are copied and the list cleared, so the reference transmissions start
        // at index 0 and line up with sent.
        List<Transmission> sent = new ArrayList<>(ShadowConsumerIrManager.transmissions);
        ShadowConsumerIrManager.transmissions.clear();
        for (int i = 0; i < fields.size(); i++) {
            // The same table string goes through Infrared's own conversion, so this checks which
            // code each key sends, not how codes are encoded.
            Infrared.INSTANCE.sendIRCommand((String) table.get(fields.get(i)));
            Transmission expected = ShadowConsumerIrManager.transmissions.get(i);
            assertEquals(fields.get(i), expected.frequency(), sent.get(i).frequency());
            assertArrayEquals(fields.get(i), expected.pattern(), sent.get(i).pattern());
        }
        assertEquals(38380, sent.get(0).frequency()); // Pronto 0x006C
    }

    @Test
    public void withNoDeviceAKeyOpensTheNoDeviceDialogWhoseSearchOpensTheChooser() {
        // Vibration is stored off before start, so a zero length is expected below.
        TeleCommandeManager.getInstance(RuntimeEnvironment.getApplication()).addPrefs("telec_toshiba", "vibe", "0");
        TeleComFragment remote = start();
        // A recreated view (detach, attach) leaves one receiver: Search opens one chooser.
        home.getSupportFragmentManager().beginTransaction().detach(remote).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(remote).commitNow();
        // With no device set, power opens the dialog instead of transmitting.
        remote.getView().findViewById(R.id.samsung_power).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.No_device_connexion_title), shadowOf(dialog).getTitle());
        assertTrue(ShadowConsumerIrManager.transmissions.isEmpty());
        assertEquals(0, shadowOf((Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Search
        idle();
        assertEquals(SelectActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A second lookup finds nothing, so only one chooser was started even after the view was
        // recreated.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void interstitialShowsOnEveryDelayThCountedPressAndIsRequestedOnlyBelowDelay100() throws Exception {
        TeleComFragment remote = start();
        // An array so the anonymous ad below can count its shows.
        int[] shown = {0};
        Field interstitial = TeleComFragment.class.getDeclaredField("interstitial");
        interstitial.setAccessible(true);
        interstitial.set(remote, new InterstitialAd() { // no ad service here: stand in for a loaded ad
            public FullScreenContentCallback getFullScreenContentCallback() { return null; }
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {}
            public void show(Activity activity) { shown[0]++; }
        });
        // The delay comes from the res/xml defaults loaded at start.
        assertEquals(8.0, CustomApp.Companion.getInter_delay(), 0);
        View power = remote.getView().findViewById(R.id.samsung_power);
        // Seven power presses count 1 to 7 and the two uncounted keys leave the count at 7, so the
        // eighth power press reaches the delay of 8 and shows once.
        for (int i = 0; i < 7; i++) power.performClick();
        remote.getView().findViewById(R.id.samsung_volumePlus).performClick(); // volume and digits are not counted
        remote.getView().findViewById(R.id.samsung_pad1).performClick();
        assertEquals(0, shown[0]);
        power.performClick();
        assertEquals(1, shown[0]);

        CustomApp.Companion.setInter_delay(100);
        controller.pause().resume();
        idle();
        assertNotNull(interstitial.get(remote)); // no new load requested
        CustomApp.Companion.setInter_delay(99);
        controller.pause().resume();
        idle();
        assertNull(interstitial.get(remote)); // requested; with no ad service the load fails
    }
}
