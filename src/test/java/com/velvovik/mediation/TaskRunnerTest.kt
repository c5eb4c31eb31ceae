/*
 * Tests TaskRunner's thread helpers and the HandlerTask and ValueList types beside it, under
 * Robolectric, where the main looper runs only when the test idles it. callFromWorker shows that
 * callOnMainThread from another thread blocks until the main looper runs the block, or throws
 * TimeoutException if it never does. Delayed tasks on both loopers are checked for timing and
 * cancellation.
 */
package com.velvovik.mediation

import android.os.Handler
import android.os.Looper
import com.velvovik.sdk.base.HandlerTask
import com.velvovik.sdk.base.TaskRunner
import com.velvovik.sdk.base.ValueList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
    private val main = shadowOf(Looper.getMainLooper())

    /**
     * Calls from a new thread and returns the block's result or the exception it threw.
     */
    private fun callFromWorker(timeout: Long, idleMain: Boolean): Any? {
        val result = AtomicReference<Any?>()
        val caller = thread {
            result.set(
                try {
                    TaskRunner.callOnMainThread(timeout) { Thread.currentThread() }
                } catch (e: Exception) {
                    e
                }
            )
        }
        // The test thread is the main thread, so idling here is what lets the posted block run;
        // join(5) keeps the loop polling.
        while (caller.isAlive) {
            if (idleMain) main.idle()
            caller.join(5)
        }
        return result.get()
    }

    @Test
    fun callOnMainThreadRunsInlineOrWaits() {
        // On the main thread the block runs inline and returns the caller's own thread.
        assertSame(Thread.currentThread(), TaskRunner.callOnMainThread(1) { Thread.currentThread() })
        // From another thread the call waits until the main looper has run it.
        assertSame(Thread.currentThread(), callFromWorker(5, idleMain = true))
        assertTrue(callFromWorker(1, idleMain = false) is TimeoutException)
    }

    @Test
    fun delayedTasksCanBeCancelled() {
        val runs = mutableListOf<String>()
        val kept = TaskRunner.postToMainDelayed(100) { runs += "kept" }
        val dropped = TaskRunner.postToMainDelayed(100) { runs += "dropped" }
        dropped.cancel()
        assertFalse(dropped.isActive())
        main.idleFor(Duration.ofMillis(99))
        assertEquals(emptyList<String>(), runs)
        main.idleFor(Duration.ofMillis(1))
        assertEquals(listOf("kept"), runs)
        assertFalse(kept.isActive())
        // One worker task is cancelled; advancing the main clock makes the other due before the
        // worker looper is idled.
        TaskRunner.postToWorkerDelayed(50) { runs += "worker" }.cancel()
        TaskRunner.postToWorkerDelayed(50) { runs += "worker" }
        main.idleFor(Duration.ofMillis(50))
        shadowOf(TaskRunner.getWorkerHandler().looper).idle()
        assertEquals(listOf("kept", "worker"), runs)
    }

    @Test
    fun handlerTaskRunsWhileInvokeAsksToContinue() {
        val task = object : HandlerTask() {
            var calls = 0
            // Returns true on the first call (1 < 2) and false on the second (2 < 2).
            override fun invoke() = ++calls < 2
        }
        task.run()
        assertTrue(task.isActive())
        task.run()
        // The third run finds the task inactive and does not invoke it.
        task.run()
        assertFalse(task.isActive())
        assertEquals(2, task.calls)
        // A cancelled task does not run.
        task.setHandler(Handler(Looper.getMainLooper()))
        task.cancel()
        task.run()
        assertEquals(2, task.calls)
    }

    @Test
    fun valueListKeepsOneOccurrenceAtTheFront() {
        val list = ValueList<String>()
        // The last value equals "a" but is a separate String, so it is matched by equality and not
        // added again.
        for (value in listOf("a", "b", "c", String(charArrayOf('a')))) list.add(value)
        list.remove("b")
        // Walks the linked nodes from the head.
        val values = generateSequence(list.getHead()) { it.getNext() }.map { it.getValue() }.toList()
        assertEquals(listOf("a", "c"), values)
    }
}
