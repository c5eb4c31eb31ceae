// Stands in for the ad service's mediation manager: one ad type's waterfall, which hears from its
// units through a UnitEventListener.
package com.velvovik.internal.mediation

import android.content.Context
import app.ads.AdSize
import app.ads.AdType
import com.velvovik.mediation.MediationAd
import com.velvovik.mediation.UnitEventListener

open class MediationManager(
    val context: Context,
    private val adType: AdType,
    private val size: AdSize? = null
) {
    var listener: UnitEventListener? = null

    fun getAdType(): AdType = adType

    fun adSize(): AdSize? = size

    fun logTag(): String = adType.name

    fun notifyStateChanged(unit: MediationAd) {
        listener?.onUnitStateChanged(unit, STATE_CHANGED)
    }

    fun onUnitDone(unit: MediationAd) {
        listener?.onUnitStateChanged(unit, UNIT_DONE)
    }

    fun onWaterfallImpressionFail(unit: MediationAd) {
        listener?.onUnitStateChanged(unit, IMPRESSION_FAILED)
    }

    companion object {
        const val STATE_CHANGED = 0
        const val UNIT_DONE = 1
        const val IMPRESSION_FAILED = 2
    }
}
