/*
 * Robolectric tests that drive MediationAdUnit subclasses through loading, failing, ignoring,
 * showing and native binding, checking status codes, penalties and which listener hears each
 * event. Each unit is joined to a MediationManager with a cpm of 2.5 and the TestNet config. Unit
 * state changes and load results go to one Events log, while what the app would see goes to an
 * AppListener behind a BaseContentWrapper. Work a unit posts to the worker or main looper runs
 * only inside settle, so tests call it before asserting on anything asynchronous.
 */
package com.velvovik.mediation

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ads.AdInfo
import app.ads.AdListener
import app.ads.AdSize
import app.ads.AdType
import app.ads.ExtendedAdListener
import com.velvovik.internal.content.BaseContentWrapper
import com.velvovik.internal.mediation.LoadListener
import com.velvovik.internal.mediation.MediationConfig
import com.velvovik.internal.mediation.MediationManager
import com.velvovik.sdk.base.TaskRunner
import com.velvovik.sdk.nativead.NativeAdView
import com.yandex.mobile.ads.nativeads.NativeAdException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Runs what the unit posted to the worker and the main thread, after [millis] have passed. */
fun settle(millis: Long = 0) {
    // Nothing posted runs until a looper is idled here, and the main clock moves first so main
    // tasks delayed by up to millis become due.
    val main = shadowOf(Looper.getMainLooper())
    // The worker looper belongs to TaskRunner's shared worker handler.
    val worker = shadowOf(TaskRunner.getWorkerHandler().looper)
    main.idleFor(Duration.ofMillis(millis))
    // Two rounds let a worker task post to the main thread and that task post once more before
    // returning; a longer chain would need more rounds.
    repeat(2) {
        worker.idle()
        main.idle()
    }
}

/**
 * Loads synchronously: each request is counted and, while answers is true, reports success at
 * once, so one settle is enough for the load result.
 */
open class TestUnit(id: String = "unit1") : MediationAdUnit(id) {
    var requests = 0
    /**
     * Set to false to leave a request pending, as the timeout test does.
     */
    var answers = true

    override fun requestAd() {
        requests++
        if (answers) onAdLoaded()
    }

    /**
     * Reports the show straight away, without doing anything with the activity.
     */
    override fun showAd(activity: Activity) = onAdShown()
}

class TestBanner : BannerAdUnit("banner1") {
    override var view: View? = null

    override fun requestAd() {
        // The view exists before BannerAdUnit handles the request.
        view = View(context)
        super.requestAd()
    }
}

/**
 * Collects unit state changes and load results in one copy-on-write list, so their relative order
 * can be asserted and it can be appended from any thread while a test reads it.
 */
class Events : UnitEventListener, LoadListener {
    val log = CopyOnWriteArrayList<String>()
    /**
     * Logged as "unit" plus the type number, so "unit0", "unit1" and "unit2" in assertions are
     * state types, not the default unit id.
     */
    override fun onUnitStateChanged(unit: MediationAd, type: Int) = log.plusAssign("unit$type")
    override fun onLoadSuccess(unit: MediationAdUnit) = log.plusAssign("loaded")
    override fun onLoadFailed(unit: MediationAdUnit) = log.plusAssign("failed")
}

/**
 * Acts as the app: records show, error, close and revenue callbacks in order, keeping the AdInfo
 * from onAdReady.
 */
class AppListener : ExtendedAdListener {
    val log = mutableListOf<String>()
    var paid: AdInfo? = null
    override fun onAdShown() = log.plusAssign("shown")
    override fun onAdError(message: String) = log.plusAssign("error:$message")
    override fun onClosed() = log.plusAssign("closed")
    override fun onAdReady(ad: AdInfo) {
        log += "paid"
        paid = ad
    }
}

/**
 * A native ad whose bind can be made to throw; destroyed shows whether the failed load released
 * the ad.
 */
class TestNative(private val bindError: Boolean = false) : MediationNativeAd() {
    var destroyed = false
    override fun onBindView(view: NativeAdView) {
        if (bindError) throw NativeAdException("bad layout")
    }
    override fun destroy() {
        destroyed = true
    }
}

