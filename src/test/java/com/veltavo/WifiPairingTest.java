/*
 * Runs each TV command's pairing flow against a MockWebServer on 127.0.0.1. The dispatcher set by
 * serve decides per request whether the code is accepted. setUp builds a plain host activity and
 * counts REMOTE_INITIALIZED local broadcasts, which tests await as the sign that initialisation
 * finished. await pumps the main looper while background requests run, and typeCode fills and
 * confirms the PIN dialog. The LG, Sony and Philips tests also read the saved code back through
 * Utils.readCode. The Samsung HJ and webOS tests check the page calls against the bundled assets.
 */
package com.veltavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veltavo.app.Command;
import com.veltavo.app.Device;
import com.veltavo.app.Utils;
import com.veltavo.wifi.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.*;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.*;
import java.util.regex.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.*;

/** PIN pairing and WebView remotes, against TV stand-ins on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WifiPairingTest {
    private final MockWebServer tv = new MockWebServer();
    /**
     * Incremented once per REMOTE_INITIALIZED broadcast. Tests wait for 1, then 2, to tell
     * successive initialisations apart.
     */
    private final AtomicInteger initialized = new AtomicInteger();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initialized.incrementAndGet();
            }
        }, new IntentFilter("com.remote.universal.REMOTE_INITIALIZED"));
    }

    @After
    public void tearDown() throws IOException {
        tv.shutdown();
    }

    /**
     * Sets the dispatcher, then starts on the fixed port the command under test uses: 8080, 80 or
     * 1926. Each test calls this once.
     */
    private void serve(int port, Function<RecordedRequest, MockResponse> answer) throws Exception {
        tv.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer.apply(request);
            }
        });
        tv.start(InetAddress.getByName("127.0.0.1"), port);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Fails after 10 s. Each pass idles the main looper so that callbacks posted by request
        // threads run.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the PIN dialog, types the code and presses OK. */
    private static AlertDialog typeCode(String code) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        // After the positive button is clicked, the looper is idled so the click handler's posted
        // work runs before the caller checks.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void lgAsksForThePinAndSavesTheCodeTheTvAccepts() throws Exception {
        // Only a request body containing <value>4567</value> gets 200; everything else gets 401.
        serve(8080, r -> new MockResponse().setResponseCode(r.getBody().readUtf8().contains("<value>4567</value>") ? 200 : 401));
        CommandLG lg = new CommandLG(activity, "127.0.0.1");
        Device.INSTANCE.setCommand(lg);
        lg.initLG(); // the default code "123" is refused: the PIN dialog
        typeCode("4567");
        assertEquals("4567", lg.getCode());

        // This run has the accepted code, so it succeeds and sends the first REMOTE_INITIALIZED.
        lg.initLG(); // as the INIT_LG broadcast the dialog sends asks
        await(() -> initialized.get() == 1);
        assertEquals("4567", Utils.INSTANCE.readCode("LG", CommandLG.class).getCode());
        CommandLG next = new CommandLG(activity, "127.0.0.1"); // the saved code is used on the next start
        Device.INSTANCE.setCommand(next);
        next.initLG();
        await(() -> initialized.get() == 2);
        assertEquals("4567", next.getCode());
    }

    @Test
    public void sonyAndroidAsksForThePinAndKeysCarryTheCookieOfTheAcceptedCode() throws Exception {
        // Only an access-control request carrying the expected Basic Authorization header is
        // answered, with an auth cookie. Anything else gets 401.
        serve(80, r -> r.getPath().equals("/sony/accessControl") && "Basic OjEyMzQ=".equals(r.getHeader("Authorization"))
                ? new MockResponse().addHeader("Set-Cookie", "auth=abc; Path=/") : new MockResponse().setResponseCode(401));
        CommandSonyAndroid sony = new CommandSonyAndroid("127.0.0.1");
        Device.INSTANCE.setCommand(sony);
        sony.initSonyAndroid(true, activity);
        typeCode("1234");
        assertEquals("1234", sony.getCode());

        sony.initSonyAndroid(false, activity); // as the INIT_SONY_ANDROID broadcast the dialog sends asks
        await(() -> initialized.get() == 1);
        assertEquals("1234", Utils.INSTANCE.readCode("SonyNew", CommandSonyAndroid.class).getCode());
        sony.sendOk();
        // Two requests come before the key press, so the third is the OK key. It must carry the
        // cookie from the accepted reply.
        await(() -> tv.getRequestCount() == 3);
        for (int i = 0; i < 2; i++) tv.takeRequest();
        assertEquals("auth=abc", tv.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void philipsAndroidPairsOverHttpsWithTheTypedPinAndSavesTheKey() throws Exception {
        File keys = new File(System.getProperty("java.io.tmpdir"), "tv" + System.nanoTime() + ".p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret").start();
        // A non-zero exit means no key was created, so the test fails here.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) { store.load(in, "secret".toCharArray()); }
        keys.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // The server now speaks HTTPS with that key.
        tv.useHttps(ssl.getSocketFactory(), false);
        Mac mac = Mac.getInstance("HmacSHA1"); // the TV checks the signature of timestamp + PIN
        mac.init(new SecretKeySpec(android.util.Base64.decode(CommandPhilipsAndroidKt.SECRET_KEY, 0), "HmacSHA1"));
        // The expected signature is the Base64 HMAC-SHA1 of "774321": timestamp "77" from the
        // pair/request answer followed by PIN "4321".
        String signature = "\"auth_signature\": \"" + Base64.getEncoder().encodeToString(mac.doFinal("774321".getBytes())) + "\"";
        serve(1926, r -> {
            String body = r.getBody().readUtf8(), id = CommandPhilipsAndroid.Companion.getId();
            // The pairing request returns auth key K1 and timestamp 77; the grant succeeds only if
            // its body has the PIN and that signature.
            if (r.getPath().equals("/6/pair/request")) return new MockResponse().setBody("{\"error_id\":\"SUCCESS\",\"auth_key\":\"K1\",\"timestamp\":\"77\"}");
            if (r.getPath().equals("/6/pair/grant")) return new MockResponse().setBody(body.contains("\"pin\": \"4321\"") && body.contains(signature) ? "{\"error_id\":\"SUCCESS\"}" : "{}");
            String auth = r.getHeader("Authorization"); // keys need the paired id and key (HTTP digest)
            // Key requests need a digest Authorization whose username is the paired id. Otherwise
            // the answer is a 401 with a Digest challenge.
            return auth != null && !id.isEmpty() && auth.contains("username=\"" + id + "\"") ? new MockResponse()
                    : new MockResponse().setResponseCode(401).addHeader("WWW-Authenticate", "Digest realm=\"XTV\", nonce=\"n1\", qop=\"auth\"");
        });
        CommandPhilipsAndroid.Companion.setTimeAuth(0); // no pairing left from an earlier test
        CommandPhilipsAndroid.Companion.setId("");
        CommandPhilipsAndroid philips = new CommandPhilipsAndroid("127.0.0.1");
        Device.INSTANCE.setCommand(philips);
        philips.initPhilipsAndroid(activity); // not paired: the PIN dialog, which asks the TV for a code
        // The dialog's request for a code is done once auth key K1 is stored.
        await(() -> "K1".equals(CommandPhilipsAndroid.Companion.getAuth_key()));
        AlertDialog dialog = typeCode("4321");
        await(() -> !dialog.isShowing()); // the TV granted the PIN
        assertEquals("4321", CommandPhilipsAndroid.Companion.getCode());

        philips.initPhilipsAndroid(activity); // as the INIT_PHILIPS_ANDROID broadcast the dialog sends asks
        await(() -> initialized.get() == 1);
        CommandPhilipsAndroid saved = Utils.INSTANCE.readCode("PhilipsAndroid", CommandPhilipsAndroid.class);
        // The saved command carries the auth key from pairing and the current id.
        assertEquals("K1", saved.getCompanionAuthKey());
        assertEquals(CommandPhilipsAndroid.Companion.getId(), saved.getCompanionId());
    }

    /**
     * Both are set by openPage and used by the page tests and assertPageFits.
     */
    private ShadowWebView page;
    private Object bridge;

    /** Opens command's page as init does, and returns the page calls the code makes on load and on a key; then the
     *  page's pairing request goes through the bridge to the TV stand-in, whose answer carries a nested JSON text. */
    private List<String> openPage(Command command, Consumer<WebView> init, String asset) throws Exception {
        // The auth_data value in this answer is itself a JSON text, escaped inside the outer JSON.
        serve(8080, r -> new MockResponse().setBody("{\"auth_data\":\"{\\\"auth_type\\\":\\\"SPC\\\"}\"}"));
        WebView web = new WebView(activity);
        activity.setContentView(web);
        page = shadowOf(web);
        Device.INSTANCE.setCommand(command);
        init.accept(web);
        // init must load the given asset, enable JavaScript and register the bridge as "Android",
        // whose getCurrentDeviceInfo reports ip 127.0.0.1.
        assertEquals("file:///android_asset/" + asset, page.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        bridge = page.getJavascriptInterface("Android");
        assertEquals("127.0.0.1", new JSONObject((String) bridge.getClass().getMethod("getCurrentDeviceInfo").invoke(bridge)).getString("ip"));
        // onPageFinished is called by hand, so the command makes its on-load call. That URL is the
        // first recorded call and the OK key's URL the second.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        List<String> calls = new ArrayList<>(List.of(page.getLastLoadedUrl()));
        command.sendOk();
        calls.add(page.getLastLoadedUrl());
        // The bridge's sendHttpRequest must reach the server with the pairing path within 10 s.
        bridge.getClass().getMethod("sendHttpRequest", String.class, String.class).invoke(bridge, "{}", "http://127.0.0.1:8080/ws/pairing?step=1&app_id=remote&device_id=d1");
        assertEquals("/ws/pairing?step=1&app_id=remote&device_id=d1", tv.takeRequest(10, TimeUnit.SECONDS).getPath());
        return calls;
    }

    /** Every page function in calls is defined in the bundled page, and every Android.* the page calls is on the bridge. */
    private void assertPageFits(String asset, List<String> calls) throws Exception {
        String text = read(asset);
        // Appends the scripts the page includes as "../name", so functions defined in them count
        // too.
        Matcher script = Pattern.compile("<script src=\"\\.\\./([\\w.]+)\"").matcher(text);
        while (script.find()) text += read(script.group(1));
        for (String call : calls) {
            // Takes the function name from "javascript:f(" or "f(". For example,
            // "javascript:pairTV('1234')" gives pairTV, which must appear as "function pairTV(".
            Matcher name = Pattern.compile("^(?:javascript:)?(\\w+)\\(").matcher(call);
            assertTrue(call, name.find() && text.contains("function " + name.group(1) + "("));
        }
        Matcher used = Pattern.compile("Android\\.(\\w+)\\(").matcher(text);
        while (used.find()) {
            boolean found = false;
            // A page call matches only a public bridge method of that name that carries
            // @JavascriptInterface.
            for (Method m : bridge.getClass().getMethods())
                found |= m.getName().equals(used.group(1)) && m.isAnnotationPresent(JavascriptInterface.class);
            assertTrue(asset + " calls Android." + used.group(1), found);
        }
    }

    private String read(String asset) throws Exception {
        try (InputStream in = activity.getAssets().open(asset)) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    /**
     * The nested auth_data text arrives as an object inside the second string of the array, after
     * "step=1".
     */
    private static final String ANSWER = "getHttpJsonResponse([\"step=1\",\"{\\\"auth_data\\\":{\\\"auth_type\\\":\\\"SPC\\\"}}\"])";

    @Test
    public void samsungHJLoadsItsBundledPage() throws Exception {
        CommandSamsungHJ hj = new CommandSamsungHJ("127.0.0.1");
        List<String> calls = openPage(hj, web -> hj.initSamsungHJ(web, activity), "com2/index.html");
        // Samsung HJ returns the answer through a javascript: URL load.
        await(() -> page.getLastLoadedUrl().startsWith("javascript:getHttpJsonResponse"));
        assertEquals("javascript:" + ANSWER, page.getLastLoadedUrl()); // unwrapped, as a JS string
        calls.add(page.getLastLoadedUrl());
        ((CommandSamsungHJ.WebAppInterface) bridge).openCodeDialogInterface(); // the typed PIN goes to the page
        typeCode("1234");
        assertEquals("javascript:pairTV('1234')", page.getLastLoadedUrl());
        calls.add(page.getLastLoadedUrl());
        ((CommandSamsungHJ.WebAppInterface) bridge).openFailedDialogInterface(); // Try again starts over on the page
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        calls.add(page.getLastLoadedUrl());
        assertPageFits("com2/index.html", calls);
        Activity next = Robolectric.buildActivity(Activity.class).setup().get(); // the screen is recreated
        hj.setContext(next);
        ((CommandSamsungHJ.WebAppInterface) bridge).openCodeDialogInterface();
        assertEquals(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void lgWebOsLoadsItsBundledPage() throws Exception {
        CommandLGWebOs webos = new CommandLGWebOs("127.0.0.1");
        List<String> calls = openPage(webos, webos::initLGWebOS, "com1/index.html");
        // webOS returns the answer through evaluateJavascript, without the javascript: prefix.
        await(() -> page.getLastEvaluatedJavascript() != null);
        assertEquals(ANSWER, page.getLastEvaluatedJavascript());
        calls.add(page.getLastEvaluatedJavascript());
        assertPageFits("com1/index.html", calls);
    }
}
