// Stands in for the ad service's thread factory: numbered daemon threads for background work.
package com.velvovik.internal.impl

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class CASThreadFactory : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(action: Runnable): Thread {
        return Thread(action, "CASWorker-${count.incrementAndGet()}").apply { isDaemon = true }
    }
}
