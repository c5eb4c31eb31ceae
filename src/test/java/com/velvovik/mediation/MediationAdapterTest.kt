/*
 * Tests MediationAdapter's initialization lifecycle through a TestAdapter whose initMain behaviour
 * each test swaps in. initialize calls initMain at once, but a success reaches listeners only when
 * the main looper runs, so tests idle it before checking. The cases cover queued listeners, a
 * listener added from another thread during delivery, the 30 s hold on an error, failures thrown
 * by initMain, network locks, failed verification and the 15 s timeout.
 * AdsServices.networkRegistry is global, so tearDown clears it after every test.
 */
package com.velvovik.mediation

import android.os.Looper
import com.velvovik.internal.services.AdsServices
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

open class TestAdapter : MediationAdapter("TestNet") {
    var inits = 0
    var verification: String? = null
    /**
     * A lambda with TestAdapter as receiver, so a test can call onInitialized or read inits inside
     * it; by default initialization succeeds during initMain.
     */
    var onInit: TestAdapter.() -> Unit = { onInitialized() }

    override fun initMain() {
        inits++
        onInit()
    }

    override fun getVersionAndVerify() = "1.0"
    override fun getRequiredVersion(): String? = null
    /**
     * Verification passes while verification is null.
     */
    override fun getVerifyError() = verification
}

/** Records each answer: "ok" when initialized, else the error message. */
class InitAnswers : MediationInitListener {
    val log = mutableListOf<String?>()
    override fun onMediationInitialized(wrapper: MediationAdapter) {
        // A failed adapter is recorded by its errorMessage, so failures appear as their text.
        log += if (wrapper.isInitialized) "ok" else wrapper.errorMessage
    }
}

@RunWith(RobolectricTestRunner::class)
class MediationAdapterTest {
    private val adapter = TestAdapter()
    private val answers = InitAnswers()

