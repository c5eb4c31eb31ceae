// Stands in for the ad service's event dispatcher: delivers an event to the app's listener on the
// main thread.
package com.velvovik.internal.content

import app.ads.AdInfo
import app.ads.AdListener
import app.ads.ExtendedAdListener
import com.velvovik.sdk.base.TaskRunner

class EventDispatcher(private val listener: AdListener?) {

    /**
     * AdListener has no click callback, so [CLICKED] reaches no method.
     */
    fun dispatch(event: Int, arg: Any) {
        val target = listener ?: return
        TaskRunner.postToMain {
            when (event) {
                SHOWN -> target.onAdShown()
                ERROR -> target.onAdError(arg as String)
                COMPLETED -> target.onComplete()
                CLOSED -> target.onClosed()
                PAID -> (target as? ExtendedAdListener)?.onAdReady(arg as AdInfo)
            }
        }
    }

    companion object {
        const val CLICKED = 0
        const val SHOWN = 1
        const val ERROR = 2
        const val COMPLETED = 3
        const val CLOSED = 4
        const val PAID = 6
    }
}
