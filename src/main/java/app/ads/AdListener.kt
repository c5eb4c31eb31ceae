package app.ads

import androidx.annotation.MainThread

/**
 * Only onAdShown must be implemented; the other callbacks default to doing nothing.
 */
interface AdListener {
    /**
     * Called when an ad is shown.
     */
    @MainThread
    fun onAdShown()

    /**
     * Called with the information of a received ad.
     */
    @MainThread
    fun onAdReceived(ad: AdInfo) {

    }

    /**
     * Called with an error message.
     *
     * @param message The error message.
     */
    @MainThread
    fun onAdError(message: String) {
    }

    /**
     * Called when the ad has completed.
     */
    @MainThread
    fun onComplete() {
    }

    /**
     * Called when the ad has been closed.
     */
    @MainThread
    fun onClosed() {
    }
}
