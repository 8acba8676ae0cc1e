/*
 * Base activity that adds ad handling to every screen extending it. onCreate starts loading one
 * interstitial when any of three CustomApp placement flags is on, and it also calls
 * CustomApp.showOpenAds. Leaving the screen through the toolbar home button or the back key offers
 * that interstitial through showAds before finish(). showAds shows nothing unless no purchase is
 * recorded, the given flag is on and a loaded ad is present. refreshAd separately loads a native
 * ad into a template view in the layout.
 */
package com.veltavo.view

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.veltavo.R
import com.veltavo.app.CustomApp
import com.veltavo.nativetemplates.NativeTemplateStyle
import com.veltavo.nativetemplates.TemplateView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

@SuppressLint("Registered")
open class MasterSearchActivity : AppCompatActivity() {

    /**
     * Binds each asset of a loaded native ad to adView's child views, which are looked up by their
     * layout ids. The headline is cast and set without a null check, so the layout must contain a
     * TextView with R.id.ad_headline.
     */
    private fun populateUnifiedNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)
        adView.mediaView?.mediaContent = nativeAd.getMediaContent()
        adView.mediaView?.setImageScaleType(ImageView.ScaleType.CENTER_CROP)

        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        (adView.headlineView as TextView).text = nativeAd.headline

        // A missing optional text asset is set INVISIBLE, which keeps its space in the layout. A
        // present asset is explicitly set VISIBLE, so the result does not depend on the view's
        // earlier state.
        if (nativeAd.body == null) {
            adView.bodyView?.visibility = View.INVISIBLE
        } else {
            adView.bodyView?.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }
        if (nativeAd.callToAction == null) {
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }
        // Only the icon uses GONE, so a missing icon gives up its space instead of leaving a gap.
        if (nativeAd.icon == null) {
            adView.iconView?.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon?.drawable)
            adView.iconView?.visibility = View.VISIBLE
        }
        if (nativeAd.price == null) {
            adView.priceView?.visibility = View.INVISIBLE
        } else {
            adView.priceView?.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }
        if (nativeAd.store == null) {
            adView.storeView?.visibility = View.INVISIBLE
        } else {
            adView.storeView?.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }
        // starRating is a Double, but RatingBar takes a Float, which is why the value is
        // converted.
        if (nativeAd.starRating == null) {
            adView.starRatingView?.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView?.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            adView.advertiserView?.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView?.visibility = View.VISIBLE
        }
        // The ad is attached last, after every asset view has been registered and filled.
        adView.nativeAd = nativeAd
    }

    /**
     * Holds a loaded interstitial until it is shown. It is null while loading, after a failed
     * load, and once the ad has been shown.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Only onCreate calls this, so each activity instance loads at most one interstitial. Loading
     * finishes later through the callback, so a showAds call made before then shows nothing.
     */
    private fun prepareInterstitial() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            CustomApp.ADMOB_INTER,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    // The full-screen callback is attached as soon as the ad exists, so it is in
                    // place before any showAds call can use the ad.
                    setAdsCallback()
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                }
            }
        )
    }

    private fun setAdsCallback() {
        if (interstitialAd != null) {
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {}

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {}

                // The reference is cleared once the ad appears, so any later showAds call in this
                // activity finds null and shows nothing more.
                override fun onAdShowedFullScreenContent() {
                    interstitialAd = null
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An interstitial is loaded only when at least one of the three placements that could show
        // it is enabled.
        if (CustomApp.inter_select || CustomApp.inter_home || CustomApp.inter_back) {
            prepareInterstitial()
        }
        CustomApp.showOpenAds(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The home-button flag is checked, and the ad is offered before finish() ends the
                // activity.
                showAds(CustomApp.inter_home)
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Back is handled on key up. Returning true after finish() replaces the default back
        // handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            showAds(CustomApp.inter_back)
            finish()
            true
        } else super.onKeyUp(keyCode, event)
    }

    /**
     * The current content view must contain R.id.my_template, because the callback uses it without
     * a null check. The template becomes visible, with a white main background, only once a native
     * ad arrives.
     */
    fun refreshAd() {
        AdLoader.Builder(this, CustomApp.ADMOB_NATIVE)
            .forNativeAd { unifiedNativeAd ->
                val background = ColorDrawable()
                background.color = ContextCompat.getColor(this, R.color.colorWhite)
                val styles = NativeTemplateStyle.Builder()
                    .withMainBackgroundColor(background)
                    .build()
                val myTemplate = findViewById<TemplateView>(R.id.my_template)
                myTemplate.visibility = View.VISIBLE
                myTemplate.setStyles(styles)
                myTemplate.setNativeAd(unifiedNativeAd)
            }
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    /**
     * For example, with isPurchase false and interEnabled true but interstitialAd still null,
     * nothing is shown and the caller goes on to finish().
     */
    fun showAds(interEnabled: Boolean) {
        if (!CustomApp.isPurchase && interEnabled) {
            interstitialAd?.let { it.show(this) }
        }
    }
}
