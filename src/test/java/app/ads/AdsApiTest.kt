/*
 * Robolectric tests of the ad layer. They cover config JSON lookups, banner sizing with and
 * without a registered network, type flags, network naming and registry queries, start-up, and
 * provider load and show. The network registry in AdsServices is static and shared by all tests.
 * tearDown clears it so each test starts with no adapters, and registering a TestAdapter under a
 * key is how a test makes a network appear installed.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import com.velvovik.internal.AdMob
import com.velvovik.internal.services.AdsServices
import com.velvovik.mediation.AdConfigJson
import com.velvovik.mediation.FullscreenAdController
import com.velvovik.mediation.IdNotFoundException
import com.velvovik.mediation.TestAdapter
import com.velvovik.mediation.TestUnit
import com.velvovik.sdk.base.TaskRunner
import com.velvovik.sdk.base.ValueList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdsApiTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Without this, adapters registered by one test would leak into the next; the check that
        // the installed-network list starts empty depends on it.
        AdsServices.networkRegistry.adapters.clear()
    }

    @Test
    fun adUnitIdsComeFromPrefixedKeys() {
        // Each typed getter reads the key formed as its prefix, an underscore and the given name,
        // such as "banner_id".
        val json = AdConfigJson("""{"banner_id":"b-1","inter_id":"i-1","reward_id":"r-1"}""")
        assertEquals("b-1", json.getBannerValue("id"))
        assertEquals("i-1", json.getInterstitialValue("id"))
        assertEquals("r-1", json.getRewardValue("id"))
    }

    @Test
    fun missingZeroOrEmptyIdsThrow() {
        // A numeric 0 and an empty string count as missing, just like absent keys. There is no
        // banner_id, so getBannerValue throws too.
        val json = AdConfigJson("""{"zero":0,"empty":"","num":7,"big":9000000000}""")
        val missing = listOf<() -> Any>(
            { json.getInt("zero") }, { json.getLong("zero") }, { json.getString("empty") },
            { json.getInt("none") }, { json.getString("none") }, { json.getBannerValue("id") },
        )
        for (read in missing) assertThrows(IdNotFoundException::class.java) { read() }
        // The message names the full prefixed key that was looked up.
        assertEquals("ID not found with key inter_id",
            assertThrows(IdNotFoundException::class.java) { json.getInterstitialValue("id") }.message)
        assertEquals(7, json.getInt("num"))
        // 9000000000 is outside the Int range, so it is read through getLong.
        assertEquals(9_000_000_000L, json.getLong("big"))
        // opt with a null key returns null instead of throwing.
        assertNull(json.opt(null))
    }

    @Test
    fun adaptiveBannerUsesAdMobHeightOrTheEstimate() {
        // The default screen is 320x470 dp: the estimate caps a 320 dp width at 50 dp.
        val estimate = AdSize.getAdaptiveBanner(context)
        assertEquals(320, estimate.width)
        assertEquals(50, estimate.height)
        assertTrue(estimate.isAdaptive)
        // Once an adapter is registered under that key, getAdaptiveBanner takes its height from
        // that network's calculation instead of the estimate.
        AdsServices.networkRegistry.adapters["AdMob"] = TestAdapter()
        val adaptive = AdSize.getAdaptiveBanner(context)
        val adMobHeight = AdMob.getAdaptiveHeight(context, 320, Configuration.ORIENTATION_UNDEFINED)
        assertEquals(adMobHeight, adaptive.height)
        assertNotEquals(estimate.height, adaptive.height)
    }

    @Test
    fun adaptiveEstimateRules() {
        // The qualifiers give an 800 by 1280 dp screen for the estimate rules below.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp")
        // 700 dp wide: the leaderboard ratio gives 87, under the 90 dp cap.
        assertEquals(87, AdSize.getAdaptiveSize(context, 700).height)
        // Narrow widths are raised to 320; 432-526 dp wide caps the height at 68.
        assertEquals(320, AdSize.getAdaptiveSize(context, 200).width)
        val landscape = AdSize.getAdaptiveSizeForOrientation(context, 500, Configuration.ORIENTATION_LANDSCAPE)
        assertEquals(68, landscape.height)
        // The large banner depends on the screen: LEADERBOARD on the 800 dp wide screen, BANNER on
        // a 320 dp one.
        assertEquals(AdSize.LEADERBOARD, AdSize.getLargeBanner(context))
        RuntimeEnvironment.setQualifiers("w320dp-h470dp")
        assertEquals(AdSize.BANNER, AdSize.getLargeBanner(context))
    }

    @Test
    fun sizesFitAndCompareWithoutTheirType() {
        // An adaptive 320 dp size equals the fixed BANNER and has the same hash, so equality
        // ignores whether a size is adaptive.
        assertEquals(AdSize.BANNER, AdSize.getAdaptiveSize(context, 320))
        assertEquals(AdSize.BANNER.hashCode(), AdSize.getAdaptiveSize(context, 320).hashCode())
        // For these fixed sizes findLargestFit returns the very same instance.
        for (size in listOf(AdSize.MEDIUM_RECTANGLE, AdSize.LEADERBOARD)) assertSame(size, size.findLargestFit())
    }

    @Test
    fun adTypeFlagsAndNetworkNames() {
        val flags = AdType.values().map { it.typeFlag }
        // The flags follow enum declaration order. The last type's 0 adds nothing to the mask, so
        // 1|2|4|64|8 gives 79.
        assertEquals(listOf(1, 2, 4, 64, 8, 0), flags)
        assertEquals(79, flags.reduce { mask, flag -> mask or flag })
        val names = listOf("Vungle", "AdMob", "Facebook", "PSVTarget", "Pangle")
        // Four registry names map to different names, while "Pangle" maps to itself.
        assertEquals(listOf("LiftoffMonetize", "GoogleAds", "AudienceNetwork", "CrossPromo", "Pangle"),
            names.map { NetworkUtils.mapNetworkName(it) })
        assertEquals(emptyList<String>(), NetworkUtils.getInstalledNetworks())
        AdsServices.networkRegistry.adapters["Pangle"] = TestAdapter()
        AdsServices.networkRegistry.adapters["AdMob"] = TestAdapter()
        // The list puts the later-registered key first, so its order does not follow insertion.
        assertEquals(listOf("AdMob", "Pangle"), NetworkUtils.getInstalledNetworks())
        assertTrue(NetworkUtils.isNetworkInstalled("Pangle"))
        assertFalse(NetworkUtils.isNetworkInstalled("Unity"))
    }

    @Test
    fun startHandsTheWholeConfigToTheInitializer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With forced testing on, TestUnit reports demo mode once the ads layer has started.
        val config = AdConfig().withForceTesting(true)
        config.appId = "app-1"
        config.activity = activity
        config.start()
        // The initializer receives the config object itself, not a copy, and start also leaves
        // TaskRunner ready and the activity reachable through TestUnit.
        assertSame(config, AdsServices.initializer.config)
        assertTrue(TaskRunner.isReady())
        assertTrue(TestUnit().isDemo())
        assertSame(activity, TestUnit().findActivity())
    }

    @Test
    fun providerLoadsAndShowsForTheManagersAppKey() {
        val log = mutableListOf<String>()
        // The stub manager only matters for its appKey; the provider is expected to pass that key
        // to the adapter.
        val manager = object : AdManager {
            override fun show(activity: Activity, callback: AdListener) = Unit
            override val isInitialized = true
            override val appKey = "key-1"
            override fun isAvailable(type: AdType) = false
            override fun isReady() = false
            override fun getState() = ValueList<AdTypeCallback>()
        }
        val controller = object : FullscreenAdController {
            override var isReady = false
            // Loading completes synchronously: the controller becomes ready and reports success
            // before returning.
            override fun loadAd(context: Context, landscape: Boolean, callback: AdLoadCallback) {
                isReady = true
                callback.onAdLoaded()
            }
            override fun showAd(activity: Activity, callback: AdListener, immersiveModeEnabled: Boolean) =
                log.plusAssign("shown")
        }
        // The adapter only returns the controller when the settings equal the manager's key
        // "key-1", so a wrong key would leave nothing to load or show.
        AdsServices.networkRegistry.adapters["TestNet"] = object : TestAdapter() {
            override fun initAppOpenAd(settings: String, manager: AdProvider) =
                controller.takeIf { settings == "key-1" }
        }
        val provider = AdProvider.createProvider(manager)
        provider.loadAd(context, object : AdLoadCallback {
            override fun onAdLoaded() = log.plusAssign("loaded")
            override fun onLoadFailed(error: AdError) = log.plusAssign("failed")
        })
        provider.showAd(Robolectric.buildActivity(Activity::class.java).setup().get())
        // The log order shows that the load callback ran and that showAd reached the controller
        // found through the registry.
        assertEquals(listOf("loaded", "shown"), log)
    }
}
