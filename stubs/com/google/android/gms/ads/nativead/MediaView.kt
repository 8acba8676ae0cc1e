// Stand-in for Google AdMob's MediaView: an empty FrameLayout; no native ad, hence no media, is ever delivered.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.ads.MediaContent

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var mediaContent: MediaContent? = null

    /** Nothing to scale: no media is ever shown. */
    fun setImageScaleType(scaleType: ImageView.ScaleType) {}
}
