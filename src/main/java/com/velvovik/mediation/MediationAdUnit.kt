/*
 * Base for an ad unit in a mediation waterfall. beginRequest calls the subclass's requestAd, and
 * the subclass answers through onAdLoaded or onAdFailedToLoad, which post work to the worker
 * thread. The outcome is reported to the manager through onUnitDone and then to the load listener.
 * Clicks, shows, closes and revenue go to the content listener. Both listeners are held only
 * weakly and are cleared on dispose, so each callback checks for null first.
 */
package com.velvovik.mediation

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.annotation.AnyThread
import androidx.annotation.CallSuper
import androidx.annotation.EmptySuper
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import app.ads.ExtendedAdListener
import com.velvovik.adapters.exchange.api.exceptions.AdException
import com.velvovik.internal.ClassUtils
import com.velvovik.internal.WeakReferenceHolder
import com.velvovik.internal.content.ContentListener
import com.velvovik.internal.content.EventDispatcher
import com.velvovik.internal.content.ImpressionData
import com.velvovik.internal.impl.InitError
import com.velvovik.internal.mediation.LoadListener
import com.velvovik.internal.mediation.MediationConfig
import com.velvovik.internal.mediation.MediationManager
import com.velvovik.internal.services.AdsServices
import com.velvovik.sdk.base.TaskRunner
import com.velvovik.sdk.nativead.NativeAd
import org.json.JSONException
import java.lang.ref.WeakReference

