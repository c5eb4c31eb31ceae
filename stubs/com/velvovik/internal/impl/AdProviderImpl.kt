// Stands in for the ad service's app open ad provider: loads through the first installed adapter
// that offers an app open ad and tells the manager's type callbacks about failures to show.
package com.velvovik.internal.impl

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import app.ads.AdError
import app.ads.AdListener
import app.ads.AdLoadCallback
import app.ads.AdManager
import app.ads.AdProvider
import app.ads.AdType
import com.velvovik.internal.services.AdsServices
import com.velvovik.mediation.FullscreenAdController

class AdProviderImpl(val appKey: String) : AdProvider() {
    var manager: AdManager? = null
    private var controller: FullscreenAdController? = null

    override fun loadAd(context: Context, callback: AdLoadCallback) {
        val ad = AdsServices.networkRegistry.adapters.values
            .firstNotNullOfOrNull { it.initAppOpenAd(appKey, this) }
        controller = ad
        if (ad == null) {
            callback.onLoadFailed(AdError(3, "No Fill"))
        } else {
            val landscape = context.resources.configuration.orientation ==
                    Configuration.ORIENTATION_LANDSCAPE
            ad.loadAd(context, landscape, callback)
        }
    }

    override fun showAd(activity: Activity) {
        val listener = object : AdListener {
            override fun onAdShown() = Unit

            override fun onAdError(message: String) {
                var node = manager?.getState()?.getHead()
                while (node != null) {
                    node.getValue().onTypeError(AdType.AppOpen, message)
                    node = node.getNext()
                }
            }
        }
        val ad = controller
        if (ad != null && ad.isReady) ad.showAd(activity, listener, false)
        else listener.onAdError("Ad not ready")
    }
}
