package app.ads

import android.app.Activity
import com.velvovik.sdk.base.ValueList

/**
 * isAvailable checks one ad type, while isReady checks any type. show takes its own listener per
 * call.
 */
interface AdManager {
    /**
     * Show an ad and provide a callback for ad events.
     *
     * @param activity The activity to present the ad.
     * @param callback A listener for ad show events.
     */
    fun show(activity: Activity, callback: AdListener)

    /**
     * Retrieve the initialization state of this AdManager.
     *
     * @return `true` if SDK initialized.
     */
    val isInitialized: Boolean

    /**
     * Retrieve the application key associated with this manager.
     *
     * @return The app key for the current manager.
     */
    val appKey: String

    /**
     * Check whether an ad is ready to be shown for a particular ad type.
     *
     * @param type The type of ad to check.
     * @return `true` if an ad is available; `false` otherwise.
     */
    fun isAvailable(type: AdType): Boolean

    /**
     * Check whether an ad is ready to be shown of any type.
     *
     * @return `true` if an ad is available; `false` otherwise.
     */
    fun isReady(): Boolean

    /**
     * Returns the per-type callbacks as a ValueList.
     */
    fun getState(): ValueList<AdTypeCallback>
}
