/*
 * Holds process-wide settings and interstitial-ad state, plus lookups that turn a manufacturer
 * string into a brand label or a package-style identifier. init must run first, because it opens
 * the preferences store and fills the lateinit ids that the ad loading reads. prepareInterstitial
 * fetches one ad into the shared interstitialAd slot and showOpenAds displays it. The show
 * callback then clears the slot and starts the next load, so a shown ad is replaced by a fresh
 * one.
 */
package com.veltavo.app

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class CustomApp {

    /**
     * These fields live for the whole process and are shared by every caller, and the lateinit
     * ones throw if read before init assigns them.
     */
    companion object {

        var inter_open = true
        var inter_back = false
        var native = false
        var inter_home = false
        var inter_select = false
        var inter_delay = 8.0
        lateinit var ADMOB_INTER: String
        lateinit var ADMOB_NATIVE: String
        var isPurchase = false
        lateinit var MANUFACTURER: String

        lateinit var ADMOB_ID_TELECOMMANDE: String
        lateinit var prefHelper: SharedPreferences
        var interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd? = null


        private fun setAdsCallback(activity: Activity) {
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {

                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {

                }

                // The slot must be cleared before reloading, because prepareInterstitial skips
                // loading while an ad is cached, so each shown ad is used once and then replaced.
                override fun onAdShowedFullScreenContent() {
                    interstitialAd = null
                    CustomApp.prepareInterstitial(activity)

                }

            }
        }


        /**
         * Tests the keys in a fixed order with case-insensitive substring matching, so the first
         * key found wins, and a name holding two keys takes the earlier one's label. A label need
         * not echo its key; "access" and "ultralogic" map to labels unrelated to those words. No
         * match, including an empty string, returns "".
         */
        fun getBrand(manufacturer : String) : String{
            return when {
                manufacturer.contains("samsung", true) -> {
                    "Samsung"
                }
                manufacturer.contains("panasonic", true) -> {
                    "Panasonic"
                }
                manufacturer.contains("access", true) -> {
                    "Telefunken"
                }

                manufacturer.contains("philips", true) -> {
                    "Philips"
                }
                manufacturer.contains("sony", true) -> {
                    "Sony"
                }
                manufacturer.contains("lg", true) -> {
                    "LG"
                }
                manufacturer.contains("free", true) -> {
                    "FREE"
                }

                manufacturer.contains("ultralogic", true) -> {
                    "Grundig"
                }
                manufacturer.contains("roku", true) -> {
                    "Roku"
                }
                manufacturer.contains("tcl", true) -> {
                    "TCL"
                }
                manufacturer.contains("toshiba", true) -> {
                    "Toshiba"
                }

                else ->{""}
            }
        }

        /**
         * Uses the same keys in the same order as getBrand, so both lookups agree on which key a
         * name matches. "ultralogic" and "tcl" share one identifier, and no match returns "".
         */
        fun getPackage(manufacturer : String) : String{
            return when {
                manufacturer.contains("samsung", true) -> {
                    "com.samremote.view"
                }
                manufacturer.contains("panasonic", true) -> {
                    "com.panaremote.view"
                }
                manufacturer.contains("access", true) -> {
                    "com.funkenremote.view"
                }

                manufacturer.contains("philips", true) -> {
                    "com.phil.tv.view"
                }
                manufacturer.contains("sony", true) -> {
                    "com.soniremote.view"
                }
                manufacturer.contains("lg", true) -> {
                    "com.lgremote.view"
                }
                manufacturer.contains("free", true) -> {
                    "com.freemote.tv.view"
                }

                manufacturer.contains("ultralogic", true) -> {
                    "com.remote.universal.view"
                }
                manufacturer.contains("roku", true) -> {
                    "com.roku.view"
                }
                manufacturer.contains("tcl", true) -> {
                    "com.remote.universal.view"
                }
                manufacturer.contains("toshiba", true) -> {
                    "com.valbemex.view"
                }

                else ->{""}
            }

        }

        /**
         * A missing config key does not throw: toString on the null lookup stores the text "null".
         * prefHelper is assigned before Infrared.init runs.
         */
        fun init(context: Context, mapConfig: MutableMap<String , String>) {
            prefHelper = context.getSharedPreferences("code.json", Context.MODE_PRIVATE)

            Infrared.init(context)

            MANUFACTURER = mapConfig["MANUFACTURER"].toString()

            ADMOB_ID_TELECOMMANDE =mapConfig["ADMOB_ID_TELECOMMANDE"].toString()
            ADMOB_INTER =mapConfig["ADMOB_INTER"].toString()
            ADMOB_NATIVE =mapConfig["ADMOB_NATIVE"].toString()
        }

        /**
         * Starts a load only when interstitials are enabled and no ad is cached, and the result
         * arrives later in a callback, not on return.
         */
        fun prepareInterstitial(activity: Activity) {
            if (inter_open && interstitialAd == null)
           {
               val adRequest = AdRequest.Builder().build()

               com.google.android.gms.ads.interstitial.InterstitialAd.load(
                   activity,
                   ADMOB_INTER,
                   adRequest,
                   object : InterstitialAdLoadCallback() {
                       override fun onAdFailedToLoad(adError: LoadAdError) {
                           interstitialAd = null
                       }

                       // The callback is attached right after the ad is stored, because
                       // setAdsCallback configures whatever interstitialAd currently holds.
                       override fun onAdLoaded(intersti: com.google.android.gms.ads.interstitial.InterstitialAd) {
                           interstitialAd = intersti
                           setAdsCallback(activity)
                       }
                   }
               )
           }
        }

        /**
         * Shows the cached ad only when no purchase is recorded, interstitials are enabled and an
         * ad is loaded. Otherwise the call does nothing and starts no load.
         */
        fun showOpenAds(
            activity: Activity
        ) {
            if (!isPurchase && inter_open && interstitialAd != null) {
                interstitialAd?.show(activity)
            }
        }

    }

}
