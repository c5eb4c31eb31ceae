/*
 * Base class for one mediated ad placement that tracks its request state as a status code, an
 * error message and one time stamp. beginRequest stamps the start time and sets loading. The
 * success, failure, timeout and setErrorDelay callbacks then set the status and either clear the
 * stamp or turn it into a future deadline, which isRequestAllowed and getPenaltyTimeLeft read.
 * Codes 71 to 73 form an ignore mode driven by toggleIgnoreMode, and several transitions keep code
 * 71. The manager is held only weakly, and settings and services are read from SettingsProvider
 * and AdsServices on each call.
 */
package com.velvovik.mediation

import androidx.annotation.CallSuper
import androidx.annotation.WorkerThread
import app.ads.AdInfo
import app.ads.AdType
import app.ads.SdkSettings
import com.velvovik.internal.DelayUtils
import com.velvovik.internal.WeakReferenceHolder
import com.velvovik.internal.mediation.MediationManager
import com.velvovik.internal.mediation.MediationConfig
import com.velvovik.internal.services.AdsServices
import config.SettingsProvider
import org.json.JSONException
import java.lang.ref.WeakReference
import kotlin.math.min

@Suppress("MemberVisibilityCanBePrivate")
abstract class MediationAd : AdInfo {

    private var placementId: String

    private var networkInfo: NetworkInfo

    private var priceAccuracy: Int = 0

    /**
     * Weak reference so the ad does not keep its manager alive; getAdType falls back to
     * AdType.None once it is gone.
     */
    private val managerRef = WeakReferenceHolder(null)

    private var creativeIdentifier: String? = null

    /**
     * Start time of a running request, a future deadline after a failure, or 0 when cleared.
     */
    private var lastResponseTime = 0L

    /**
     * Milliseconds of backoff used for failures with a negative delay; it grows with each such
     * failure and resets on success or a fixed delay.
     */
    private var retryDelay: Int

    private var statusCode = 0
    private var error: String = ""

    constructor(placementId: String, net: String) : this(placementId, MediationConfig(net))

    constructor(placementId: String, networkInfo: NetworkInfo) {
        this.placementId = placementId
        this.networkInfo = networkInfo
        retryDelay = DelayUtils.initialRetryDelay(SettingsProvider.adSettings)
    }

    internal fun getManager(): MediationManager? {
        return managerRef.reference?.get() as MediationManager?
    }

    internal fun setManager(manager: MediationManager?) {
        managerRef.reference = if (manager == null) null else WeakReference(manager)
    }

    override fun getAdType(): AdType {
        return getManager()?.getAdType() ?: AdType.None
    }

    override fun getNetwork(): String {
        return networkInfo.name
    }

    fun getNetworkInfo(): NetworkInfo {
        return networkInfo
    }

    fun setNetworkInfo(value: NetworkInfo) {
        networkInfo = value
    }

    override fun getIdentifier(): String {
        return placementId
    }

    fun getPlacementId(): String {
        return placementId
    }

    fun setPlacementId(value: String) {
        placementId = value
    }

    final override fun getCreativeIdentifier(): String? {
        return creativeIdentifier
    }

    fun setCreativeIdentifier(value: String?) {
        creativeIdentifier = value
    }

    final override fun getPriceAccuracy(): Int {
        return priceAccuracy
    }

    fun setPriceAccuracy(value: Int) {
        priceAccuracy = value
    }

    fun getStatusCode(): Int {
        return statusCode
    }

    internal fun setStatusCode(value: Int) {
        statusCode = value
    }

    /**
     * Checks the status code and current request delay.
     * Returns true if the status is below 40 and the request delay has passed.
     */
    internal open fun isRequestAllowed(): Boolean {
        // During a request the stamp is in the past, so only the status matters; codes 40 and
        // above, including the ignore codes, block regardless of time.
        return statusCode < 40 && lastResponseTime < System.currentTimeMillis()
    }

    /**
     * Returns the remaining penalty delay before repeated ad loading.
     */
    fun getPenaltyTimeLeft(): Int {
        // For example, a deadline 3000 ms ahead gives 3000, while a cleared stamp or a past
        // request start gives -1.
        if (lastResponseTime > 0) {
            val timeLeft = lastResponseTime - System.currentTimeMillis()
            if (timeLeft >= 0) return timeLeft.toInt()
        }
        return -1
    }

    /**
     * Beautiful string with Status of Ad request/ads state.
     */
    fun getStatus(): String {
        when (statusCode) {
            0 -> return ""
            1 -> return "Pending"
            2 -> return "Loading"
            3 -> return ""
            30 -> return "Internal error"
            32 -> return "No internet connection detected"
            33 -> return "No Fill"
            35 -> return "Reached cap for user"
            36 -> return "Invalid configuration"
            40 -> return "Timeout"
            41 -> return "Below Floor"
            51 -> return "Not supported"
            52 -> return "Init failed"
            in 71..73 -> return "Ignored"
            else -> {
                return ""
            }
        }
    }

    fun getError(): String {
        return error
    }

    fun setError(value: String) {
        error = value
    }

