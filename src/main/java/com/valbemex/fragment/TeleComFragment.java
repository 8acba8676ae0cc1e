/*
 * Shows a remote-control screen whose buttons each send one command through
 * Device.INSTANCE.getCommand(), but only when Utils.INSTANCE.isReachable returns true. On every
 * resume, setMapping rebinds all button listeners and rereads the vibration preference, and an
 * interstitial ad is loaded when the app's inter_delay is below 100. Most button clicks advance
 * the shared nbRequest counter through launchInterIfNeeded, which shows the loaded ad on every
 * inter_delay-th counted click. A local broadcast receiver and the toolbar refresh item both open
 * the setup screen that launchSearchActivity picks. A cross layout and a digit pad share one
 * space, and switchCroix fades between them.
 */
package com.valbemex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veltavo.app.CustomApp;
import com.veltavo.app.Device;
import com.veltavo.app.Utils;
import com.veltavo.view.SearchActivity;
import com.veltavo.view.SelectActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.valbemex.manager.MasterFragment;
import com.valbemex.manager.TeleCommandeManager;
import com.valbemex.view.R;

public class TeleComFragment extends MasterFragment {

    /**
     * Counts clicks on ad-counting buttons since the last interstitial attempt.
     * launchInterIfNeeded sets it back to 0 whenever it reaches a multiple of inter_delay.
     */
    private Integer nbRequest = 0;

    /**
     * Holds the most recently loaded interstitial. It is null before any load completes and after
     * a load fails. The load callback writes it and showAds reads it.
     */
    private InterstitialAd interstitial;

    /**
     * Passed to every isReachable check and recomputed from the vibe preference in setMapping on
     * each resume.
     */
    boolean mustVibe = false;

    /**
     * Registered in onViewCreated for the REMOTE_SEARCH local broadcast and unregistered in
     * onDestroy. A matching action opens the setup screen chosen by launchSearchActivity.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // contains matches any action whose text includes this name, not only an exact match.
            if (intent.getAction().contains("com.remote.universal.REMOTE_SEARCH")) {
                launchSearchActivity();
            }
        }
    };

    /**
     * Advances the shared counter and shows an interstitial each time the counter hits a multiple
     * of inter_delay. With inter_delay 3, clicks one and two leave remainders 1.0 and 2.0; click
     * three leaves 0.0, so showAds runs and the counter restarts at 0. A delay of 0 makes the
     * remainder NaN, which never equals 0.0, so no ad is ever shown.
     */
    private void launchInterIfNeeded() {
        nbRequest++;
        double modulo = nbRequest.doubleValue() % CustomApp.Companion.getInter_delay();
        if (modulo == 0.0) {
            showAds();
            // The reset happens even when showAds returns early because no ad is loaded, so the
            // next attempt is another full inter_delay clicks away.
            nbRequest = 0;
        }
    }

    /**
     * Picks the setup screen: SelectActivity when the remote is configured for IR, otherwise
     * SearchActivity when Wi-Fi is reachable. When neither holds, no activity is started.
     */
    public void launchSearchActivity() {
        if (TeleCommandeManager.getInstance(getContext()).isConfigureForIR()) {
            Intent i = new Intent(getActivity(), SelectActivity.class);
            startActivity(i);
        } else if (Utils.INSTANCE.isWifiReachable(getActivity())) {
            Bundle extras = new Bundle();
            // A stored ip is forwarded only when the wifi preference equals "Manu". The values "1"
            // and the empty string are skipped, so SearchActivity then receives an empty extras
            // bundle.
            if ("Manu".equals(TeleCommandeManager.getInstance(getActivity()).getPrefs("telec_toshiba", "wifi"))) {
                String ip = TeleCommandeManager.getInstance(getActivity()).getPrefs("telec_toshiba", "ip");
                if (!"1".equals(ip) && !"".equals(ip)) {
                    extras.putString("IP", ip);
                }
            }
            Intent i = new Intent(getActivity(), SearchActivity.class);
            i.putExtras(extras);
            startActivity(i);
        }
    }


