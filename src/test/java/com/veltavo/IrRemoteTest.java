/*
 * Exercises the infrared path under Robolectric. ShadowConsumerIrManager records each
 * transmission's frequency and pattern in a static list, and each test clears it before the sends
 * it counts. The first test checks that Infrared's configuration maps agree, that
 * Device.initRemote picks each brand's raw table, and that every table emits one valid
 * transmission per key. The second traces Pronto and decimal code conversion with worked numbers.
 * The third fakes an HTC phone, whose sends show up only as CIRControl log lines. Every test calls
 * Infrared.init before sending.
 */
package com.veltavo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.Gson;
import com.htc.manager.ConsumerIrManagerCompat;
import com.htc.manager.ConsumerIrManagerHtc;
import com.valbemex.ShadowConsumerIrManager;
import com.valbemex.ShadowConsumerIrManager.Transmission;
import com.veltavo.app.Command;
import com.veltavo.app.Device;
import com.veltavo.app.Infrared;
import com.veltavo.ir.CommandIR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class IrRemoteTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A static list shared by every test, which is why each test clears it before counting.
     */
    private final List<Transmission> sent = ShadowConsumerIrManager.transmissions;

    /** Device.initRemoteIR picks each brand's table; every table sends each of its keys to the emitter. */
    @Test
    public void everyIrTableSendsEachOfItsKeys() throws Exception {
        Infrared.INSTANCE.init(app);
        Map<String, List<Integer>> confIds = Infrared.INSTANCE.getIR_CONF_ID();
        // LinkedHashSet keeps each table id once, even when several configurations or brands name
        // the same raw resource.
        Set<Integer> tables = new LinkedHashSet<>();
        for (Map.Entry<String, List<Integer>> conf : confIds.entrySet()) {
            // For each configuration key, the id list and the name list must be the same length,
            // and both maps must have the same keys.
            assertEquals(conf.getKey(), conf.getValue().size(), Infrared.INSTANCE.getIR_CONF_NAME().get(conf.getKey()).size());
            tables.addAll(conf.getValue());
        }
        assertEquals(confIds.keySet(), Infrared.INSTANCE.getIR_CONF_NAME().keySet());

        // Three parallel arrays: the announced maker, the expected Device name and the raw table
        // the brand should use. The lower-case "access" and "ultralogic" still resolve to
        // TELEFUNKEN and GRUNDIG.
        String[] makers = {"Panasonic", "access", "TOSHIBA", "Philips", "LG", "TCL", "Sony", "Samsung", "ultralogic"};
        String[] names = {"PANASONIC", "TELEFUNKEN", "TOSHIBA", "PHILIPS", "LG", "TCL", "SONY", "SAMSUNG", "GRUNDIG"};
        int[] raws = {R.raw.panasonic1, R.raw.funken1, R.raw.toshiba1, R.raw.philips1, R.raw.lg1, R.raw.tcl1,
                R.raw.sony1, R.raw.samsung1, R.raw.grundig1};
        for (int i = 0; i < makers.length; i++) {
            Device.INSTANCE.setDevice(new kupnp.controlpoint.Device(null, makers[i]));
            Device.INSTANCE.initRemote(app, true);
            assertEquals(names[i], Device.INSTANCE.getName());
            sent.clear();
            // Power is sent once through the command Device chose, then through a CommandIR built
            // on the expected table. Identical patterns prove Device picked that table.
            Device.INSTANCE.getCommand().sendPower();
            new CommandIR(app, raws[i]).sendPower();
            assertEquals(makers[i], 2, sent.size());
            assertArrayEquals(makers[i], sent.get(1).pattern(), sent.get(0).pattern());
            tables.add(raws[i]);
        }

        // Each table's raw JSON is read as a map from key name to code. Every public Command
        // method is then invoked on a CommandIR of that table, with no arguments.
        for (int table : tables) {
            String name = app.getResources().getResourceEntryName(table);
            Map<?, ?> keys;
            try (InputStream in = app.getResources().openRawResource(table)) {
                keys = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
            }
            sent.clear();
            CommandIR remote = new CommandIR(app, table);
            for (Method send : Command.class.getMethods()) send.invoke(remote);
            // Every key has its own send method, but exit has two (sendExit and sendReturn).
            assertEquals(name, keys.size() + (keys.containsKey("exit") ? 1 : 0), sent.size());
            for (Transmission t : sent) {
                // The carrier must be between 30 and 60 kHz. The pattern must be non-empty and of
                // even length, in mark/space pairs, with every duration positive.
                assertTrue(name, t.frequency() >= 30000 && t.frequency() <= 60000);
                assertTrue(name, t.pattern().length > 0 && t.pattern().length % 2 == 0);
                for (int duration : t.pattern()) assertTrue(name, duration > 0);
            }
        }
    }

    /**
     * Pronto hex gives the frequency 1000000 / (word1 * 0.241246) and each count becomes
     * floor(ceil(count * 26.2727) * f / 10^6) carrier cycles, then cycles * 10^6 / f microseconds (SDK 21+).
     * A code with a comma is already "frequency,cycles,...". Null and blank send nothing.
     */
    @Test
    public void prontoAndDecimalCodesBecomeMicrosecondPatterns() {
        Infrared.INSTANCE.init(app);
        sent.clear();
        Infrared.INSTANCE.sendIRCommand("0000 006D 0002 0000 0156 00AB 0016 0C00");
        Infrared.INSTANCE.sendIRCommand("38000,100,3000");
        Infrared.INSTANCE.sendIRCommand(null);
        Infrared.INSTANCE.sendIRCommand(" ");

        // The null and blank codes add nothing, so exactly two transmissions are recorded.
        assertEquals(2, sent.size());
        // f = 1000000 / (109 * 0.241246) = 38028; 0x156 = 342 -> ceil(8985.3) * 38028 / 10^6 = 341 cycles
        // -> 341 * 10^6 / 38028 = 8967 us; 0xC00 = 3072 -> 3069 cycles -> 80703 us.
        assertEquals(38028, sent.get(0).frequency());
        // The middle counts follow the same steps. 0x00AB = 171 gives ceil(4492.6) = 4493, so 170
        // cycles and 4470 us. 0x0016 = 22 gives 578, so 21 cycles and 552 us.
        assertArrayEquals(new int[] {8967, 4470, 552, 80703}, sent.get(0).pattern());
        assertEquals(38000, sent.get(1).frequency());
        // The decimal form skips the count step and truncates each value. 100 cycles * 10^6 /
        // 38000 = 2631.6 gives 2631, and 3000 cycles give 78947.
        assertArrayEquals(new int[] {2631, 78947}, sent.get(1).pattern());
    }

    /** On an HTC phone IR goes through CIRControl: sends (cycles, no period equation) and learning. */
    @Test
    public void htcPhoneSendsAndLearnsThroughCirControl() {
        // The HTC manufacturer and the consumerir feature together must make Infrared report an
        // emitter after init.
        ShadowBuild.setManufacturer("HTC");
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.consumerir", true);
        Infrared.INSTANCE.init(app);
        assertTrue(Infrared.INSTANCE.getHasIrEmitter());
        sent.clear();
        Infrared.INSTANCE.sendIRCommand("0000 006D 0001 0000 0016 0041");
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing reaches the shadow list; the send appears only in the log, as carrier cycles.
        // 0x16 gives 21 cycles, as traced above, and 0x41 = 65 gives ceil(1707.7) = 1708, so 64
        // cycles.
        assertTrue(sent.isEmpty());
        assertEquals("IR sent at 38028 Hz: [21, 64]", lastSend());

        ConsumerIrManagerCompat htc = ConsumerIrManagerCompat.createInstance(app);
        assertTrue(htc instanceof ConsumerIrManagerHtc);
        // Sending at frequency 0 must end in a toast that starts "Unable to send IR command.".
        htc.transmit(0, new int[] {21, 64});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to send IR command.\n"));

        // After learning, the IR_Temp preferences hold a 38000 Hz frequency and the frame as a
        // list string.
        assertTrue(htc.learnIRCmd(10) != null);
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences learnt = app.getSharedPreferences("IR_Temp", Context.MODE_PRIVATE);
        assertEquals(38000, learnt.getInt("IR_FREQUENCY", 0));
        String frame = "[9000, 4500, 560, 560, 560, 1690, 560, 40000]";
        assertEquals(frame, learnt.getString("IR_FRAME", null));
        // A learnt key does not replace the key a send is given.
        htc.transmit(38028, new int[] {21, 64});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("IR sent at 38028 Hz: [21, 64]", lastSend());
    }

    private static String lastSend() {
        // The log is copied and its last message taken; the result is null when nothing was logged
        // under CIRControl.
        List<ShadowLog.LogItem> logs = new ArrayList<>(ShadowLog.getLogsForTag("CIRControl"));
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }
}
