// Stands in for the AdMob network SDK's adaptive banner height; available only while an AdMob
// adapter is installed.
package com.velvovik.internal

import android.content.Context
import android.content.res.Configuration
import com.velvovik.internal.services.AdsServices
import kotlin.math.roundToInt

object AdMob {
    @JvmStatic
    fun getAdaptiveHeight(context: Context, width: Int, orientation: Int): Int {
        check(AdsServices.networkRegistry.isInstalled("AdMob")) { "AdMob SDK not found" }
        val metrics = context.resources.displayMetrics
        val landscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        val heightPx = if (landscape) minOf(metrics.widthPixels, metrics.heightPixels)
        else maxOf(metrics.widthPixels, metrics.heightPixels)
        return (heightPx / metrics.density * 0.15f).roundToInt().coerceIn(50, 90)
    }
}
