/*
 * Robolectric tests for shared helpers: screen-size checks and dp conversion, stream and asset
 * reading, preference storage, launching a package or its store page, reading a menu entry from
 * JSON, the no-communication dialog, and the rule that decides whether the remote counts as
 * infrared. Every test works on the one Application the runner provides, so the qualifiers,
 * preferences and installed packages it sets stay visible to later steps in the same test. The
 * last test changes the process-wide emitter flag and sets it back to true before it ends.
 */
package com.valbemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.veltavo.app.Infrared;
import com.valbemex.dao.ItemMenu;
import com.valbemex.dialog.DialogNoCommunication;
import com.valbemex.fragment.ReglageFragment;
import com.valbemex.manager.TeleCommandeManager;
import com.valbemex.utils.Utils;
import com.valbemex.view.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /**
     * The runner's Application, which the helpers below read resources, preferences and the
     * package manager from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void utilsScreenAssetAndStoreRules() throws Exception {
        // Only the size bits count: large is not xlarge and xlarge is not large.
        RuntimeEnvironment.setQualifiers("large-xxhdpi");
        assertTrue(Utils.isLarge(app));
        assertFalse(Utils.isXLarge(app));
        // xxhdpi is 3.0 px per dp, so 10.5 dp gives 31.5, and the int result drops the fraction.
        assertEquals(31, Utils.convertDpToPixel(10.5f, app)); // 31.5 px truncated
        RuntimeEnvironment.setQualifiers("xlarge");
        assertFalse(Utils.isLarge(app));
        assertTrue(Utils.isXLarge(app));

        // Each line comes back ended by \n, the last one included, and \r\n is read as a single
        // line break.
        assertEquals("a\nb\n", Utils.inputStreamAsString(new ByteArrayInputStream("a\r\nb".getBytes())));
        // The expected text is read from the source tree relative to the working directory, which
        // must be the module root, with CRLF turned to \n to match the helper's line handling.
        String page = new String(Files.readAllBytes(Paths.get("src/main/assets/com1/index.html")));
        assertEquals(page.replace("\r\n", "\n"), Utils.stringFromAsset("com1/index.html", app));
        // A missing asset yields an empty string rather than an exception.
        assertEquals("", Utils.stringFromAsset("missing.html", app));

        // A null value is stored as the text "null", so reading it back does not return the
        // default.
        Utils.addPrefs(app, "utils", "key", null);
        assertEquals("null", Utils.getPrefsString(app, "utils", "key", "default"));

        // An installed package is launched; any other goes to its store page.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test's own package has a launcher entry, so the call returns true and starts
        // HomeTelec.
        assertTrue(Utils.launchAppOrStore(app.getPackageName(), activity));
        assertEquals("com.valbemex.view.HomeTelec", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        PackageInfo noLauncher = new PackageInfo(); // installed, but with nothing to launch
        noLauncher.packageName = "com.other.service";
        noLauncher.applicationInfo = new ApplicationInfo();
        noLauncher.applicationInfo.packageName = noLauncher.packageName;
        shadowOf(app.getPackageManager()).installPackage(noLauncher);
        // Installed but not launchable still returns true and starts nothing, so only packages
        // that are not installed lead to the store.
        assertTrue(Utils.launchAppOrStore(noLauncher.packageName, activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An unknown package returns false and starts a view intent on the store details page for
        // that id, addressed to the store app's package.
        assertFalse(Utils.launchAppOrStore("com.other.remote", activity));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.other.remote"), store.getData());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void itemMenuFromJson() throws Exception {
        // org.json's lenient parser accepts the unquoted keys and single quotes. With no
        // titre_non_connecte, titre serves as the not-connected title, and item_full_image '1'
        // turns full image on.
        ItemMenu item = new ItemMenu(new JSONObject("{titre:'Guide', url:'mdSamsung://App', store:'com.other.remote',"
                + " ictelon:'http://host/img/guide_on.png', ictabon:'http://host/tab.png', item_full_image:'1',"
                + " date_debut:'1600000000', date_fin:'never', version:3}"));
        assertEquals("Guide", item.getTitreNonConnecte());
        // The image name is the last path segment of ictelon without its extension:
        // .../guide_on.png gives guide_on, and ictabon is not used while ictelon is set.
        assertEquals("guide_on", item.getImgName());
        assertTrue(item.isFullImage());
        assertFalse(item.isConnexionOnly());
        // date_debut is read as seconds: 1600000000 s becomes 1600000000000 ms; a date_fin that is
        // not a number leaves the end date null.
        assertEquals(1600000000000L, item.getDate_debut().getTime());
        assertNull(item.getDate_fin());
        assertEquals(3, item.getVersion());

        // With no ictelon the name comes from ictabon, which may have no extension: icons/tab_icon
        // gives tab_icon.
        ItemMenu tab = new ItemMenu(new JSONObject("{titre:'A', titre_non_connecte:'B', ictabon:'icons/tab_icon',"
                + " connection_only:'1'}"));
        assertEquals("B", tab.getTitreNonConnecte());
        assertEquals("tab_icon", tab.getImgName());
        assertTrue(tab.isConnexionOnly());
        // With neither icon key the name is empty, not null.
        assertEquals("", new ItemMenu(new JSONObject("{titre:'C'}")).getImgName());
    }

    @Test
    public void noCommunicationDialogShowsAfterStateSavedAndCloses() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        // Saving state before show checks that the dialog can still be shown after
        // onSaveInstanceState, where a plain fragment commit throws IllegalStateException.
        controller.saveInstanceState(new Bundle());
        DialogNoCommunication.newInstance().show(fragments, "nocom");
        // Idling runs the pending fragment transaction that creates and shows the dialog.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialogNoCom), shadowOf(dialog).getMessage());
        // The negative button dismisses it; once the looper runs, the fragment is removed and the
        // tag no longer resolves.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(fragments.findFragmentByTag("nocom"));
    }

    @Test
    public void configureForIrFollowsStoredConnectionAndEmitter() {
        TeleCommandeManager manager = TeleCommandeManager.getInstance(app);
        assertEquals("1", manager.getPrefs(ReglageFragment.PREF_NAME, "connection"));
        // Stored IR wins even without an emitter, and stored WIFI loses even with one; the default
        // "1" and an empty value defer to the emitter flag.
        assertTrue(manager.isConfigureForIR());
        Infrared.INSTANCE.setHasIrEmitter(false);
        assertFalse(manager.isConfigureForIR());
        manager.addPrefs(ReglageFragment.PREF_NAME, "connection", ReglageFragment.IR);
        assertTrue(manager.isConfigureForIR());
        // The emitter flag is on a process-wide object, so it goes back to true here before the
        // Wi-Fi check and stays that way for later tests.
        Infrared.INSTANCE.setHasIrEmitter(true);
        manager.addPrefs(ReglageFragment.PREF_NAME, "connection", ReglageFragment.WIFI);
        assertFalse(manager.isConfigureForIR());
        // Without a context the stored value reads as "" and the emitter decides.
        assertEquals("", TeleCommandeManager.getInstance(null).getPrefs(ReglageFragment.PREF_NAME, "connection"));
        assertTrue(TeleCommandeManager.getInstance(null).isConfigureForIR());
        // Called again with the application so that the latest getInstance call in the process is
        // not the null-context one.
        TeleCommandeManager.getInstance(app);
    }
}
