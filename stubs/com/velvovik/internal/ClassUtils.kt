// Stands in for the ad service's class and unit helpers.
package com.velvovik.internal

import com.velvovik.mediation.MediationAdUnit

object ClassUtils {
    @JvmStatic
    fun errorName(code: Int): String = when (code) {
        0 -> "Internal error"
        2 -> "No internet connection detected"
        3 -> "No Fill"
        6 -> "Invalid configuration"
        1001 -> "Timeout"
        1004 -> "Reached cap for user"
        else -> "Error $code"
    }

    @JvmStatic
    fun disposeUnit(unit: MediationAdUnit) {
        try {
            unit.disposeAd()
        } catch (e: Throwable) {
            unit.warning("Dispose failed: $e")
        }
    }

    @JvmStatic
    fun findClass(className: String): Class<*>? = try {
        Class.forName(className)
    } catch (e: ClassNotFoundException) {
        null
    }
}
