/*
 * Routes work to three executors: the main looper, a dedicated HandlerThread named CASHandler, and
 * a four-thread background pool. Callers choose the target by method, and the delayed variants
 * return a Cancelable from ScheduledHandler.schedule.
 */
package com.velvovik.sdk.base

import android.os.HandlerThread
import android.os.Looper
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.velvovik.internal.impl.ScheduledHandler
import com.velvovik.internal.impl.CASThreadFactory
import com.velvovik.internal.services.AdsServices
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object TaskRunner {

    val instance: TaskRunner get() = this

    private val mainHandler = ScheduledHandler(Looper.getMainLooper())

    /**
     * Core and maximum size are both 4 and the queue is unbounded, so extra tasks wait in line
     * instead of adding threads; allowCoreThreadTimeOut lets idle threads stop after 5 seconds.
     */
    private val executor = ThreadPoolExecutor(
        4, 4, 5, TimeUnit.SECONDS,
        LinkedBlockingQueue<Runnable>(), CASThreadFactory()
    ).apply { allowCoreThreadTimeOut(true) }

    private val workerHandler = ScheduledHandler(
        HandlerThread("CASHandler").apply { start() }.looper
    )

    /**
     * On the main looper it calls action directly, since blocking on its own queue would never
     * finish. Otherwise it posts a FutureTask and blocks, where timeout 0 waits forever and other
     * values are seconds. A thrown exception then arrives wrapped in ExecutionException, and an
     * overrun raises TimeoutException.
     */
    fun <T> callOnMainThread(timeout: Long, @MainThread action: Callable<T>): T {
        return if (mainHandler.looper == Looper.myLooper()) {
            action.call()
        } else {
            val task = FutureTask(action)
            mainHandler.post(task)
            if (timeout == 0L) task.get() else task.get(timeout, TimeUnit.SECONDS)
        }
    }

    fun getWorkerHandler(): ScheduledHandler {
        return workerHandler
    }

    fun isReady(): Boolean {
        return AdsServices.isReady()
    }

    fun postToMainDelayed(delayMillis: Int, @MainThread action: Runnable): Cancelable {
        return mainHandler.schedule(delayMillis, action)
    }

    fun postToMain(@MainThread action: Runnable) {
        mainHandler.schedule(0, action)
    }

    fun postToWorkerDelayed(delayMillis: Int, @WorkerThread action: Runnable): Cancelable {
        return workerHandler.schedule(delayMillis, action)
    }

    fun postToWorker(@WorkerThread action: Runnable) {
        workerHandler.post(action)
    }

    fun executeInBackground(action: Runnable) {
        executor.execute(action)
    }

    fun postToWorkerNow(@WorkerThread action: Runnable) {
        workerHandler.schedule(0, action)
    }
}
