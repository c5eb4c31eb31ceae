// Stands in for the ad service's error reporter: writes the error to the log.
package com.velvovik.internal

import android.util.Log

object ErrorLogger {
    @JvmStatic
    fun logError(error: Throwable, message: String, tag: String, cause: Throwable?) {
        Log.e(tag, message + error, cause)
    }
}
