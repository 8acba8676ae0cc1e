package com.veltavo;

import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbemex.manager.TeleCommandeManager;
import com.valbemex.view.HomeTelec;
import com.veltavo.adapter.DeviceAdapter;
import com.veltavo.app.Device;
import com.veltavo.view.SearchActivity;

import kupnp.controlpoint.DeviceDescription;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.*;

/** The Wi-Fi search. Every probe it makes stays on 127.0.0.x, where the TV stand-ins listen. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private final MockWebServer tvs = new MockWebServer();
    private DatagramSocket ssdp;
    /**
     * Written by the responder thread and read by the test thread, hence volatile.
     */
    private volatile int searches;
    /** Description paths (on {@link #tvs}) named in the SSDP replies, one reply each. */
    private volatile String[] replies = {};

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Clears the selected device, so the selection assertions start from null.
        Device.INSTANCE.setDevice(null);

        tvs.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A path such as "/Panasonic_MediaRenderer" splits to {"Panasonic",
                // "MediaRenderer"}. That gives manufacturer Panasonic, friendly name "Panasonic
                // TV" and device type urn:schemas-upnp-org:device:MediaRenderer:1.
                String[] tv = request.getPath().substring(1).split("_"); // /manufacturer_deviceType
                return new MockResponse().setBody("<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                        + "<device><deviceType>urn:schemas-upnp-org:device:" + tv[1] + ":1</deviceType><friendlyName>" + tv[0] + " TV</friendlyName>"
                        + "<manufacturer>" + tv[0] + "</manufacturer><modelName>M1</modelName></device></root>");
            }
        });
        // Port 0 takes any free port; replies read it back through tvs.getPort().
        tvs.start(InetAddress.getByName("127.0.0.1"), 0);
        ssdp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // Points the search at this socket's port with a 1500 ms reply window. Both are set before
        // any activity in the test is built.
        System.setProperty("kupnp.ssdp.port", String.valueOf(ssdp.getLocalPort()));
        System.setProperty("kupnp.ssdp.window.ms", "1500");
        Thread responder = new Thread(() -> {
            byte[] buffer = new byte[2048];
            try {
                // The loop only ends when receive throws, which happens once tearDown closes the
                // socket.
                while (true) {
                    DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                    ssdp.receive(in);
                    // Only datagrams that begin with M-SEARCH are counted and answered. Replies go
                    // back to the sender's address.
                    if (!new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII).startsWith("M-SEARCH")) continue;
                    searches++;
                    for (String path : replies) {
                        byte[] out = ("HTTP/1.1 200 OK\r\nST: upnp:rootdevice\r\nLOCATION: http://127.0.0.1:" + tvs.getPort() + path + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                        ssdp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                    }
                }
            } catch (IOException closed) { // the test is over
            }
        });
        // As a daemon, the thread cannot keep the JVM alive if it is still blocked in receive.
        responder.setDaemon(true);
        responder.start();
    }

    @After
    public void tearDown() throws IOException {
        ssdp.close();
        tvs.shutdown();
        System.clearProperty("kupnp.ssdp.port");
        System.clearProperty("kupnp.ssdp.window.ms");
    }

    /** Runs the main looper until the search has ended with at least count rows ("name host"), at most 10 s. */
    private static List<String> waitRows(SearchActivity activity, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.device_recycler_view);
        View progress = activity.findViewById(R.id.progress_bar);
        List<String> rows = new ArrayList<>();
        // Each pass runs 20 ms of looper time, then sleeps 50 ms of real time for the network
        // threads. At the 10 s deadline it returns whatever rows exist without failing, leaving
        // the caller's assertions to catch it.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // RecyclerView creates its child rows during layout, so measuring and laying it out on
            // each pass makes new rows appear as children.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 3000);
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                rows.add(((TextView) row.findViewById(R.id.device_name)).getText() + " " + ((TextView) row.findViewById(R.id.device_ip)).getText());
            }
            // With count 0, this waits only for the search to end, shown by the progress bar being
            // GONE.
            if (progress.getVisibility() == View.GONE && rows.size() >= count) break;
        }
        return rows;
    }

    private static View row(SearchActivity activity, int position) {
        // Returns the clickable card of the row at that position among the laid-out children.
        return ((RecyclerView) activity.findViewById(R.id.device_recycler_view)).getChildAt(position).findViewById(R.id.card_view);
    }

    @Test
    public void wifiSearchFromTheRemoteListsManualIpThenSsdpTvAndSelectsOnlyTheAppBrand() throws Exception {
        TeleCommandeManager prefs = TeleCommandeManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.addPrefs("telec_toshiba", "connection", "wifi");
        prefs.addPrefs("telec_toshiba", "wifi", "Manu");
        prefs.addPrefs("telec_toshiba", "ip", "127.0.0.2");
        // Dropped: a brand the library can't drive over Wi-Fi, a gateway; kept: a compatible TV.
        replies = new String[]{"/toshiba_MediaRenderer", "/Sony_InternetGatewayDevice", "/Panasonic_MediaRenderer"};

        HomeTelec home = Robolectric.buildActivity(HomeTelec.class).setup().get();
        // The refresh item only records an intent here, so the test builds SearchActivity from
        // that intent itself.
        shadowOf(home).clickMenuItem(com.valbemex.view.R.id.action_refresh);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();

        List<String> rows = waitRows(search, 2);
        // The manual row comes first. The Toshiba and gateway replies leave no row, and Panasonic
        // is listed at 127.0.0.1.
        assertEquals(List.of("Manually TV Added 127.0.0.2", "Panasonic TV 127.0.0.1"), rows);
        // One whole search sends a single M-SEARCH.
        assertEquals(1, searches);

        row(search, 1).performClick(); // another brand: store prompt, nothing selected
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The prompt's title is the tapped device's brand.
        assertEquals("Panasonic", shadowOf(prompt).getTitle().toString());
        assertFalse(search.isFinishing());
        assertNull(Device.INSTANCE.getDevice());

        row(search, 0).performClick(); // the app's brand: selected, back to the remote
        assertEquals("127.0.0.2", Device.INSTANCE.getDevice().getHost());
        assertTrue(search.isFinishing());
    }

    @Test
    public void reloadRunsTheSearchAgainWithThePhilipsAndFreeboxProbes() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // With no SSDP replies, the first search ends with an empty list.
        assertEquals(List.of(), waitRows(search, 0));

        try (MockWebServer philips = new MockWebServer(); MockWebServer freebox = new MockWebServer()) {
            philips.enqueue(new MockResponse().setBody("{}"));
            philips.start(InetAddress.getByName("127.0.0.1"), 1925);
            freebox.enqueue(new MockResponse().setResponseCode(403));
            freebox.start(InetAddress.getByName("127.0.0.1"), 80);

            shadowOf(search).clickMenuItem(R.id.reload);
            List<String> rows = waitRows(search, 2);
            // Reload sends a second M-SEARCH.
            assertEquals(2, searches);
            assertTrue(rows.toString(), rows.containsAll(List.of("Philips TV 127.0.0.1", "Freebox TV hd1.freebox.fr")));
            assertEquals(2, rows.size());
            // Each probe sends one request; the expected paths are /1/system for Philips and
            // /pub/remote_control for Freebox.
            assertEquals("/1/system", philips.takeRequest().getPath());
            assertEquals("/pub/remote_control", freebox.takeRequest().getPath());
        }
    }

    @Test
    public void aReusedRowShowsTheAddressOfADeviceThatHasOne() {
        kupnp.controlpoint.Device withHost = new kupnp.controlpoint.Device("TV", "toshiba");
        withHost.setHost("127.0.0.2");
        // Two devices of the same maker, one without a host and one with 127.0.0.2.
        DeviceAdapter adapter = new DeviceAdapter(List.of(new DeviceDescription(null, new kupnp.controlpoint.Device("Box", "toshiba")),
                new DeviceDescription(null, withHost)), v -> { });
        // One holder is bound twice, as when RecyclerView reuses a row. The IP view hidden for the
        // hostless device must show again for the device with a host.
        DeviceAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.GONE, row.getDeviceIp().getVisibility());
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.getDeviceIp().getVisibility());
    }
}
