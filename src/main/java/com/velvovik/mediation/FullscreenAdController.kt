/*
 * Contract for a fullscreen ad that reports readiness, loads with an orientation flag and
 * callback, and shows on an activity.
 */
package com.velvovik.mediation

import android.app.Activity
import android.content.Context
import app.ads.AdListener
import app.ads.AdLoadCallback

interface FullscreenAdController {

    val isReady: Boolean

    fun loadAd(context: Context, landscape: Boolean, callback: AdLoadCallback)

    fun showAd(
        activity: Activity,
        callback: AdListener,
        immersiveModeEnabled: Boolean
    )
}
