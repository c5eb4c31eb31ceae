package app.ads

import androidx.annotation.AnyThread

/**
 * These may arrive on any thread, unlike AdListener's main-thread callbacks.
 */
interface AdTypeCallback {
    /**
     * Called when the ad type is ready.
     */
    @AnyThread
    fun onTypeReady(type: AdType)

    /**
     * Called with an error for the ad type.
     */
    @AnyThread
    fun onTypeError(type: AdType, error: String)
}
