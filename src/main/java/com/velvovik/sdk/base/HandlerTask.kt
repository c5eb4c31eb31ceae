/*
 * Wraps a Handler-posted task whose invoke() reports whether to continue: run() deactivates once
 * invoke() returns false, and cancel() deactivates it.
 */
package com.velvovik.sdk.base

import android.os.Handler
import java.util.concurrent.atomic.AtomicBoolean

abstract class HandlerTask : (() -> Boolean), Cancelable {

    private var handler: Handler? = null
    private val active = AtomicBoolean(true)

    override fun cancel() {
        // getAndSet ensures only the first cancel removes this task's pending posts from the
        // handler.
        if (active.getAndSet(false)) {
            handler?.removeCallbacks(this)
        }
    }

    override fun setHandler(value: Handler?) {
        handler = value
        active.set(true)
    }

    override fun isActive(): Boolean {
        return active.get()
    }

    // Stays active only while invoke() asks to continue
    override fun run() {
        if (active.get() && !invoke()) {
            active.set(false)
        }
    }
}
