// Stands in for the ad service's listener of one shown ad (its content): show, click, revenue and
// failure reports of the unit that shows it.
package com.velvovik.internal.content

import app.ads.AdListener
import com.velvovik.internal.mediation.MediationManager
import com.velvovik.mediation.MediationAdUnit

interface ContentListener {
    val listener: AdListener?
    val manager: MediationManager
    var flags: Int

    fun onShown(unit: MediationAdUnit)

    fun complete()

    fun trackEvent(name: String, unit: MediationAdUnit)

    fun recordImpression(unit: MediationAdUnit, impression: ImpressionData)

    fun onFailed(unit: MediationAdUnit, error: Throwable)
}
