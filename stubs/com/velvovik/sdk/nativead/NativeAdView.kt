// Stands in for the ad SDK's native ad view: the container a native ad is rendered in.
package com.velvovik.sdk.nativead

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import java.lang.ref.WeakReference

class NativeAdView(context: Context) : FrameLayout(context) {
    var pendingAd: WeakReference<out NativeAd>? = null
        private set

    fun setPendingAd(ad: WeakReference<out NativeAd>) {
        pendingAd = ad
    }

    fun attachTo(container: ViewGroup) {
        (parent as? ViewGroup)?.removeView(this)
        container.addView(this)
    }
}