    fun getAdSettings(): SdkSettings {
        return SettingsProvider.adSettings
    }

    fun getContextService(): ContextService {
        return AdsServices.contextService
    }

    fun getUserID(): String {
        return AdsServices.userID
    }

    fun getImpressionDepth(): Int {
        return AdsServices.impressionDepth
    }

    fun getLifetimeRevenue(): Double {
        // Divides the stored total by one million, so 2_500_000 becomes 2.5.
        return AdsServices.lifetimeRevenue / 1_000_000.0
    }

    /**
     * Milliseconds since the stored response time, or 0 when it is not set.
     */
    internal fun getLastResponseTime(): Long {
        // After a failure the stamp is a future deadline, so the result is negative until that
        // deadline passes.
        return if (lastResponseTime > 0) System.currentTimeMillis() - lastResponseTime else 0
    }

    fun isDemo(): Boolean {
        return AdsServices.isDemoMode()
    }

    fun getPrivacySettings(): PrivacySettings {
        return AdsServices.privacySettings
    }

    fun getVersionInfo(): String {
        return try {
            AdsServices.networkRegistry.findAdapter(getNetwork())?.getAdapterVersion() ?: ""
        } catch (ignored: Throwable) {
            ""
        }
    }

    /**
     * This callback called from worker thread.
     */
    @WorkerThread
    @CallSuper
    @Throws(JSONException::class)
    open fun beginRequest() {
        error = ""
        statusCode = 2
        lastResponseTime = System.currentTimeMillis()
    }

    @WorkerThread
    @CallSuper
    open fun onRequestSuccess() {
        // Ignore code 71 survives success; the backoff and any pending deadline are reset either
        // way.
        if (statusCode != 71) {
            error = ""
            statusCode = 3
        }
        retryDelay = DelayUtils.initialRetryDelay(SettingsProvider.adSettings)
        lastResponseTime = 0
    }

    /**
     * This callback called from worker thread.
     */
    @WorkerThread
    @CallSuper
    open fun onRequestFailed(message: String, errorCode: Int, delay: Int) {
        // Error codes map to status 30 plus the code up to 6, else 30. For example, 4 gives 34
        // with the caller's delay, while codes 2, 6, 1001 and 1004 use fixed delays instead.
        val statusCode = when (errorCode) {
            0 -> 30
            1 -> 31
            2 -> {
                setErrorDelay(message, 32, 10000)
                return
            }
            3 -> 33
            1001 -> {
                // Code 1001 passes delay 0, which clears the status to 0 (unless it is 71) and
                // removes any deadline.
                setErrorDelay(message, 0, 0)
                return
            }
            1004 -> {
                setErrorDelay(message, 35, 500000)
                return
            }
            6 -> {
                setErrorDelay(message, 36, 500000)
                return
            }
            else -> {
                if (errorCode <= 6) 30 + errorCode
                else 30
            }
        }
        setErrorDelay(message, statusCode, delay)
    }

    /**
     * This callback called from worker thread.
     */
    @WorkerThread
    @CallSuper
    internal open fun onRequestTimeout() {
        // Status 40 makes isRequestAllowed return false until another status is set.
        if (statusCode != 71) statusCode = 40
    }

    /**
     * This callback called from worker thread.
     */
    @WorkerThread
    @CallSuper
    open fun disposeAd() {
        creativeIdentifier = null
        // Only the loaded status 3 returns to 0; failure statuses and deadlines stay.
        if (statusCode == 3) statusCode = 0
    }

    /**
     * This callback called from worker thread.
     */
    @WorkerThread
    @CallSuper
    internal open fun setErrorDelay(message: String, status: Int, delay: Int) {
        // Zero delay clears the deadline, and outside code 71 it records the message and resets
        // the status to 0.
        if (delay == 0) {
            if (statusCode != 71) {
                error = message
                statusCode = 0
            }
            lastResponseTime = 0
        } else {
            error = message
            if (statusCode != 71) statusCode = status
            // Negative delay uses backoff: with retryDelay 30000 the deadline is now plus 30000
            // and the next retryDelay is 40000, then 53333, capped at 500000.
            if (delay < 0) {
                val retry = retryDelay
                lastResponseTime = System.currentTimeMillis() + retry
                retryDelay = min(retry + retry / 3, 500_000)
            } else {
                // A positive delay sets a fixed deadline and restarts the backoff from its initial
                // value.
                lastResponseTime = System.currentTimeMillis() + delay
                retryDelay = DelayUtils.initialRetryDelay(SettingsProvider.adSettings)
            }
        }
    }

    open fun toggleIgnoreMode() {
        // Toggles 1 and 71, and 3 and 73; status 72 leaves through setErrorDelay, which clears
        // status and deadline, and any other status enters 72.
        when (statusCode) {
            1 -> statusCode = 71
            3 -> statusCode = 73
            71 -> statusCode = 1
            72 -> setErrorDelay("", 0, 0)
            73 -> statusCode = 3
            else -> statusCode = 72
        }
        getManager()?.notifyStateChanged(this)
    }

    open fun getPlacementLabel(): String {
        return getPlacementId()
    }

}
