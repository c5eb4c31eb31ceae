/*
 * Runs one action on a MediationAdUnit picked by a byte code. run() handles codes 0, 4, 11 and 12,
 * call() handles 22, and any other code does nothing. Exceptions thrown inside run() end in the
 * agent's warning instead of propagating.
 */
package com.velvovik.mediation

import com.velvovik.internal.content.BaseContentWrapper
import java.util.concurrent.Callable

class AdActionTask(
    @JvmField val agent: MediationAdUnit,
    @JvmField val actionCode: Byte,
    @JvmField val arg: Any? = null,
    @JvmField val extra: Any? = null
) : Runnable, Callable<Any> {

    /**
     * Returns true only when code 22 comes with a non-null arg; otherwise the agent is not touched
     * and false is returned.
     */
    override fun call(): Any {
        val target = arg
        if (actionCode.toInt() == 22 && target != null) {
            agent.onDestroyMainThread(target)
            return true
        }
        return false
    }

    override fun run() {
        try {
            if (actionCode.toInt() == 0) {
                agent.onRequestSuccess()
                return
            }
            if (actionCode.toInt() == 4) {
                with(arg as BaseContentWrapper) {
                    this.bindAgent(agent)
                }
                return
            }
            if (actionCode.toInt() == 11) {
                try {
                    agent.onRequestMainThread()
                } catch (e: Throwable) {
                    // A loading failure is reported to the agent here, so it never reaches the
                    // outer warning handler.
                    agent.onAdFailedToLoad(e.toString(), 0, 360000)
                }
                return
            }
            if (actionCode.toInt() == 12) {
                with(arg as BaseContentWrapper) {
                    this.handleError(this@AdActionTask.agent, extra as Throwable)
                }
                return
            }
        } catch (error: Throwable) {
            agent.warning("Action ${actionCode} exception: $error")
        }

    }

}
