package com.veltavo.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.veltavo.app.Command;
import com.veltavo.app.Device;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import kupnp.controlpoint.Service;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Device.initRemote picks each brand's Wi-Fi command, and a key reaches a TV stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WifiRemoteTest {

    private static final String IP = "127.0.0.1";

    private final Context context = RuntimeEnvironment.getApplication();

    private final List<String> failures = new ArrayList<>();

    @After
    public void clearDevice() {
        Device.INSTANCE.clear(context);
    }

    @Test
    public void initRemotePicksTheBrandsCommand() throws Exception {
        // Philips answers 200 on /1/system (plain JSON remote), Sony 404 on /sony/accessControl (IRCC remote).
        try (MockWebServer philips = tv(1925, new CopyOnWriteArrayList<>()); MockWebServer sony = tv(80, new CopyOnWriteArrayList<>())) {
            Object[][] rows = {
                    {"Samsung Electronics", "UE40D5000", null, null, CommandSamsungOld.class},
                    {"Samsung Electronics", "UE40H6400", null, null, CommandSamsungHJ.class},
                    {"Samsung Electronics", "UE48J5500", null, null, CommandSamsungHJ.class},
                    {"Samsung Electronics", "UE55KU6000", null, null, CommandSamsung.class},
                    {"Panasonic", null, null, null, CommandPanasonic.class},
                    {"Access Co., Ltd.", null, null, null, CommandTelefunken.class},
                    {"Philips", null, null, null, CommandPhilips.class},
                    {"Sony Corporation", null, null, null, CommandSony.class},
                    {"LG Electronics", null, null, null, CommandLG.class},
                    {"LG Electronics", null, "LG WebOS TV", null, CommandLGWebOs.class},
                    {"Freebox SAS", null, null, null, CommandFree.class},
                    {"Ultralogic", null, null, null, CommandGrundig.class},
                    {"Roku", null, null, null, CommandRoku.class},
                    {"TCL", null, null, null, CommandTCL.class},
                    {"Continental Edison", null, null, null, CommandContinental.class},
                    {"Sagemcom", null, null, "urn:schemas-orange-com:service:RemoteControl:1", CommandLivebox.class},
            };
            for (Object[] row : rows) {
                kupnp.controlpoint.Device tv = new kupnp.controlpoint.Device("TV", (String) row[0]);
                tv.setHost(IP);
                tv.setModelName((String) row[1]);
                tv.setModelDescription((String) row[2]);
                if (row[3] != null) tv.setServiceList(Collections.singletonList(new Service((String) row[3], "remote")));
                Device.INSTANCE.setDevice(tv);
                Device.INSTANCE.setCommand(null);
                Device.INSTANCE.initRemote(context, false);
                // Philips and Sony pick their command once their HTTP probe has answered.
                for (long end = System.currentTimeMillis() + 5000; Device.INSTANCE.getCommand() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
                Command picked = Device.INSTANCE.getCommand();
                assertEquals(row[0] + " " + row[1], row[4], picked == null ? null : picked.getClass());
            }
        }
    }

    @Test
    public void eachBrandsKeyReachesItsTv() throws Exception {
        Consumer<Command> volUp = Command::sendVolUp;
        http("Panasonic", 55000, () -> new CommandPanasonic(IP), volUp, "POST /nrc/control_0", "<X_KeyEvent>NRC_VOLUP-ONOFF</X_KeyEvent>");
        // Mute, not volume up: the port probe itself sends volume up.
        http("Telefunken", 56795, () -> new CommandTelefunken(IP), Command::sendMute, "POST /apps/vr/remote", "<key code=\"1013\"/>");
        http("Philips", 1925, () -> new CommandPhilips(IP), volUp, "POST /6/input/key", "{\"key\":\"VolumeUp\"}");
        http("Sony", 80, () -> new CommandSony(IP), volUp, "POST /IRCC?SOAPAction=urn:schemas-sony-com:service:IRCC:1", "<IRCCCode>AAAAAQAAAAEAAAASAw==</IRCCCode>");
        http("LG", 8080, () -> new CommandLG(context, IP), volUp, "POST /roap/api/command", "<name>HandleKeyInput</name><value>24</value>");
        http("Free", 80, () -> new CommandFree(context), volUp, "GET /pub/remote_control?code=123&key=vol_inc", "");
        http("Grundig", 8085, () -> new CommandGrundig(IP), volUp, "GET /sendrcpackage?keyid=-2475&keysymbol=-4020", "");
        http("Roku", 8060, () -> new CommandRoku(IP), Command::sendHome, "POST /keypress/home", "");
        http("Continental", 8085, () -> new CommandContinental(IP), volUp, "GET /sendrcpackage?keyid=-2475&keysymbol=-4020", "");
        http("Livebox", 8080, () -> new CommandLivebox(IP), volUp, "GET /remoteControl/cmd?operation=01&key=115&mode=0", "");
        http("Samsung Tizen", 8001, () -> new CommandSamsung(IP), volUp, "GET /api/v2/channels/samsung.remote.control?name=VFYgUmVtb3Rl",
                "{\"method\":\"ms.remote.control\",\"params\":{\"Cmd\":\"Click\",\"DataOfCmd\":\"KEY_VOLUP\"");
        tcp("TCL", 4123, () -> new CommandTCL(IP), volUp, "<action name=\"setKey\" eventAction=\"TR_DOWN\" keyCode=\"TR_KEY_VOL_UP\" />");
        // Legacy remote protocol: 0x00, app string, then the payload 0x00 0x00 0x00 + Base64 key name, each string led by its
        // little-endian length.
        tcp("Samsung C/D", 55000, () -> new CommandSamsungOld(context, IP), volUp,
                "\0\u0013\0iphone.iapp.samsung\u0011\0\0\0\0\u000c\0" + "S0VZX1ZPTFVQ");
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /** HTTP (or WebSocket) TV stand-in: one line "METHOD path body" per request or WebSocket message. */
    private static MockWebServer tv(int port, List<CharSequence> seen) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String head = request.getMethod() + " " + request.getPath() + " ";
                if (port == 8001) return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        seen.add(head + text);
                    }
                });
                seen.add(head + request.getBody().readUtf8());
                return new MockResponse().setResponseCode(request.getPath().startsWith("/sony/") ? 404 : 200);
            }
        });
        server.start(InetAddress.getByName(IP), port);
        return server;
    }

    private void http(String brand, int port, Supplier<Command> make, Consumer<Command> key, String head, String body) throws Exception {
        List<CharSequence> seen = new CopyOnWriteArrayList<>();
        try (MockWebServer ignored = tv(port, seen)) {
            press(brand, make.get(), key, seen, head + " ", body);
        }
    }

    /** Raw TCP TV stand-in: everything each connection writes, as one line. */
    private void tcp(String brand, int port, Supplier<Command> make, Consumer<Command> key, String bytes) throws Exception {
        List<CharSequence> seen = new CopyOnWriteArrayList<>();
        try (ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName(IP))) {
            new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = server.accept();
                        StringBuffer line = new StringBuffer();
                        seen.add(line);
                        new Thread(() -> {
                            try (InputStream in = socket.getInputStream()) {
                                for (int b; (b = in.read()) != -1; ) line.append((char) b);
                            } catch (Exception closed) {
                                // the test is over
                            }
                        }).start();
                    } catch (Exception closed) {
                        return;
                    }
                }
            }).start();
            press(brand, make.get(), key, seen, "", bytes);
        }
    }

    /** Presses the key (again while the command is still connecting) until a line starts with head and holds body. */
    private void press(String brand, Command command, Consumer<Command> key, List<CharSequence> seen, String head, String body) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            key.accept(command);
            Thread.sleep(100);
            for (CharSequence line : seen) if (line.toString().startsWith(head) && line.toString().contains(body)) return;
        }
        failures.add(brand + ": expected \"" + head + "\" with \"" + body + "\", TV got " + seen);
    }
}