    private fun idleMain(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @After
    fun tearDown() {
        // The registry is shared, so adapters and locks would otherwise carry into the next test.
        AdsServices.networkRegistry.adapters.clear()
        AdsServices.networkRegistry.lockedNetworks = null
    }

    @Test
    fun unitWaitsForItsNetworkToInitialize() {
        // initNetwork finds the adapter by network name in this registry.
        AdsServices.networkRegistry.adapters["TestNet"] = adapter
        val unit = object : TestUnit() {
            val initialized = mutableListOf<MediationAdapter>()
            override fun onMediationInitialized(wrapper: MediationAdapter) {
                initialized += wrapper
            }
        }
        unit.initNetwork("TestNet")
        assertEquals(1, adapter.inits)
        assertFalse(adapter.isInitialized)
        // initMain has already run, but the success arrives only once the main looper runs.
        idleMain(10)
        assertTrue(adapter.isInitialized)
        assertEquals(listOf<MediationAdapter>(adapter), unit.initialized)
        // Ready at once for the next unit.
        unit.initNetwork("TestNet")
        // A later call is answered without waiting and without another initMain.
        assertEquals(1, adapter.inits)
        assertSame(adapter, unit.initialized[1])
    }

    @Test
    fun listenersQueueWhileInitializing() {
        val other = InitAnswers()
        // answers is queued twice but told once, while other gets its own answer.
        adapter.initialize(answers)
        adapter.initialize(answers)
        adapter.initialize(other)
        idleMain(10)
        assertEquals(1, adapter.inits)
        assertEquals(listOf<String?>("ok"), answers.log)
        assertEquals(listOf<String?>("ok"), other.log)
    }

    @Test
    fun listenerQueuedFromWorkerWhileResultIsDeliveredIsNotified() {
        val inAdd = CountDownLatch(1)
        val delivered = CountDownLatch(1)
        // Queued first on the main thread so the worker's add has a listener to compare against.
        val first = object : MediationInitListener {
            override fun onMediationInitialized(wrapper: MediationAdapter) {}
            // Compared on the worker inside addListener; holds it there while the main thread delivers.
            override fun equals(other: Any?): Boolean {
                inAdd.countDown()
                delivered.await(300, TimeUnit.MILLISECONDS)
                return this === other
            }
        }
        adapter.initialize(first)
        // The worker adds answers during initialization, and first.equals holds it inside that
        // add.
        val worker = Thread { adapter.initialize(answers) }.apply { start() }
        inAdd.await()
        // Delivers the success on the main looper while the worker is still held in the add.
        idleMain(10)
        delivered.countDown()
        worker.join()
        // answers, added during delivery, still gets exactly one ok.
        assertEquals(listOf<String?>("ok"), answers.log)
    }

    @Test
    fun errorReturnsToIdleAfter30Seconds() {
        adapter.onInit = { onInitialized("no network") }
        adapter.initialize(answers)
        idleMain(10)
        assertEquals(listOf<String?>("no network"), answers.log)
        // 29 s after the error a new initialize answers at once with the kept error and does not
        // call initMain.
        idleMain(29_000)
        adapter.initialize(answers)
        assertEquals(1, adapter.inits)
        assertEquals("no network", answers.log[1])
        // At 30 s the adapter is idle again and initializes anew.
        idleMain(1_000)
        adapter.onInit = { onInitialized() }
        adapter.initialize(answers)
        idleMain(10)
        assertEquals(2, adapter.inits)
        assertEquals("ok", answers.log[2])
    }

    @Test
    fun initMainFailures() {
        // An exception from initMain is answered at once with its message.
        adapter.onInit = { throw IllegalStateException("boom") }
        adapter.initialize(answers)
        // A missing class is reported as SDK Not Found.
        adapter.onInit = { throw NoClassDefFoundError("com/network/Sdk") }
        val missing = TestAdapter().apply { onInit = adapter.onInit }
        missing.initialize(answers)
        assertEquals(listOf<String?>("boom", "SDK Not Found"), answers.log)
        // Waiting for an activity retries 2 s later when none is in front.
        val waiting = TestAdapter()
        // The first call throws ActivityNotFoundException and the retry 2 s later succeeds.
        waiting.onInit = { if (inits == 1) throw android.content.ActivityNotFoundException() else onInitialized() }
        waiting.initialize(answers)
        idleMain(2_010)
        assertEquals(2, waiting.inits)
        assertEquals("ok", answers.log[2])
    }

    @Test
    fun lockedNetworkWaitsForUnlock() {
        AdsServices.networkRegistry.adapters["TestNet"] = adapter
        // While TestNet is locked, initialize answers with a delay message and does not call
        // initMain.
        adapter.lockInitializeNetwork("TestNet")
        adapter.initialize(answers)
        assertEquals(0, adapter.inits)
        assertEquals(listOf<String?>("Delayed init cause by locked another network"), answers.log)
        // Unlocking starts the held initialization at once; its success still needs the main
        // looper.
        adapter.unlockInitializeNetwork("TestNet")
        assertEquals(1, adapter.inits)
        idleMain(10)
        assertEquals("ok", answers.log[1])
    }

    @Test
    fun failedVerificationAnswersAtOnce() {
        // A verify error is answered at once, without initMain.
        adapter.verification = "missing permission"
        adapter.initialize(answers)
        assertEquals(0, adapter.inits)
        assertEquals(listOf<String?>("missing permission"), answers.log)
        assertFalse(adapter.isInitialized)
    }

    @Test
    fun initializationTimesOutAfter15Seconds() {
        // initMain never reports, so only the timeout answers.
        adapter.onInit = {}
        adapter.initialize(answers)
        // Nothing at 14 999 ms; the cancel arrives at exactly 15 000.
        idleMain(14_999)
        assertEquals(emptyList<String?>(), answers.log)
        idleMain(1)
        assertEquals(listOf<String?>("canceled by time out"), answers.log)
        // A late success still reaches the kept listener.
        adapter.onInitialized()
        idleMain(10)
        assertTrue(adapter.isInitialized)
        assertEquals("ok", answers.log[1])
    }
}
