package com.veltavo.nativetemplates

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.veltavo.R

/**
 * Holds layout/native_template. setNativeAd fills its headline, body and call to action and hands
 * the ad to its NativeAdView; the other asset views of the template are left as they are.
 */
class TemplateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val nativeAdView: NativeAdView
    private val headlineView: TextView
    private val bodyView: TextView
    private val callToActionView: Button

    init {
        LayoutInflater.from(context).inflate(R.layout.native_template, this, true)
        nativeAdView = findViewById(R.id.native_ad_view)
        headlineView = findViewById(R.id.ad_headline)
        bodyView = findViewById(R.id.ad_body)
        callToActionView = findViewById(R.id.ad_call_to_action)
    }

    /**
     * The main background colour, when set, becomes the NativeAdView's background.
     */
    fun setStyles(styles: NativeTemplateStyle) {
        styles.mainBackgroundColor?.let { nativeAdView.background = it }
        invalidate()
        requestLayout()
    }

    /**
     * A missing body or call to action hides its view; the headline is always set.
     */
    fun setNativeAd(nativeAd: NativeAd) {
        nativeAdView.headlineView = headlineView
        nativeAdView.bodyView = bodyView
        nativeAdView.callToActionView = callToActionView

        headlineView.text = nativeAd.headline

        if (nativeAd.body == null) {
            bodyView.visibility = View.INVISIBLE
        } else {
            bodyView.text = nativeAd.body
            bodyView.visibility = View.VISIBLE
        }
        if (nativeAd.callToAction == null) {
            callToActionView.visibility = View.INVISIBLE
        } else {
            callToActionView.text = nativeAd.callToAction
            callToActionView.visibility = View.VISIBLE
        }

        // Handed over last, after the asset views are bound and filled.
        nativeAdView.nativeAd = nativeAd
    }
}
