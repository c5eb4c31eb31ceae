/*
 * Base class for per-network ad adapters: it runs an initialization state machine, queues
 * listeners for the result, and offers hooks that subclasses override to build banner, fullscreen
 * and bidding units. initialize validates through getVerifyError, queues the listener and calls
 * startInit, which runs initMain on the caller's thread. The subclass reports back through
 * onInitialized, which moves to the main thread, sets the state and notifies listeners. A 15000 ms
 * watchdog can switch to timeout, and an errored adapter returns to idle after 30000 ms. Network
 * names in the shared locked list put startInit into a delay until unlockInitializeNetwork
 * restarts it.
 */
package com.velvovik.mediation

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import androidx.annotation.CallSuper
import androidx.annotation.EmptySuper
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import app.ads.AdProvider
import app.ads.AdSize
import app.ads.SdkSettings
import com.velvovik.internal.ClassUtils
import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.mediation.MediationConfig
import com.velvovik.internal.services.AdsServices
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.sdk.base.TaskRunner
import kotlin.reflect.KClass
import org.json.JSONException
import config.SettingsProvider

/**
 * net is the key used in log lines, in the shared locked-network list and in the adapter registry
 * lookup.
 */
abstract class MediationAdapter(val net: String) {

    var appID: String = ""
    /**
     * Holds one of the STATE_ constants at the end of the file; it is read and written from both
     * worker and main threads.
     */
    internal var state = STATE_IDLE
    /**
     * Reason for the last failure or delay; cleared when a start proceeds or succeeds.
     */
    internal var errorMessage: String? = null

    val contextService: ContextService
        get() = AdsServices.contextService

    val settings: SdkSettings
        get() = SettingsProvider.adSettings

    /**
     * Subclasses may override this to report their SDK's own readiness; initialize and
     * onInitialized both check it before trusting state.
     */
    open val isInitialized: Boolean
        get() = state == STATE_INITIALIZED

    internal val adTypeECPM = FloatArray(3)


    @WorkerThread
    abstract fun initMain()

    @WorkerThread
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    abstract fun getVersionAndVerify(): String

    @WorkerThread
    abstract fun getRequiredVersion(): String?

    @EmptySuper
    @WorkerThread
    open fun getAdapterVersion(): String {
        return ""
    }

    @EmptySuper
    @MainThread
    open fun initMainFromSecondProcess(context: Context) {
    }

    @get:WorkerThread
    open val isEarlyInit: Boolean
        get() = false

    /**
     * These defaults throw, so a network that supports a format must override the matching init
     * method.
     */
    @WorkerThread
    @Throws(JSONException::class)
    open fun initBanner(info: NetworkInfo, size: AdSize): BannerAdUnit {
        throw NotImplementedError()
    }

    @WorkerThread
    @Throws(JSONException::class)
    open fun initInterstitial(info: NetworkInfo): MediationAdUnit {
        throw NotImplementedError()
    }

    @WorkerThread
    @Throws(JSONException::class)
    open fun initRewarded(info: NetworkInfo): MediationAdUnit {
        throw NotImplementedError()
    }

    open fun initAppOpenAd(
        settings: String,
        manager: AdProvider
    ): FullscreenAdController? {
        return null
    }

    /**
     * Marks an idle adapter as initialized without running initMain; in any other state it does
     * nothing, so an error or a start in progress is left as it is.
     */
    protected fun skipInitialize() {
        if (state == STATE_IDLE) {
            state = STATE_INITIALIZED
        }
    }

    @WorkerThread
    internal fun initialize(listener: MediationInitListener? = null) {
        // If an overridden isInitialized already says ready, state is synced so the when below
        // takes the else branch and answers the listener at once.
        if (isInitialized) {
            state = STATE_INITIALIZED
            errorMessage = null
        }
        when (state) {
            STATE_IDLE -> {
                // A failed check has already set STATE_ERROR, so the listener is answered
                // immediately rather than queued.
                if (validateBeforeInit()) {
                    if (listener != null) addListener(listener)
                    state = STATE_INITIALIZING
                    startInit()
                } else {
                    listener?.onMediationInitialized(this)
                }
            }
            // While a start is pending the listener is only queued; in the initialized, timeout,
            // error or delay states it is called right away and not kept.
            STATE_INITIALIZING -> if (listener != null) addListener(listener)
            else -> listener?.onMediationInitialized(this)
        }
    }

