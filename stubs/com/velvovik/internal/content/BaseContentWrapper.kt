// Stands in for the ad service's shown-ad content: passes the unit's events on to the app's
// AdListener, keeps the tracked events and the recorded impression.
package com.velvovik.internal.content

import app.ads.AdListener
import com.velvovik.internal.ClassUtils
import com.velvovik.internal.mediation.MediationManager
import com.velvovik.internal.services.AdsServices
import com.velvovik.mediation.MediationAdUnit
import java.util.concurrent.CopyOnWriteArrayList

open class BaseContentWrapper(
    override val manager: MediationManager,
    override val listener: AdListener?
) : ContentListener {
    @Volatile
    override var flags = 0

    val trackedEvents: MutableList<String> = CopyOnWriteArrayList()

    @Volatile
    var impression: ImpressionData? = null
        private set

    override fun onShown(unit: MediationAdUnit) {
        flags = flags or 1
        EventDispatcher(listener).dispatch(EventDispatcher.SHOWN, Unit)
    }

    override fun complete() {
        EventDispatcher(listener).dispatch(EventDispatcher.COMPLETED, Unit)
    }

    override fun trackEvent(name: String, unit: MediationAdUnit) {
        trackedEvents.add(name)
    }

    override fun recordImpression(unit: MediationAdUnit, impression: ImpressionData) {
        flags = flags or 2
        this.impression = impression
        AdsServices.impressionDepth++
        AdsServices.lifetimeRevenue += (impression.revenue * 1_000_000).toLong()
    }

    override fun onFailed(unit: MediationAdUnit, error: Throwable) {
        EventDispatcher(listener).dispatch(EventDispatcher.ERROR, error.message ?: error.toString())
    }

    /**
     * The closed ad goes back to its unit, which is disposed.
     */
    fun bindAgent(agent: MediationAdUnit) {
        EventDispatcher(listener).dispatch(EventDispatcher.CLOSED, Unit)
        ClassUtils.disposeUnit(agent)
    }

    fun handleError(agent: MediationAdUnit, error: Throwable) {
        agent.warning("Show failed: $error")
        onFailed(agent, error)
    }
}