    /**
     * Runs when the cross fades out in switchCroix. When the fade ends, the cross is removed from
     * layout and the digit pad stays shown, because fill-after is off and the fade alone would not
     * keep the cross hidden.
     */
    private final Animation.AnimationListener hideCroix = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            getView().findViewById(R.id.contentCroix).setVisibility(View.GONE);
            getView().findViewById(R.id.contentChiffre).setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Counterpart used when the cross fades back in. When the fade ends, the digit pad is removed
     * from layout and the cross stays visible.
     */
    private final Animation.AnimationListener hideChiffre = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            getView().findViewById(R.id.contentCroix).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.contentChiffre).setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.telecommande, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This is only called because onViewCreated calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_without_buy, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs again after every invalidateOptionsMenu call, including the one in onResume, so the
        // refresh icon follows the current connection state.
        final MenuItem item = menu.findItem(R.id.action_refresh);
        // Shows the link icon when connected and the broken-link icon otherwise.
        if (Utils.INSTANCE.isConnected(getActivity()))
            item.setIcon(ContextCompat.getDrawable(getActivity(), com.veltavo.R.drawable.ic_baseline_link_144));
        else
            item.setIcon(ContextCompat.getDrawable(getActivity(), com.veltavo.R.drawable.ic_baseline_link_off_144));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The refresh item reopens the setup screen. Any other item returns false, so the activity
        // or another fragment may handle it.
        if (id == R.id.action_refresh) {
            launchSearchActivity();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Doing this inside a try means an IllegalArgumentException cannot stop super.onDestroy
        // from running; the error is only printed.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Writes nothing to outState and does not call super, so this fragment keeps no saved state of
     * its own across recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would not
        // be invoked.
        setHasOptionsMenu(true);

        // Only the REMOTE_SEARCH action reaches the receiver.
        IntentFilter filter = new IntentFilter("com.remote.universal.REMOTE_SEARCH");
        // A recreated view must not register the receiver a second time.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad is loaded only when inter_delay is below 100. At 100 or more, interstitial stays
        // null unless an earlier resume loaded one, and in that case showAds does nothing.
        if (CustomApp.Companion.getInter_delay() < 100)
            prepareInterstitialWithAdmob();
        // Forces onPrepareOptionsMenu to run again, so the link icon reflects connectivity after
        // returning to this screen.
        requireActivity().invalidateOptionsMenu();
        // Listeners are rebound on every resume. setOnClickListener replaces the previous
        // listener, so they do not pile up.
        setMapping();
    }


    /**
     * Toggles between the cross and the digit pad, based on which one is VISIBLE now. Both fades
     * are loaded fresh on each call. Fill-after is off, so each view returns to its normal look
     * after its animation, and the listeners' visibility changes decide the final state.
     */
    public void switchCroix() {
        final RelativeLayout croix = getView().findViewById(R.id.contentCroix);
        final LinearLayout chiffre = getView().findViewById(R.id.contentChiffre);
        final Animation fadeInR = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        fadeInR.setFillAfter(false);
        final Animation fadeOutR = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeOutR.setFillAfter(false);
        if (croix.getVisibility() == View.VISIBLE) {
            fadeOutR.setAnimationListener(hideCroix);
            croix.startAnimation(fadeOutR);
            // The pad must be VISIBLE before its fade-in starts, or the animation would not be
            // seen. The cross becomes GONE only when its fade-out ends, through hideCroix.
            chiffre.setVisibility(View.VISIBLE);
            chiffre.startAnimation(fadeInR);

        } else {
            // The cross is made visible so its fade-in runs. The listener is on the fade-in, so the
            // digit pad is GONE only when the fade-in ends.
            fadeInR.setAnimationListener(hideChiffre);
            croix.setVisibility(View.VISIBLE);
            croix.startAnimation(fadeInR);
            chiffre.startAnimation(fadeOutR);
        }
    }


    /**
     * Binds every remote button to its command. Each handler first calls launchInterIfNeeded,
     * except volume up, volume down and the digits 0 to 9, which never move the ad counter. It
     * then sends only when isReachable returns true, so a click still counts toward the ad even if
     * no command goes out. Every id except samsung_123 is dereferenced without a null check and
     * must exist in the layout.
     */
    private void setMapping() {


        // Looked up with a null check, so a layout without this button simply has no toggle.
        final ImageButton switchCroix = getView().findViewById(R.id.samsung_123);
        if (switchCroix != null) {
            switchCroix.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchCroix();
                }
            });
        }

        // The flag follows the preference on every resume.
        mustVibe = "1".equals(TeleCommandeManager.getInstance(getActivity()).getPrefs("telec_toshiba", "vibe")) && getActivity() != null;

        // Settings and options both send the menu command.
        getView().findViewById(R.id.samsung_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendMenu();
            }
        });

        getView().findViewById(R.id.samsung_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendExit();
            }
        });
        // The TV button sends the same source command as samsung_source below.
        getView().findViewById(R.id.samsung_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendSource();
            }
        });
        getView().findViewById(R.id.samsung_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendInfo();

            }
        });

        getView().findViewById(R.id.samsung_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendGuide();
            }
        });

        getView().findViewById(R.id.samsung_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendMenu();
            }
        });

        getView().findViewById(R.id.samsung_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendReturn();
            }
        });

        // The four arrows and OK form the navigation cluster, and each press counts toward the ad.
        getView().findViewById(R.id.samsung_arrowUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendUp();
            }
        });


        getView().findViewById(R.id.samsung_arrowLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendLeft();

            }
        });

        getView().findViewById(R.id.samsung_arrowOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendOk();
            }
        });
        getView().findViewById(R.id.samsung_arrowRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendRight();
            }
        });
        getView().findViewById(R.id.samsung_arrowDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendDown();
            }
        });

        getView().findViewById(R.id.samsung_rButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendRed();
            }
        });

        getView().findViewById(R.id.samsung_gButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendGreen();
            }
        });

        getView().findViewById(R.id.samsung_yButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendYellow();

            }
        });

        getView().findViewById(R.id.samsung_bButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendBlue();
            }
        });

        // Channel up and down count toward the ad, unlike volume.
        getView().findViewById(R.id.samsung_chainePlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendProgUp();
            }
        });

        getView().findViewById(R.id.samsung_chaineMoins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendProgDown();
            }
        });

        // Volume buttons skip launchInterIfNeeded, so repeated presses never trigger an
        // interstitial.
        getView().findViewById(R.id.samsung_volumePlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendVolUp();
            }
        });

        getView().findViewById(R.id.samsung_volumeMoins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendVolDown();
            }
        });

        getView().findViewById(R.id.samsung_volumeMute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendMute();
            }
        });

        getView().findViewById(R.id.samsung_source).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendSource();
            }
        });

        getView().findViewById(R.id.samsung_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendRec();
            }
        });

        getView().findViewById(R.id.samsung_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendPlay();
            }
        });

        getView().findViewById(R.id.samsung_pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendPause();
            }
        });

        getView().findViewById(R.id.samsung_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendStop();
            }
        });


        // Power also counts toward the ad, so an interstitial can appear on a power press.
        getView().findViewById(R.id.samsung_power).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendPower();
            }
        });

        // reward and reward2 both send backward, and forward and forward2 both send forward. Each
        // pair is two separate buttons with the same command.
        getView().findViewById(R.id.samsung_reward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendBackward();
            }
        });

        getView().findViewById(R.id.samsung_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendForward();
            }
        });
        getView().findViewById(R.id.samsung_reward2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendBackward();
            }
        });

        getView().findViewById(R.id.samsung_forward2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchInterIfNeeded();
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().sendForward();
            }
        });

        // Digit buttons send directly without touching the ad counter, so typing a channel number
        // never triggers an interstitial.
        getView().findViewById(R.id.samsung_pad1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().send1();
            }
        });

        getView().findViewById(R.id.samsung_pad2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().send2();
            }
        });

        getView().findViewById(R.id.samsung_pad3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().send3();
            }
        });

        getView().findViewById(R.id.samsung_pad4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().send4();
            }
        });

        getView().findViewById(R.id.samsung_pad5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().send5();
            }
        });

        getView().findViewById(R.id.samsung_pad6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().send6();
            }
        });

        getView().findViewById(R.id.samsung_pad7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().send7();
            }
        });

        getView().findViewById(R.id.samsung_pad8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().send8();
            }
        });

        getView().findViewById(R.id.samsung_pad9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().send9();
            }
        });

        getView().findViewById(R.id.samsung_pad0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.INSTANCE.isReachable(getContext(), mustVibe))
                    Device.INSTANCE.getCommand().send0();
            }
        });
    }


    /**
     * Shows the stored interstitial on the current activity. When none has loaded yet, or after a
     * failed load, it returns without doing anything.
     */
    private void showAds() {
        if (interstitial == null)
            return;
        interstitial.show(getActivity());
    }


    /**
     * Starts an asynchronous load with the CustomApp.ADMOB_INTER unit. The result arrives later in
     * the callback, so clicks made before then find interstitial null. Each qualifying resume
     * starts a new load.
     */
    private void prepareInterstitialWithAdmob() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(requireContext(), CustomApp.ADMOB_INTER, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // A successful load replaces whatever ad was stored before.
                        interstitial = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Clearing the field on failure makes showAds skip, instead of reusing an
                        // earlier ad.
                        interstitial = null;
                    }
                });
    }
}
