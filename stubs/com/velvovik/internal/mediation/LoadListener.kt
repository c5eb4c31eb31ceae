// Stands in for the ad service's waterfall side that waits for a unit's load result.
package com.velvovik.internal.mediation

import com.velvovik.mediation.MediationAdUnit

interface LoadListener {
    fun onLoadSuccess(unit: MediationAdUnit)

    fun onLoadFailed(unit: MediationAdUnit)
}
