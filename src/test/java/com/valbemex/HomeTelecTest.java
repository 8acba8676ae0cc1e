/*
 * Robolectric tests that start the real home activity and drive it as a user would: the drawer
 * list with the MENU and BACK keys, the arrow and digit pads, the share and privacy entries, and
 * start-up effects such as remote-config defaults, the empty ad banner, the first-run prompt and
 * the rating dialog. The helpers share one controller and activity that start() sets, and every
 * helper except hasPrompt reads from that activity, so most tests call start() first. Robolectric
 * runs posted work only when the main looper is idled, so each action is followed by an idle
 * before anything is checked.
 */
package com.valbemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.veltavo.app.CustomApp;
import com.valbemex.fragment.CGUFragment;
import com.valbemex.fragment.PartageActivity;
import com.valbemex.fragment.ReglageFragment;
import com.valbemex.fragment.SuggestionFragment;
import com.valbemex.fragment.TeleComFragment;
import com.valbemex.view.HomeTelec;
import com.valbemex.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/** The app as the host starts it: the manifest's Application, then HomeTelec. */
@RunWith(RobolectricTestRunner.class)
public class HomeTelecTest {

    /**
     * Set by start(); the share test uses it to pause and resume the same activity.
     */
    private ActivityController<HomeTelec> controller;
    private HomeTelec activity;

    private void start() {
        // setup runs create, start, post-create, resume and visible; the idle that follows runs
        // whatever those steps posted.
        controller = Robolectric.buildActivity(HomeTelec.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    /** Robolectric draws nothing, so the drawer's slide is computed by hand once its time is up. */
    private void settleDrawer() {
        // The one-second idle lets the drawer's timed steps fire; computeScroll then moves the
        // drawer to its end position, and the last idle runs what that posts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).computeScroll();
        ShadowLooper.idleMainLooper();
    }

    private boolean drawerOpen() {
        // Only the start-side drawer is checked.
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    private void press(int keyCode) {
        // Both halves of a press are sent, so the activity sees a whole key press whichever half
        // it acts on.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private Fragment open(int entry) {
        // The click goes through the list's item listener as a tap would; the fragment returned is
        // whatever fills content_frame after the looper runs, which can still be the old one if
        // the swap is deferred.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer_list)).performItemClick(entry);
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static boolean hasPrompt(HomeTelec home) {
        // The prompt is looked for among the decor view's direct children only.
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof MaterialTapTargetPrompt.PromptView) return true;
        return false;
    }

    @Test
    public void startShowsRemoteWithDrawerAndDefaults() {
        // Values the remote-config defaults (res/xml) must replace at start.
        CustomApp.Companion.setInter_open(false);
        CustomApp.Companion.setInter_home(true);
        CustomApp.Companion.setNative(true);
        CustomApp.Companion.setInter_delay(1.0);
        start();

        ListView menu = activity.findViewById(R.id.left_drawer_list);
        // The first four titles are compared as literals and only the last comes from resources.
        String[] titles = {"Remote", "Settings", "Suggestion", "Share", activity.getString(R.string.cgu)};
        assertEquals(titles.length, menu.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], menu.getAdapter().getItem(i));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TeleComFragment);
        assertEquals("Remote", activity.getSupportActionBar().getTitle());
        assertEquals("Not connected", activity.getSupportActionBar().getSubtitle());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        assertTrue(CustomApp.Companion.getInter_open());
        assertFalse(CustomApp.Companion.getInter_home() || CustomApp.Companion.getInter_back()
                || CustomApp.Companion.getInter_select() || CustomApp.Companion.getNative());
        // RemoteTest's interstitial test relies on this delay of 8 as well.
        assertEquals(8.0, CustomApp.Companion.getInter_delay(), 0.0);
        // No ad fills: the banner slot is emptied and hidden. The first run shows the search prompt.
        View banner = activity.findViewById(R.id.pubLayout);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, ((ViewGroup) banner).getChildCount());
        assertTrue(hasPrompt(activity));
        // Later launches: no prompt; the rating dialog comes on the third session.
        assertNull(ShadowDialog.getLatestDialog());
        // These builds share the application and its stored data with start(), so this one is the
        // second session and the next is the third.
        Robolectric.buildActivity(HomeTelec.class).setup();
        HomeTelec third = Robolectric.buildActivity(HomeTelec.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(hasPrompt(third));
        // getLatestDialog is the most recent dialog from any activity, so this shows the third
        // build created a RatingDialog and left it showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void drawerEntriesSwapContentMenuKeyTogglesBackFinishes() {
        start();
        // MENU toggles the drawer, and isDrawerOpen reports the new state only after settleDrawer.
        press(KeyEvent.KEYCODE_MENU);
        settleDrawer();
        assertTrue(drawerOpen());
        // With the drawer open the swap waits until it has closed.
        assertTrue(open(1) instanceof TeleComFragment);
        // open returned the old fragment because the swap was waiting; settling closes the drawer
        // and lets the pending swap run.
        settleDrawer();
        assertFalse(drawerOpen());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ReglageFragment);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());

