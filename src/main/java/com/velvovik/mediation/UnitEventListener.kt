package com.velvovik.mediation

/**
 * Callback for ad unit events.
 */
interface UnitEventListener {
    /**
     * @param unit the ad unit.
     * @param type the event type.
     */
    fun onUnitStateChanged(unit: MediationAd, type: Int): Unit
}