abstract class MediationAdUnit(placementId: String) : MediationAd(
    placementId,
    MediationConfig()
), MediationInitListener {

    /**
     * Weak, so the unit does not keep the listener alive. Once the listener is collected, the
     * getter returns null and callbacks that need it skip their work.
     */
    private val contentListenerRef = WeakReferenceHolder<ContentListener>(null)
    internal var contentListener: ContentListener?
        get() = contentListenerRef.reference?.get() as ContentListener?
        set(value) {
            contentListenerRef.reference = if (value != null) WeakReference(value) else null
        }

    private val loadListenerRef = WeakReferenceHolder<LoadListener>(null)
    internal var loadListener: LoadListener?
        get() = loadListenerRef.reference?.get() as LoadListener?
        set(value) {
            loadListenerRef.reference = if (value != null) WeakReference(value) else null
        }

    /**
     * Stays -1.0 until initManager receives an ecpm above -0.1 or setFooterECPM sets it to -0.1.
     */
    final override var cpm = -1.0

    /**
     * Falls back to the shared context service when there is no manager or the manager has no
     * context.
     */
    val context: Context
        get() = getManager()?.context ?: AdsServices.contextService.context

    /**
     * Uses the manager's context only if it is an Activity. Otherwise it returns the context
     * service's activity, which may be null.
     */
    fun findActivity(): Activity? {
        return getManager()?.context as? Activity ?: AdsServices.contextService.activity
    }

    var isShowWithoutNetwork = true
    var isWaitForPayments = false

    @Deprecated("Use new isWaitForPayments property instead.")
    open fun onAdShownNotPaid() {
        isWaitForPayments = true
        contentListener?.onShown(this)
    }

    @WorkerThread
    fun initNetwork(net: String) {
        val adapter = AdsServices.networkRegistry.findAdapter(net)
        if (adapter == null) {
            onMediationInitialized(InitError(net, "Not found"))
        } else if (adapter.isInitialized) {
            onMediationInitialized(adapter)
        } else {
            log("Wait end of initialization $net")
            adapter.initialize(this)
        }
    }

    @WorkerThread
    protected fun setFooterECPM() {
        // -0.1 is not above the bound that initManager checks, so a later ecpm of -0.1 or below
        // leaves this value in place.
        cpm = -0.1
        setPriceAccuracy(2)
    }

    @WorkerThread
    internal open fun initManager(
        manager: MediationManager,
        ecpm: Double,
        netInfo: NetworkInfo
    ) {
        setError("")
        setManager(manager)
        setNetworkInfo(netInfo)
        // Example: ecpm 1.5 sets cpm to 1.5, while ecpm -0.1 or -1.0 keeps the current cpm.
        if (ecpm > -0.1) {
            cpm = ecpm
        }
    }

    /**
     * Overrides must not call super, because the base throws NotImplementedError.
     */
    @EmptySuper
    @WorkerThread
    override fun onMediationInitialized(wrapper: MediationAdapter): Unit = throw NotImplementedError()

    @WorkerThread
    @Throws(JSONException::class)
    final override fun beginRequest() {
        super.beginRequest()
        // A missing load listener only logs a warning. The request still goes ahead, but its
        // result then reaches no load listener.
        if (loadListener == null) {
            warning("Request listener not set")
        }
        requestAd()
    }

    @WorkerThread
    @Throws(JSONException::class)
    abstract fun requestAd()

    @AnyThread
    open fun isAdCached(): Boolean = getStatusCode() == 3

    @AnyThread
    protected fun destroyMainThread(target: Any?) {
        // A null target posts nothing. Any exception from scheduling is logged as a warning
        // instead of being thrown.
        try {
            if (target != null) {
                TaskRunner.instance.callOnMainThread(
                    15,
                    AdActionTask(this, 22, target)
                )
            }
        } catch (e: Throwable) {
            warning(e.toString())
        }
    }

    @CallSuper
    @WorkerThread
    override fun disposeAd() {
        // Listeners are cleared after super.disposeAd, so later display callbacks on this unit
        // find null and return early.
        super.disposeAd()
        contentListener = null
        loadListener = null
        log("Disposed", true)
    }

    fun log(message: String) = log(message, false)

    fun logAnalytics(eventName: String, content: Bundle) {
        val analytics = AdsServices.analytics
        if ((analytics.flags and 8) != 8) {
            analytics.logEvent(eventName, content)
        }
    }

    @CallSuper
    open fun onAdLoaded() {
        TaskRunner.instance.postToWorker(
            AdActionTask(this, 0)
        )
    }

    fun onAdNotReadyToShow() {
        onAdFailedToShow(Error("Ad not ready"))
    }

    fun onAdCompleted() {
        contentListener?.complete()
    }

    fun onAdClicked() {
        // The CLICKED event goes out on every click. Only the tracking below runs once per content
        // listener.
        val content = contentListener ?: return
        log("Click")
        EventDispatcher(content.listener).dispatch(EventDispatcher.CLICKED, Unit)
        val flags = content.flags
        // Flag 8 marks the click as already tracked
        if ((flags and 8) != 8) {
            content.flags = flags or 8
            content.trackEvent("Click", this)
        }
    }

    open fun onAdClosed() {
        val content = contentListener ?: return
        // The task is given the content listener captured now, so the weak reference clearing
        // during the 200 ms delay does not lose it.
        TaskRunner.instance.postToWorkerDelayed(
            200, AdActionTask(this, 4, content)
        )
    }

    open fun onAdShown() {
        contentListener?.onShown(this)
    }

    fun onAdFailedToShow(error: Throwable) {
        val content = contentListener
        if (content != null) {
            TaskRunner.instance.postToWorker(
                AdActionTask(this, 12, content, error)
            )
        } else {
            warning("Show failed skipped because Content Listener is Null")
        }
    }

    @MainThread
    abstract fun showAd(activity: Activity)

    @MainThread
    open fun onDestroyMainThread(target: Any) = Unit

    @Deprecated("Use Throwable parameter instead", ReplaceWith("onAdFailedToShow(Error(error))"))
    open fun showFailed(error: String) {
        onAdFailedToShow(Error(error))
    }

    fun onAdRevenuePaid(revenue: Double, precision: Int) {
        val content = contentListener ?: return
        // Bit 2 of the content flags stops any revenue from being recorded.
        if ((content.flags and 2) == 2) return
        val impression: ImpressionData

        if (revenue > 0.0) {
            // Compares revenue with the per-impression value cpm/1000 and flags a drop larger than
            // a fifth. Example: cpm 2.0 expects 0.002, so revenue below 0.0016 calls
            // onWaterfallImpressionFail. The impression is still recorded with the reported
            // revenue.
            if ((cpm / 1000.0) - revenue > (cpm / 1000.0) / 5.0) {
                log("Revenue fell more than 10%")
                content.manager.onWaterfallImpressionFail(this)
            }
            impression = ImpressionData(
                getAdType(),
                getNetwork(),
                getIdentifier(),
                getCreativeIdentifier(),
                precision,
                revenue,
            )
        } else {
            // Zero or negative revenue always counts as a failed waterfall impression and is
            // recorded with the default ImpressionData.
            content.manager.onWaterfallImpressionFail(this)
            impression = ImpressionData(this)
        }
        content.recordImpression(this, impression)
        val listener = content.listener
        if (listener is ExtendedAdListener) {
            // Only an ExtendedAdListener gets the PAID event. With other listeners the impression
            // is recorded without a callback.
            EventDispatcher(listener).dispatch(EventDispatcher.PAID, impression)
        }
    }

    fun onAdRevenuePaid() {
        val content = contentListener ?: return
        if ((content.flags and 2) == 2) return

        // Unlike the overload that takes revenue, this one never reports a waterfall failure.
        val impression = ImpressionData(this)
        content.recordImpression(this, impression)
        val listener = content.listener
        if (listener is ExtendedAdListener) {
            EventDispatcher(listener).dispatch(EventDispatcher.PAID, impression)
        }
    }

    open fun onNativeAdLoaded(ad: NativeAd) {
        onAdLoaded()
    }

    fun onAdFailedToLoad(code: Int) {
        onAdFailedToLoad(null, code, -1)
    }

    @CallSuper
    open fun onAdFailedToLoad(
        message: String?,
        code: Int,
        delay: Int = -1,
    ) {
        val runnable = Runnable {
            onRequestFailed(message ?: ClassUtils.errorName(code), code, delay)
        }
        // Delay 0 uses postToWorkerNow; every other delay is posted to the worker.
        if (delay == 0) {
            TaskRunner.instance.postToWorkerNow(runnable)
        } else {
            TaskRunner.instance.postToWorker(runnable)
        }
    }

    @WorkerThread
    final override fun onRequestFailed(message: String, errorCode: Int, delay: Int) {
        val current = getManager()
        if (current != null && AdsServices.debugMode) {
            Log.println(
                Log.VERBOSE, "CAS.AI",
                "${current.logTag()} [${getNetworkInfo().identifier}] Failed to load: $message [${getLastResponseTime()} ms]"
            )
        }

        super.onRequestFailed(message, errorCode, delay)

        getManager()?.onUnitDone(this)

        val listener = contentListener
        val load = loadListener
        // A non-banner with a content listener gets onFailed and returns before the load listener
        // is told. It gets Error for code 2 and IllegalStateException otherwise. Any unit without
        // a content listener is disposed through ClassUtils.disposeUnit, and then the load
        // listener gets onLoadFailed. A BannerAdUnit with a content listener goes straight to
        // onLoadFailed.
        if (this !is BannerAdUnit || listener == null) {
            if (listener != null) {
                listener.onFailed(
                    this, when (errorCode) {
                        2 -> Error(message)
                        else -> IllegalStateException(message)
                    }
                )
                return
            } else ClassUtils.disposeUnit(this)
        }
        load?.onLoadFailed(this)
    }

    @WorkerThread
    final override fun onRequestSuccess() {
        val current = getManager()
        if (current != null && AdsServices.debugMode) {
            Log.println(
                Log.DEBUG, "CAS.AI",
                "${current.logTag()} [${getNetworkInfo().identifier}] Loaded [${getLastResponseTime()} ms]"
            )
        }

        super.onRequestSuccess()
        // A load that leaves isAdCached false becomes a failure with code 0, so the load listener
        // sees onLoadFailed and never onLoadSuccess. The return keeps onUnitDone from running a
        // second time.
        if (!isAdCached()) {
            onRequestFailed("Loaded but not cached", 0, -1)
            return
        }

        getManager()?.onUnitDone(this)
        loadListener?.onLoadSuccess(this)
    }

    final override fun onRequestTimeout() {
        // A timeout reaches only the manager and the load listener. The content listener gets no
        // onFailed, and the unit is not disposed.
        super.onRequestTimeout()
        log("Load timeout", verbose = true)
        getManager()?.onUnitDone(this)
        loadListener?.onLoadFailed(this)
    }

    protected fun requestMainThread() {
        TaskRunner.instance.postToMain(
            AdActionTask(this, 11)
        )
    }

    @EmptySuper
    @MainThread
    @Throws(AdException::class)
    open fun onRequestMainThread() = Unit

    fun warning(message: String) {
        // Unlike log, warnings print whenever a manager is set, even outside debug mode. With no
        // manager nothing is printed.
        val current = getManager()
        if (current != null) {
            Log.println(
                Log.WARN, "CAS.AI",
                "${current.logTag()} [${getNetworkInfo().identifier}] $message"
            )
        }
    }

    fun log(message: String, verbose: Boolean) {
        val current = getManager()
        // Messages need both a manager and debug mode. The verbose flag picks Log.VERBOSE over
        // Log.DEBUG.
        if (current != null && AdsServices.debugMode) {
            Log.println(
                if (verbose) Log.VERBOSE else Log.DEBUG, "CAS.AI",
                "${current.logTag()} [${getNetworkInfo().identifier}] $message"
            )
        }
    }
}
