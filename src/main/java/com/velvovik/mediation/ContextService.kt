/*
 * Adapters can read context at any time but must handle a null activity when none is in front.
 */
package com.velvovik.mediation

import android.app.Activity
import android.content.Context

/**
 * Gives adapters the application context and the activity in front, if any.
 */
interface ContextService {
    val context: Context

    val activity: Activity?
}
