/*
 * A Runnable that can also be cancelled, asked whether it is active and given a Handler.
 */
package com.velvovik.sdk.base

import android.os.Handler

/**
 * A task posted to a [Handler] that can be cancelled before it runs.
 */
interface Cancelable : Runnable {
    fun cancel()

    fun setHandler(value: Handler?)

    fun isActive(): Boolean
}
