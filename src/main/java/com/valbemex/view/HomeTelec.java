package com.valbemex.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.veltavo.app.CustomApp;
import com.veltavo.app.Device;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.valbemex.adapter.MenuAdapter;
import com.valbemex.dao.ItemMenu;
import com.valbemex.fragment.CGUFragment;
import com.valbemex.fragment.PartageActivity;
import com.valbemex.fragment.ReglageFragment;
import com.valbemex.fragment.SuggestionFragment;
import com.valbemex.fragment.TeleComFragment;
import com.valbemex.manager.TeleCommandeManager;
import com.valbemex.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class HomeTelec extends AppCompatActivity {

    public static final String TAG_HOME = "mdSamsung://Home";
    public static final String TAG_SUGGESTION = "mdSamsung://Suggestion";
    public static final String TAG_APP = "mdSamsung://App";
    public static final String TAG_SHARE = "mdSamsung://Share";
    public static final String TAG_NOTE = "mdSamsung://Note";
    public static final String TAG_REGLAGES = "mdSamsung://Reglages";
    public static final String TAG_CGU = "mdSamsung://Cgu";

    //Populate the map of accessible fragments
    //LinkedHashMap to keep keys order
    public static final Map<String, Class<?>> mapFragment;

    static {
        // Insertion order matters here: getTagName walks the entries in this order and keeps the
        // last key that contains the searched name.
        mapFragment = Collections.synchronizedMap(new LinkedHashMap<String, Class<?>>());
        mapFragment.put(TAG_HOME, TeleComFragment.class);
        mapFragment.put(TAG_REGLAGES, ReglageFragment.class);
        mapFragment.put(TAG_SUGGESTION, SuggestionFragment.class);
        mapFragment.put(TAG_SHARE, PartageActivity.class);
        mapFragment.put(TAG_CGU, CGUFragment.class);
    }

    /**
     * Assigned near the end of onCreate. onDestroy clears it only if it still points at the
     * activity being destroyed, so a newer instance is never cleared by an older one.
     */
    private static HomeTelec instance;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;


    /**
     * Registered on LocalBroadcastManager in onCreate and unregistered in onDestroy. The action is
     * matched with contains rather than equals. The subtitle changes only when Device already
     * holds a device; otherwise the "not connected" subtitle stays.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().contains("com.remote.universal.REMOTE_INITIALIZED")) {
                if (Device.INSTANCE.getDevice() != null) {
                    setSubTitle(Device.INSTANCE.getDevice().getFriendlyName());
                }
            }
        }
    };

    private MenuAdapter adapter;
    /**
     * Written with the raw tag in setSelectedButtonAdapter, but with the getTagName-normalised key
     * in setSelectedButton.
     */
    private String currentTag = "";
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * goContent compares against this field by reference to stop itself from redirecting to the
     * default menu more than once.
     */
    private Intent defaultMenu;

    /**
     * currentIntent is the last intent actually shown. currentIntentToDo is the one waiting for
     * the drawer to close, or null when nothing is pending.
     */
    private Intent currentIntent;
    private Intent currentIntentToDo;
    private ConsentInformation consentInformation;

    /**
     * Flags are applied twice: once at once from the values already active (XML defaults or an
     * earlier activation), and again when the fetch completes. The listener does not check task
     * success, so the second pass also runs after a failed fetch, with unchanged values. The
     * listener is registered against this activity.
     */
    private void fetchshowAds() {
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        setShowAds();
                    }
                });
        setShowAds();
    }

    /**
     * Holds the most recently created activity; null until the first onCreate and once it is
     * destroyed.
     */
    public static HomeTelec getInstance() {
        return instance;
    }


    /**
     * Each item's URL is one of the TAG constants. A tap copies it into the intent data, so it
     * must match a mapFragment key or a goContent branch.
     */
    private List<ItemMenu> getLightMenu() {
        List<ItemMenu> listItem = new ArrayList<>();
        listItem.add(new ItemMenu(getString(R.string.menuTelec), TAG_HOME, R.drawable.ic_menu_home));
        listItem.add(new ItemMenu(getString(R.string.menuParam), TAG_REGLAGES, R.drawable.ic_menu_manage));
        final ItemMenu suggestMenu = new ItemMenu(getString(R.string.menuSuggestion), TAG_SUGGESTION, R.drawable.ic_menu_find);
        listItem.add(suggestMenu);
        listItem.add(new ItemMenu(getString(R.string.menuPartage), TAG_SHARE, R.drawable.ic_menu_share));

        listItem.add(new ItemMenu(getString(R.string.cgu), TAG_CGU, R.drawable.info));

        return listItem;
    }


    /**
     * The subtitle starts as the "not connected" string until the broadcast receiver replaces it
     * with the device name.
     */
    private void initActionBar() {
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bkg));
        setSubTitle(getString(R.string.Not_connected));
    }

    /**
     * A failed update is ignored. The form is loaded only when the update succeeds and the
     * platform reports a form as available.
     */
    private void initConsent() {

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                    }
                });

    }

    /**
     * Runs first from initConsent and again after every dismissal. The REQUIRED check ends the
     * cycle once consent is no longer required. Load failures are ignored, which also ends it.
     */
    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        // The form is shown only while consent is required. Reloading after dismissal
                        // lets this check decide again whether to show it.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    HomeTelec.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError formError) {
                                            // Handle dismissal by reloading form.
                                            loadForm();
                                        }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                    }
                }
        );
    }


    private void initDrawer() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Both string resources serve as the open/close accessibility descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(HomeTelec.this, mDrawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View view) {
                // Intent does not override equals, so this is a reference comparison: a pending
                // intent is applied unless it is the very instance already shown. The pending
                // field is not cleared afterwards, but a repeat close is blocked because
                // currentIntent now holds the same instance.
                if (currentIntentToDo != null && (currentIntent == null
                        || !currentIntentToDo.equals(currentIntent))) {
                    goContent(currentIntentToDo);
                    currentIntent = currentIntentToDo;
                }
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * Must run after initDrawer, because goDefaultMenuBis reaches executeOngletChange, which reads
     * mDrawerLayout. The adapter must be set first, or setSelectedButtonAdapter returns early and
     * the default item is not highlighted.
     */
    private void initMenu() {
        final ListView liste = findViewById(R.id.left_drawer_list);
        adapter = new MenuAdapter(this, getLightMenu());
        liste.setAdapter(adapter);
        // Overwrites any instance made earlier by getDefaultMenu, so later reference checks use
        // this one.
        defaultMenu = new Intent().setData(Uri.parse(TAG_HOME)).putExtra("title", getString(R.string.menuTelec));
        goDefaultMenuBis();
        liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemMenu item = ((MenuAdapter) parent.getAdapter()).getItemAtPosition(position);
                Intent intent = new Intent();
                intent.setData(Uri.parse(item.getUrl()));
                intent.putExtra("store", item.getStore());
                intent.putExtra("title", item.getTitre());
                String marketLink = getString(R.string.market_link);
                // TAG_NOTE opens the store link from resources. The resolveActivity check avoids
                // calling startActivity when no app can handle it. Every other item goes through
                // executeOngletChange.
                if (item.getUrl().equals(TAG_NOTE)) {
                    final Intent goIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink));
                    if (goIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(goIntent);
                    }
                } else {
                    executeOngletChange(intent);
                }
            }
        });
    }

    /**
     * The flag lives in the private preferences file "code.json". It is cleared at once, before
     * the posted prompt has run, so the prompt is attempted on the first launch only.
     */
    private void initPrompt() {
        final SharedPreferences prefs = getSharedPreferences("code.json", MODE_PRIVATE);
        if (prefs.getBoolean("firstrun", true)) {
            // Posting to content_frame delays the prompt until the view has been laid out, so its
            // target R.id.action_refresh can be located.
            final View decorView = findViewById(R.id.content_frame);
            decorView.post(new Runnable() {
                @Override
                public void run() { // to make sure it happens in the layout lifecycle
                    showPrompt();
                }
            });

            prefs.edit().putBoolean("firstrun", false).apply();
        }
    }

    /**
     * Built and shown on every onCreate. The threshold and session values are passed to the
     * library, which decides whether the dialog appears.
     */
    private void initRating() {
        new RatingDialog.Builder(this)
                .threshold(4.0f)
                .session(3)
                .build()
                .show();
    }

    /**
     * Delegates with transaction set to true.
     */
    private synchronized void setSelectedButton(final String tag) {
        setSelectedButton(tag, true);
    }

    /**
     * Copies the remote-config keys into CustomApp's static flags, then asks CustomApp to prepare
     * an interstitial. It runs twice per onCreate through fetchshowAds.
     */
    private void setShowAds() {
        CustomApp.Companion.setInter_home(mFirebaseRemoteConfig.getBoolean("inter_home"));
        CustomApp.Companion.setInter_back(mFirebaseRemoteConfig.getBoolean("inter_back"));
        CustomApp.Companion.setInter_select(mFirebaseRemoteConfig.getBoolean("inter_select"));
        CustomApp.Companion.setInter_open(mFirebaseRemoteConfig.getBoolean("inter_open"));
        CustomApp.Companion.setInter_delay(mFirebaseRemoteConfig.getDouble("inter_delay"));
        CustomApp.Companion.setNative(mFirebaseRemoteConfig.getBoolean("native"));
        CustomApp.Companion.prepareInterstitial(this);
    }

    // Show prompt for 'no device' search
    private void showPrompt() {
        new MaterialTapTargetPrompt.Builder(this)
                .setPrimaryText(getString(R.string.Screen_Search_Title))
                .setSecondaryText(getString(R.string.No_device_connexion_message))
                .setMaxTextWidth(R.dimen.max_prompt_width)
                .setTarget(R.id.action_refresh)
                .setIcon(R.drawable.search)
                .show();
    }

    /**
     * Passes the title extra as the tag for showSelectedContent. Unless a menu item has that title
     * as its id, the selection is left unchanged and the title falls back to the same extra.
     */
    public void executeOngletChange(final Intent intent) {
        executeOngletChange(intent, intent.getStringExtra("title"));
    }

    /**
     * Created lazily, so it is usable even before initMenu has assigned the field.
     */
    public Intent getDefaultMenu() {
        if (defaultMenu == null) {
            defaultMenu = new Intent().setData(Uri.parse(TAG_HOME)).putExtra("title", getString(R.string.menuTelec));
        }
        return defaultMenu;
    }

    /**
     * Returns the adapter's title for a known id. It returns defaultValue when there is no adapter
     * yet or the id is unknown.
     */
    public String getMenuTitle(final String id, final String defaultValue) {
        if (adapter == null)
            return defaultValue;
        ItemMenu item = adapter.getItemMenu(id);
        if (item == null)
            return defaultValue;
        return item.getTitre();
    }

    public String getTagName(final String name) {
        String tag = "";
        for (Map.Entry<String, Class<?>> entry : mapFragment.entrySet()) {
            if (entry.getKey().contains(name))
                tag = entry.getKey();
        }
        if (tag == "") tag = TAG_HOME;
        return tag;
    }

    /**
     * The data string must be non-null, since replace is called on it. executeOngletChange calls
     * this only when data is present, and the drawer callback only replays intents that passed
     * that check.
     */
    public void goContent(Intent intent) {

        String tab = intent.getDataString();

        String reduce = tab.replace("mdSamsung://", "");
        String[] parts = reduce.split("/");

        //checking scheme
        if (!"mdSamsung".equals(intent.getScheme())) {
            //scheme not defined to open

            if (isIntentAvailable(intent.getDataString())) {
                //Start activity
                intent.setAction(Intent.ACTION_VIEW);
                // MATCH_DEFAULT_ONLY in isIntentAvailable means an app was found that can handle
                // this VIEW launch. If none is found, the store page is opened using the "store"
                // extra as the package id.
                startActivity(intent);
            } else {
                //Activity not installed. Call market
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getStringExtra("store"))));
            }
            mDrawerLayout.closeDrawers();
            return;
        }

        String tag;
        // split returns an empty array only when the string contains nothing but slashes, for
        // example "/". In that case the tag stays empty and the default branch runs.
        if (parts.length >= 1) {
            tag = parts[0].toLowerCase(Locale.getDefault());
        } else {
            tag = "";
        }

        // The full data string is passed as the selection id, while the "title" extra is the
        // fallback title.
        showSelectedContent(intent.getDataString(), intent.getStringExtra("title"));

        if ("home".equals(tag)) {
            setSelectedButton(TAG_HOME);
        } else if ("reglages".equals(tag)) {
            setSelectedButton(TAG_REGLAGES);
        } else if ("share".equals(tag)) {
            setSelectedButton(TAG_SHARE);
        } else if ("app".equals(tag)) {
            setSelectedButton(TAG_APP);
        } else if ("note".equals(tag)) {
            String marketLink = getString(R.string.market_link);
            final Intent goIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink));
            if (goIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(goIntent);
            }
        } else if ("suggestion".equals(tag)) {
            setSelectedButton(TAG_SUGGESTION);
        } else if ("cgu".equals(tag)) {
            setSelectedButton(TAG_CGU);
        } else {
            // An unknown tag redirects to the default menu once. If the unknown intent is the
            // default menu itself, it shows home directly instead of recursing.
            if (intent != defaultMenu) {
                goDefaultMenu();
            } else {
                setSelectedButton(TAG_HOME);
            }
        }
    }

    /**
     * Reads the field directly, so it requires initMenu to have run first, unlike getDefaultMenu.
     */
    public void goDefaultMenu() {
        goContent(defaultMenu);
    }

    /**
     * Goes through executeOngletChange rather than goContent, so an open drawer defers the switch.
     */
    public void goDefaultMenuBis() {
        executeOngletChange(getDefaultMenu(), getDefaultMenu().getStringExtra("title"));
    }

    /**
     * MATCH_DEFAULT_ONLY limits results to activities in the DEFAULT category, which are the ones
     * an implicit startActivity can reach.
     */
    public boolean isIntentAvailable(final String url) {
        final PackageManager packageManager = getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !list.isEmpty();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Landscape on large screens, portrait otherwise
        if (Utils.isLarge(this) || Utils.isXLarge(this)) {
            // The orientation is requested before setContentView, so the layout is built in the
            // requested orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.global);
        initConsent();

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // These XML defaults are what the immediate setShowAds call sees before any fetch
        // completes.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        fetchshowAds();

        IntentFilter intentFilter = new IntentFilter("com.remote.universal.REMOTE_INITIALIZED");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        instance = this;

        // Order matters: the action bar and drawer must exist before initMenu triggers the first
        // navigation, and the prompt is posted last.
        initActionBar();
        initDrawer();
        initMenu();
        initRating();
        initPrompt();
    }

    @Override
    protected void onDestroy() {
        // Any exception from clearing Device or unregistering is printed and swallowed, so the
        // instance reset and super.onDestroy still run.
        try {
            Device.INSTANCE.clear(this);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The menu key toggles the drawer. Back is consumed on key down so the default back
        // handling never starts; onKeyUp then finishes the activity. The result is that back
        // closes the screen even when the drawer is open.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: // Touch side button when screen on
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
                return true;
            case KeyEvent.KEYCODE_BACK: // Catch back key
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The home/up button toggles the drawer. Returning false for other items reports them as not
     * handled here.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawers();
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        // syncState aligns the toggle's indicator with the drawer state once the activity's state
        // has been restored.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, reinitialising the remote in IR or non-IR mode according to
        // TeleCommandeManager's current setting.
        boolean ir = TeleCommandeManager.getInstance(this).isConfigureForIR();
        Device.INSTANCE.initRemote(this, ir);
    }

    //select the menu item after verifying the requested tag is valid
    public synchronized void setSelectedButtonAdapter(final String tag) {
        // Unknown tags are ignored, so the highlighted item stays on the last valid one.
        if (adapter == null) {
            return;
        }

        if (adapter.getItemMenu(tag) == null)
            return;

        currentTag = tag;
        adapter.setSelectedByTag(currentTag);
        adapter.notifyDataSetChanged();
    }

    public void setSubTitle(final String subTitle) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (subTitle != null) {
                actionBar.setSubtitle(subTitle);
            } else {
                // Recurses once with a non-null resource string, so a null subtitle shows "not
                // connected".
                setSubTitle(getString(R.string.Not_connected));
            }
        }
    }

    public void setTagTodo(Intent tag) {
        currentIntentToDo = tag;
    }

    /**
     * The tag serves both to highlight the menu item and as the lookup id for the title, with
     * defaultValue used when the lookup fails.
     */
    public void showSelectedContent(final String tag, final String defaultValue) {
        setSelectedButtonAdapter(tag);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getMenuTitle(tag, defaultValue));
        }
    }

    public void executeOngletChange(final Intent intent, final String tag) {
        // Intents without data skip navigation but still update the title and selection below.
        if (intent.getDataString() != null) {
            // While the drawer is open, the intent is parked and onDrawerClosed applies it after
            // the close. Otherwise any parked intent is discarded and this one is shown at once.
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                setTagTodo(intent);
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                setTagTodo(null);
                goContent(intent);
                currentIntent = intent;
            }
        }
        showSelectedContent(tag, intent.getStringExtra("title"));
    }

    private synchronized void setSelectedButton(final String tag, final boolean transaction) {
        // currentTag is the normalised map key used for the class lookup, but the fragment is
        // found and registered under the raw tag. For example, TAG_APP normalises to TAG_HOME, so
        // a TeleComFragment is created but tagged TAG_APP.
        currentTag = getTagName(tag);

        //prevent transaction if the requested fragment is the current
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // If a fragment is already registered under this tag, no transaction is made, so choosing
        // the current menu item again keeps the existing fragment.
        if (fragment != null)
            return;

        //New instance of the requested fragment
        Fragment newFragment =
                getSupportFragmentManager().getFragmentFactory().instantiate(
                        getClassLoader(),
                        mapFragment.get(currentTag).getName());

        // replace removes the fragment in content_frame. commitAllowingStateLoss lets the switch
        // happen even after state has been saved, at the cost of it possibly being lost on
        // restore.
        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.content_frame, newFragment, tag).
                commitAllowingStateLoss();
    }
}
