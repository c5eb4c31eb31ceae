// Stands in for the ad service's adapter of a network that cannot be initialized (not found).
package com.velvovik.internal.impl

import com.velvovik.mediation.MediationAdapter

class InitError(net: String, message: String) : MediationAdapter(net) {
    init {
        errorMessage = message
    }

    override fun initMain() {
        onInitialized(errorMessage)
    }

    override fun getVersionAndVerify(): String = ""

    override fun getRequiredVersion(): String? = null
}