    /**
     * Only a first attempt or a delayed one goes ahead; the Activity retry reaches this while
     * still initializing, and unlockInitializeNetwork reaches it from the delay state.
     */
    private fun startInit() {
        if (state == STATE_INITIALIZING || state == STATE_DELAY) {
            val lockedNetworks = AdsServices.networkRegistry.lockedNetworks
            // Listeners are notified of the delay but kept, so they also hear the later outcome.
            if (lockedNetworks?.contains(net) == true) {
                if (AdsServices.isLogEnabled) {
                    Log.d(TAG, "Initialization [$net] Delayed init cause by locked another network")
                }
                state = STATE_DELAY
                errorMessage = "Delayed init cause by locked another network"
                notifyListeners()
                return
            }
            errorMessage = null
            if (AdsServices.isLogEnabled) {
                Log.d(TAG, "Initialization [$net] Begin")
            }
            try {
                initMain()
                // Success usually arrives later through onInitialized, which posts, so state is
                // often still initializing here and the watchdog is armed.
                if (!isInitialized && state == STATE_INITIALIZING) {
                    TaskRunner.postToMainDelayed(15000) { checkInitTimeout() }
                }
            } catch (ignored: ActivityNotFoundException) {
                if (AdsServices.isLogEnabled) {
                    Log.d(TAG, "Initialization [$net] Delayed to wait Activity")
                }
                val runnable = Runnable { retryInit() }
                if (!AdsServices.postWhenActivityReady(runnable))
                    TaskRunner.postToMainDelayed(2000, runnable)
            } catch (e: Throwable) {
                // Unlike onInitialized, this path schedules no return to idle, and listeners are
                // released after the single notification.
                state = STATE_ERROR
                errorMessage = if (e is NoClassDefFoundError || e is ClassNotFoundException) {
                    "SDK Not Found"
                } else {
                    Log.e(TAG, "Initialization [$net] failed: ${e.javaClass.name}", e)
                    e.message
                }
                notifyListeners()
                clearListeners()
            }
        }
    }

