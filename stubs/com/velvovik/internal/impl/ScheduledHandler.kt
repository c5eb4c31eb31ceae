// Stands in for the ad service's scheduling handler: posts a task that can be cancelled.
package com.velvovik.internal.impl

import android.os.Handler
import android.os.Looper
import com.velvovik.sdk.base.Cancelable
import com.velvovik.sdk.base.HandlerTask

class ScheduledHandler(looper: Looper) : Handler(looper) {

    fun schedule(delayMillis: Int, action: Runnable): Cancelable {
        val task = object : HandlerTask() {
            override fun invoke(): Boolean {
                action.run()
                return false
            }
        }
        task.setHandler(this)
        postDelayed(task, delayMillis.toLong())
        return task
    }
}
