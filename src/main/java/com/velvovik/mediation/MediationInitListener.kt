package com.velvovik.mediation

import androidx.annotation.WorkerThread

/**
 * Callback for mediation initialization.
 */
interface MediationInitListener {

    /**
     * Mediation initialization is finished.
     *
     * @param wrapper The adapter wrapper.
     */
    @WorkerThread
    fun onMediationInitialized(wrapper: MediationAdapter): Unit
}