    /**
     * Does nothing if onInitialized already moved the state, and logs rather than propagates
     * anything an overriding onInitializeTimeout throws.
     */
    private fun checkInitTimeout() {
        try {
            if (!isInitialized && state == STATE_INITIALIZING) {
                onInitializeTimeout()
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Initialization [$net] timeout error: ${e.javaClass.name}", e)
        }
    }

    private fun retryInit() {
        startInit()
    }

    @EmptySuper
    open fun onDebugModeChanged(debug: Boolean) {
    }

    @EmptySuper
    open fun onUserPrivacyChanged(privacy: PrivacySettings) {
    }

    internal fun validateBeforeInit(): Boolean {
        @Suppress("TooGenericExceptionCaught")
        val error: String? = try {
            getVerifyError()
        } catch (e: Throwable) {
            e.toString()
        }?.ifEmpty { null }
        if (error != null) {
            Log.e(TAG, "Initialization [$net] Verification failed: $error")
            state = STATE_ERROR
            errorMessage = error
            return false
        }
        return true
    }

    @EmptySuper
    @WorkerThread
    open fun getVerifyError(): String? {
        return null
    }

    @EmptySuper
    @WorkerThread
    open fun getIntegrationError(context: Context): String? {
        return null
    }

    @EmptySuper
    @WorkerThread
    open fun getNetworkClass(): KClass<out Any> {
        return MediationAdapter::class
    }

    @EmptySuper
    open fun onMuteAdSoundsChanged(muted: Boolean) {
    }

    @Synchronized
    private fun notifyListeners() {
        // Callbacks run while this adapter's monitor is held, the same lock that addListener and
        // clearListeners take.
        initListeners?.forEach { it.onMediationInitialized(this) }
    }

    /**
     * work is posted to the main thread after delay ms (10 by default), so state changes land
     * there whatever thread the subclass calls from.
     */
    fun onInitialized(error: String? = null, delay: Int = 10) {
        TaskRunner.postToMainDelayed(delay) {
            if (error == null) {
                if (AdsServices.isLogEnabled) {
                    Log.d(TAG, "Initialization [$net] Successes")
                }
                state = STATE_INITIALIZED
                errorMessage = null
            }

            // Reached on an error, or when error is null but an overridden isInitialized still
            // reports false; both end in STATE_ERROR.
            if (!isInitialized) {
                val errorText = error ?: "Adapter logic error. Override isInitialized is wrong!"
                Log.e(TAG, "Initialization [$net] $errorText")
                state = STATE_ERROR
                errorMessage = errorText
                // Allow a new initialization attempt later
                TaskRunner.postToMainDelayed(30000) {
                    // The reset applies only if nothing changed the state during the 30000 ms,
                    // after which initialize can validate and start again.
                    if (state == STATE_ERROR) {
                        state = STATE_IDLE
                        errorMessage = null
                        if (AdsServices.isLogEnabled) {
                            Log.d(TAG, "Initialization [$net] Restored")
                        }
                    }
                }
            }
            notifyListeners()
            // Listeners are cleared only on success; after an error they stay, so the outcome of a
            // later retry also reaches them.
            if (error == null) clearListeners()
        }
    }

    @CallSuper
    open fun onInitializeTimeout() {
        // Listeners are kept, so a late onInitialized can still move a timed-out adapter to
        // initialized and notify them.
        state = STATE_TIMEOUT
        errorMessage = "canceled by time out"
        Log.e(TAG, "Initialization [$net] canceled by time out")
        notifyListeners()
    }

    open val isWaterfallAllowedWithBidding: Boolean
        get() = false

    val isAvoidAndroid8ANRAllowed: Boolean
        get() = (AdsServices.flags and 1) != 1

    open fun supportBidding(): Int = 1031

    @Deprecated("Use NetworkInfo.getKey() instead")
    fun getRemoteField(type: Int, adSize: AdSize?, mrec: Boolean, lead: Boolean): String {
        return MediationConfig(null, null, 15).getKey("rtb", type, adSize, mrec, lead)
    }

    @EmptySuper
    @WorkerThread
    @Throws(JSONException::class)
    open fun initBidding(adType: Int, info: NetworkInfo, adSize: AdSize?): BiddingUnit? {
        return null
    }

    @EmptySuper
    @WorkerThread
    @Throws(JSONException::class)
    open fun prepareSettings(info: NetworkInfo) {
    }

    @WorkerThread
    open fun connectToOwnMediation(unit: BiddingUnit) {
    }

    @WorkerThread
    open fun migrateToMediation(
        network: String,
        adType: Int,
        info: NetworkInfo
    ) {
        // The default only reapplies the current privacy settings and ignores all three arguments.
        onUserPrivacyChanged(privacySettings)
    }

    fun getMetaData(key: String): String? {
        // Any error while reading the metadata is logged and turned into null.
        try {
            return AdsServices.metaData[key]
        } catch (e: Throwable) {
            ErrorLogger.logError(e, "Get CAS Metadata: ", TAG, e)
        }
        return null
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun getConstValue(className: String, constName: String): String {
        // An unknown class or a null field value gives an empty string, while a missing field
        // throws.
        val adapterClass = ClassUtils.findClass(className) ?: return ""
        return adapterClass.getDeclaredField(constName)?.get(null)?.toString() ?: ""
    }

    @WorkerThread
    fun lockInitializeNetwork(network: String) {
        val networks = AdsServices.networkRegistry
        networks.lockedNetworks.apply {
            if (this == null) {
                networks.lockedNetworks = mutableListOf(network)
            } else {
                add(network)
            }
        }
    }

    @WorkerThread
    fun unlockInitializeNetwork(network: String) {
        val networks = AdsServices.networkRegistry
        networks.lockedNetworks?.remove(network)
        networks.adapters[network]?.apply {
            if (state == STATE_DELAY) startInit()
        }
    }

    val userID: String
        get() = AdsServices.userID

    val privacySettings: PrivacySettings
        get() = AdsServices.privacySettings

    val isDemoAdMode: Boolean
        get() = AdsServices.isDemoMode()

    private var initListeners: ArrayList<MediationInitListener>? = null

    @Synchronized
    private fun addListener(listener: MediationInitListener) {
        initListeners.also { listeners ->
            if (listeners == null) {
                initListeners = arrayListOf(listener)
            } else {
                listeners.forEach {
                    if (it == listener) return
                }
                initListeners?.add(listener)
            }
        }
    }

    @Synchronized
    private fun clearListeners() {
        initListeners = null
    }

    /**
     * Debug output only when logging is enabled, whereas warning always writes.
     */
    fun log(message: String) {
        if (AdsServices.isLogEnabled) {
            Log.d(TAG, "In [$net] $message")
        }
    }

    fun warning(message: String) {
        Log.w(TAG, "In [$net] $message")
    }
}

private const val TAG = "CAS.AI"

// Adapter initialization states
private const val STATE_INITIALIZED = 0
/**
 * Initial state and the state an error returns to after 30000 ms; initialize begins work only from
 * here.
 */
private const val STATE_IDLE = 1
private const val STATE_INITIALIZING = 2
/**
 * Set by the watchdog; initialize answers at once in this state, yet a late successful
 * onInitialized still wins.
 */
private const val STATE_TIMEOUT = 40
private const val STATE_ERROR = 52
/**
 * Set while this network's name is in the locked list; unlockInitializeNetwork calls startInit to
 * leave it.
 */
private const val STATE_DELAY = 71