        // Indexed like the drawer list, so screens[i] is the class that entry i shows.
        Class<?>[] screens = {TeleComFragment.class, ReglageFragment.class, SuggestionFragment.class,
                PartageActivity.class, CGUFragment.class};
        // Entry 1 was covered above; this order ends on entry 0, the remote. Each entry's list
        // title becomes the action bar title.
        for (int i : new int[] {2, 3, 4, 0}) {
            assertEquals(screens[i], open(i).getClass());
            assertEquals(((ListView) activity.findViewById(R.id.left_drawer_list)).getAdapter().getItem(i),
                    activity.getSupportActionBar().getTitle());
        }

        // Two MENU presses, each followed by a settle, leave the drawer closed again.
        press(KeyEvent.KEYCODE_MENU);
        settleDrawer();
        press(KeyEvent.KEYCODE_MENU);
        settleDrawer();
        assertFalse(drawerOpen());
        // With the drawer closed, BACK finishes the activity even after several entry swaps.
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void key123SwapsArrowCrossAndDigitPad() {
        start();
        View cross = activity.findViewById(R.id.contentCroix);
        View digits = activity.findViewById(R.id.contentChiffre);
        // At start the arrow cross shows and the digit pad is hidden.
        assertEquals(View.GONE, digits.getVisibility());
        activity.findViewById(R.id.samsung_123).performClick();
        // The one-second idle lets any timed step of the swap finish before the visibilities are
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, cross.getVisibility());
        assertEquals(View.VISIBLE, digits.getVisibility());
        // A second press restores the starting state, so the key is a toggle.
        activity.findViewById(R.id.samsung_123).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, cross.getVisibility());
        assertEquals(View.GONE, digits.getVisibility());
    }

    @Test
    public void shareEntryOffersStoreLinkOnce() {
        start();
        // Clears what start() launched, so the next started activity is the share chooser.
        shadowOf(activity).clearNextStartedActivities();
        open(3);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.market_link), send.getStringExtra(Intent.EXTRA_TEXT));
        // Coming back from the chooser does not offer it again.
        controller.pause().resume();
        // Pausing and resuming leaves the share entry on screen yet starts nothing new, so the
        // share fires once per selection rather than on every resume.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void privacyPageLoadsAndOffSiteLinksOpenAnotherApp() {
        start();
        // Entry 4 shows a fragment whose view holds the web view that the page is loaded into.
        WebView web = open(4).getView().findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://www.privacy-host.example/privacy-com.valbemex.view.html", page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        shadowOf(activity).clearNextStartedActivities();
        // A link to the same page with only an anchor added stays in the web view: false, and
        // nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(web, page + "#terms"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A link to another host returns true and hands the URL to another app through
        // ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/help"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://elsewhere.example/help"), view.getData());
    }

    @Test
    public void tagNameRules() {
        // Only built, not set up, since getTagName needs no lifecycle.
        HomeTelec home = Robolectric.buildActivity(HomeTelec.class).get();
        assertEquals(HomeTelec.TAG_SHARE, home.getTagName("Share"));
        // The last key containing the name wins; a name in no key gives home.
        assertEquals(HomeTelec.TAG_CGU, home.getTagName(""));
        // An empty name is contained in every key, so the last key checked, TAG_CGU, is picked; a
        // name found in no key falls back to TAG_HOME.
        assertEquals(HomeTelec.TAG_HOME, home.getTagName("App"));
    }
}
