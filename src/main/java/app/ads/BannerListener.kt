/*
 * Receives banner events, each with the CASBannerView that raised it.
 */
package app.ads

import com.cleversolutions.ads.android.CASBannerView

interface BannerListener {
    fun onBannerLoaded(view: CASBannerView)

    fun onBannerFailed(view: CASBannerView, error: AdError)

    fun onBannerClicked(view: CASBannerView, info: AdInfo)

    fun onBannerClosed(view: CASBannerView)
}