@RunWith(RobolectricTestRunner::class)
class MediationAdUnitTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The manager and every joined unit report here, so one log holds both sources in order.
     */
    private val events = Events()
    private lateinit var manager: MediationManager

    @Before
    fun setUp() {
        // A fresh interstitial manager for each test; the banner test replaces it before joining.
        manager = MediationManager(context, AdType.Interstitial)
        manager.listener = events
    }

    /**
     * Reads the manager field at call time, so it must run after any replacement of the manager;
     * returns the same unit for chaining.
     */
    private fun <T : MediationAdUnit> T.joined(): T {
        initManager(manager, 2.5, MediationConfig("TestNet"))
        loadListener = events
        return this
    }

    /**
     * Gives a loaded unit with a content wrapper for the given app listener, and clears the load
     * events first so tests see only what happens while shown.
     */
    private fun shown(listener: AdListener): Pair<TestUnit, BaseContentWrapper> {
        val unit = TestUnit().joined()
        unit.beginRequest()
        settle()
        events.log.clear()
        val content = BaseContentWrapper(manager, listener)
        unit.contentListener = content
        return unit to content
    }

    @Test
    fun unitLoadsUnderItsManager() {
        val unit = TestUnit().joined()
        unit.beginRequest()
        settle()
        assertEquals(1, unit.requests)
        // 3 is the status a successful load leaves.
        assertEquals(3, unit.getStatusCode())
        assertTrue(unit.isAdCached())
        assertEquals(listOf("unit1", "loaded"), events.log)
    }

    @Test
    fun loadFailuresSetStatusTextAndPenalty() {
        // code, delay, status, text, penalty (-1: none)
        val cases = listOf(
            listOf(2, -1, 32, "No internet connection detected", 10_000),
            listOf(3, -1, 33, "No Fill", 30_000),
            listOf(6, -1, 36, "Invalid configuration", 500_000),
            listOf(1004, 5, 35, "Reached cap for user", 500_000),
            listOf(1001, 5000, 0, "", -1),
            listOf(4, 5000, 34, "", 5000),
            listOf(9, 5000, 30, "Internal error", 5000),
        )
        // Kotlin lists destructure into at most five components, hence five values per row; the
        // elements are Any, hence the casts.
        for ((code, delay, status, text, penalty) in cases) {
            events.log.clear()
            val unit = TestUnit().joined()
            // With delay -1, codes 2, 3 and 6 take their own penalties; 1004 gets 500 000 ms
            // despite a 5 ms delay; 4 and 9 use the 5000 ms delay as their penalty; 1001 leaves
            // status 0, no text and no penalty.
            unit.onAdFailedToLoad("failed", code as Int, delay as Int)
            settle()
            assertEquals("code $code", status, unit.getStatusCode())
            assertEquals(text, unit.getStatus())
            assertEquals("failed", unit.getError())
            // Time passes between the failure and this read, so the remaining penalty is compared
            // within a second.
            assertEquals((penalty as Int).toDouble(), unit.getPenaltyTimeLeft().toDouble(), 1000.0)
            // Any penalty blocks new requests; only the 1001 row stays allowed.
            assertEquals(penalty < 0, unit.isRequestAllowed())
            assertEquals(listOf("unit1", "failed"), events.log)
            // Without a content listener the failed unit is disposed.
            assertNull(unit.loadListener)
        }
    }

    @Test
    fun backoffGrowsByAThirdUpToTheCap() {
        val unit = TestUnit().joined()
        // Repeated No Fill failures without a delay each grow the penalty by a third: 30 000, then
        // 40 000, then 53 333.
        val penalties = (1..12).map {
            unit.onAdFailedToLoad(3)
            settle()
            unit.getPenaltyTimeLeft().toDouble()
        }
        assertEquals(30_000.0, penalties[0], 1000.0)
        assertEquals(40_000.0, penalties[1], 1000.0)
        assertEquals(53_333.0, penalties[2], 1000.0)
        // The tenth is 30 000 × (4/3)^9, about 399 500 ms; the eleventh would be about 532 700, so
        // it is held at 500 000.
        assertEquals(399_538.0, penalties[9], 1000.0)
        assertEquals(500_000.0, penalties[10], 1000.0)
        assertEquals(500_000.0, penalties[11], 1000.0)
        // An explicit delay resets the backoff, and a passed deadline allows requests again.
        unit.onAdFailedToLoad("short", 3, 1)
        settle()
        // Sleeps past the 1 ms delay so the deadline has gone by; -1 then means no penalty left.
        Thread.sleep(5)
        assertTrue(unit.isRequestAllowed())
        assertEquals(-1, unit.getPenaltyTimeLeft())
        // Starts again at 30 000 rather than growing from the cap.
        unit.onAdFailedToLoad(3)
        settle()
        assertEquals(30_000.0, unit.getPenaltyTimeLeft().toDouble(), 1000.0)
        assertFalse(unit.isRequestAllowed())
    }

    @Test
    fun timeoutTellsOnlyTheLoadListener() {
        val app = AppListener()
        val unit = TestUnit().joined()
        // The request stays open so only the timeout ends it.
        unit.answers = false
        val content = BaseContentWrapper(manager, app)
        unit.contentListener = content
        unit.beginRequest()
        unit.onRequestTimeout()
        settle()
        assertEquals("Timeout", unit.getStatus())
        // The timeout leaves a penalty, so no new request is allowed.
        assertFalse(unit.isRequestAllowed())
        assertEquals(listOf("unit1", "failed"), events.log)
        // Unlike a failure with no content, the app hears nothing and the unit keeps its content
        // listener.
        assertEquals(emptyList<String>(), app.log)
        assertSame(content, unit.contentListener)
    }

    @Test
    fun toggleIgnoreModeCycle() {
        val unit = TestUnit().joined()
        // Pairs of status before and after one toggle: 3 and 1 swap with 73 and 71, 33 goes to 72,
        // and 72 goes to 0 rather than back to 33.
        val steps = listOf(3 to 73, 73 to 3, 1 to 71, 71 to 1, 33 to 72, 72 to 0)
        for ((from, to) in steps) {
            unit.setStatusCode(from)
            unit.toggleIgnoreMode()
            assertEquals("from $from", to, unit.getStatusCode())
        }
        unit.setStatusCode(72)
        assertEquals("Ignored", unit.getStatus())
        assertFalse(unit.isRequestAllowed())
        // Six "unit0" events, as many as the toggles.
        assertEquals(List(6) { "unit0" }, events.log)
    }

    @Test
    fun shownAdReportsClicksCloseAndRevenue() {
        val app = AppListener()
        val (unit, content) = shown(app)
        // showAd needs an activity, but TestUnit only reports the show.
        unit.showAd(Robolectric.buildActivity(Activity::class.java).setup().get())
        // The two clicks are tracked as a single Click event.
        unit.onAdClicked()
        unit.onAdClicked()
        unit.onAdRevenuePaid(0.0025, 1)
        unit.onAdClosed()
        // Lets delayed main-thread work from revenue and close, up to 200 ms, run.
        settle(200)
        assertEquals(listOf("Click"), content.trackedEvents)
        val impression = content.impression!!
        assertEquals(0.0025, impression.revenue, 1e-9)
        assertEquals("TestNet", impression.getNetwork())
        assertEquals("unit1", impression.getIdentifier())
        // onAdReady carries the impression after revenue, between show and close.
        assertEquals(listOf("shown", "paid", "closed"), app.log)
        assertSame(impression, app.paid)
        // The load listener hears nothing while the ad is shown.
        assertEquals(emptyList<String>(), events.log)
        // The closed ad's unit is disposed.
        assertNull(unit.contentListener)
        assertEquals(0, unit.getStatusCode())
    }

    @Test
    fun revenueRules() {
        // Far below the cpm (2.5 / 1000): a waterfall impression failure, still recorded.
        val (unit, content) = shown(AppListener())
        // 0.0019 is 76% of the 0.0025 cpm price; it counts as a failure, logged as a state event
        // of type 2, yet the revenue is recorded.
        unit.onAdRevenuePaid(0.0019, 1)
        assertEquals(listOf("unit2"), events.log)
        assertEquals(0.0019, content.impression!!.revenue, 1e-9)
        // A second report on the same content is ignored.
        unit.onAdRevenuePaid(0.5, 1)
        assertEquals(0.0019, content.impression!!.revenue, 1e-9)
        // No revenue: a failure, and the impression is priced from the unit's cpm.
        shown(AppListener()).let { (next, nextContent) ->
            next.onAdRevenuePaid(0.0, 1)
            assertEquals(listOf("unit2"), events.log)
            // With zero revenue, 2.5 / 1000 = 0.0025 is used as the impression's revenue.
            assertEquals(0.0025, nextContent.impression!!.revenue, 1e-9)
        }
    }

    @Test
    fun failuresWhileShownGoToTheContentListener() {
        val app = AppListener()
        val (unit, content) = shown(app)
        // Reported to the app as an error with a fixed message.
        unit.onAdNotReadyToShow()
        settle()
        assertEquals(listOf("error:Ad not ready"), app.log)
        // A load failure of a non-banner is told to the content only, and the unit is kept.
        unit.onAdFailedToLoad("gone", 3)
        settle()
        assertEquals(listOf("error:Ad not ready", "error:gone"), app.log)
        // Only the state change is logged; with content attached the load listener hears no
        // failure.
        assertEquals(listOf("unit1"), events.log)
        assertSame(content, unit.contentListener)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun bannerTakesTheManagersSizeAndLoads() {
        // Replaced before joined, which reads the manager field when it runs.
        manager = MediationManager(context, AdType.Banner, AdSize.MEDIUM_RECTANGLE)
        manager.listener = events
        val banner = TestBanner().joined()
        assertSame(AdSize.MEDIUM_RECTANGLE, banner.size)
        assertEquals(2, banner.sizeId)
        val params = banner.createLayoutParams()
        // xhdpi is density 2, so 600 × 500 px are 300 × 250 dp.
        assertEquals(600, params.width)
        assertEquals(500, params.height)
        banner.beginRequest()
        settle()
        assertEquals(3, banner.getStatusCode())
        assertEquals(listOf("unit1", "loaded"), events.log)
    }

    @Test
    fun bannerSizeIds() {
        val banner = TestBanner().joined()
        assertSame(AdSize.BANNER, banner.size)
        val cases = listOf(AdSize.BANNER to 0, AdSize.LEADERBOARD to 1, AdSize.MEDIUM_RECTANGLE to 2)
        for ((size, id) in cases) {
            banner.size = size
            assertEquals(id, banner.sizeId)
        }
        // An adaptive 700 dp size fits a BANNER, whose size the layout then takes.
        banner.size = AdSize.getAdaptiveSize(context, 700)
        assertEquals(0, banner.sizeId)
        // At the default density one dp is one pixel, so 320 is BANNER's width.
        assertEquals(320, banner.createLayoutParams().width)
        assertEquals(700, banner.createAdaptiveLayout().width)
    }

    @Test
    fun bannerShowFailureIsAFailedLoad() {
        val app = AppListener()
        val banner = TestBanner().joined()
        val content = BaseContentWrapper(manager, app)
        banner.contentListener = content
        // A banner's show failure is handled as a load failure with the Internal error status,
        // keeping its message as the error.
        banner.showFailed("no view")
        settle()
        assertEquals("Internal error", banner.getStatus())
        assertEquals("no view", banner.getError())
        assertEquals(listOf("unit1", "failed"), events.log)
        // As with a timeout, the app is not told and the content stays attached.
        assertEquals(emptyList<String>(), app.log)
        assertSame(content, banner.contentListener)
    }

    @Test
    fun nativeAdBindsIntoAViewAndReportsLoaded() {
        val unit = TestUnit().joined()
        // Title, body and image are set first because loadNativeAd binds the view from them.
        val ad = TestNative().apply {
            setTitle("Title")
            setBody("Body")
            setImage(ColorDrawable(Color.RED))
        }
        val view = ad.loadNativeAd(unit, AdSize.MEDIUM_RECTANGLE) as NativeAdView
        settle()
        // The view's first child holds the title, the body, the Ad label and the image, in that
        // order.
        val content = view.getChildAt(0) as ViewGroup
        val texts = (0 until 3).map { (content.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("Title", "Body", "Ad"), texts)
        assertSame(ad.getImage(), (content.getChildAt(3) as ImageView).drawable)
        // The view keeps a reference to the ad it shows.
        assertSame(ad, view.pendingAd?.get())
        assertEquals(3, unit.getStatusCode())
        assertEquals(listOf("unit1", "loaded"), events.log)
    }

    @Test
    fun nativeBindFailureIsAFailedLoad() {
        val unit = TestUnit().joined()
        val ad = TestNative(bindError = true)
        // A throwing bind makes loadNativeAd return null instead of a view.
        assertNull(ad.loadNativeAd(unit, AdSize.BANNER))
        settle()
        assertEquals("Internal error", unit.getStatus())
        // The exception's message becomes the unit's error.
        assertEquals("bad layout", unit.getError())
        assertTrue(ad.destroyed)
        assertEquals(listOf("unit1", "failed"), events.log)
    }

    @Test
    fun nativeContentRules() {
        val ad = TestNative()
        // Counts below 1000, and negative ones, give no text; larger ones are cut down, not
        // rounded: 1500 is 1K, 999 999 is 999K and 2 500 000 is 2M.
        val counts = listOf(999 to null, 1500 to "1K", 999_999 to "999K", 2_500_000 to "2M", -5 to null)
        for ((count, text) in counts) {
            ad.setDownloadCount(count)
            assertEquals(text, ad.getDownloadsText())
        }
        // With neither a drawable nor a URI there is no default view.
        assertNull(ad.createDefaultView(context))
        val uri = Uri.parse("content://ads/image.png")
        val png = ByteArrayOutputStream()
        // A real 4×4 PNG served by the shadow content resolver, so the URI decodes to a drawable.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream(png.toByteArray()))
        ad.setImageUri(uri)
        assertNotNull((ad.createDefaultView(context) as ImageView).drawable)
        // A drawable wins over the URI.
        ad.setImage(ColorDrawable(Color.BLUE))
        assertSame(ad.getImage(), (ad.createDefaultView(context) as ImageView).drawable)
    }
}
