package app.ads

import android.app.Activity
import android.content.Context
import androidx.annotation.MainThread
import com.velvovik.internal.impl.AdProviderImpl

abstract class AdProvider {

    /**
     * Initiates a load request for an ad.
     *
     * This method must be called on the main thread.
     */
    @MainThread
    abstract fun loadAd(context: Context, callback: AdLoadCallback)

    /**
     * Initiates a show request for the loaded ad.
     *
     * This method must be called on the main thread.
     */
    @MainThread
    abstract fun showAd(activity: Activity)

    companion object {
        @JvmStatic
        fun createProvider(manager: AdManager): AdProvider {
            val adsProvider = AdProviderImpl(manager.appKey)
            adsProvider.manager = manager
            return adsProvider
        }
    }
}
