package app.ads

import android.app.Activity
import androidx.annotation.MainThread
import com.velvovik.internal.services.AdsServices

class AdConfig(
    val isEnabled: Boolean = true
) {
    /**
     * The log level of the SDK.
     */
    var logLevel: Int = 1

    /**
     * Always null with no setter, so no InitCallback is ever attached through this config.
     */
    val listener: InitCallback?
        get() = null

    var appId: String? = null

    var activity: Activity? = null

    /**
     * Flag indicating when test ads should be displayed.
     */
    var isForceTesting: Boolean = false

    /**
     * Sets the test ads flag.
     *
     * @param forceTesting `true` to force test ads.
     * @return This instance for chaining.
     */
    fun withForceTesting(forceTesting: Boolean): AdConfig {
        this.isForceTesting = forceTesting
        return this
    }

    /**
     * Starts SDK initialization with this configuration.
     */
    @MainThread
    fun start() {
        // Passes this whole config to the initializer, so set fields before calling start.
        AdsServices.initializer.initialize(this, true, false)
    }

    interface InitCallback {
        fun onStatusChanged(status: Int)
    }
}
