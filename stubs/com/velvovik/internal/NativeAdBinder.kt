// Stands in for the ad service's native ad renderer: lays out the ad's texts and media in the
// NativeAdView, then lets the ad bind the view.
package com.velvovik.internal

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.ads.AdSize
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.sdk.nativead.NativeAdView

object NativeAdBinder {
    @JvmStatic
    fun bind(view: NativeAdView, ad: MediationNativeAd, size: AdSize) {
        val context = view.context
        view.layoutParams = ViewGroup.LayoutParams(
            size.getWidthInPixels(context),
            size.getHeightInPixels(context)
        )
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        for (text in listOf(ad.getTitle(), ad.getBody(), ad.getCallToAction())) {
            if (text != null) content.addView(TextView(context).also { it.text = text })
        }
        (ad.createCustomView(context) ?: ad.createDefaultView(context))?.let { content.addView(it) }
        view.addView(content)
        ad.onBindView(view)
    }
}
