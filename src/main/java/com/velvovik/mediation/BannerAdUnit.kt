/*
 * Adapts the mediation ad unit to banners that a subclass shows through view. requestAd reports a
 * load at once. The unit counts as cached only when the base status allows it and view is
 * non-null. The manager's ad size replaces the default. The size setter records the standard size
 * that fits, and createLayoutParams turns that into pixel dimensions.
 */
package com.velvovik.mediation

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.EmptySuper
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import app.ads.AdSize
import com.velvovik.internal.mediation.MediationManager
import com.yandex.mobile.ads.nativeads.NativeAdException
import org.json.JSONException
import java.util.concurrent.atomic.AtomicBoolean

abstract class BannerAdUnit @JvmOverloads constructor(
    placementId: String,
    refreshable: Boolean = true
) : MediationAdUnit(placementId) {

    internal var refreshPaused = AtomicBoolean(false)

    var sizeId = -1

    var size = AdSize.BANNER
        set(value) {
            field = value
            // sizeId stores the standard size that findLargestFit picks, not the value itself. Any
            // other result stores -1, and createLayoutParams then falls back to size.
            sizeId = when (value.findLargestFit()) {
                AdSize.BANNER -> 0
                AdSize.LEADERBOARD -> 1
                AdSize.MEDIUM_RECTANGLE -> 2
                else -> -1
            }
        }

    val refreshable: Boolean
        get() = true

    abstract val view: View?

    init {
        isShowWithoutNetwork = true
    }

    fun setRefreshable(value: Boolean) {}

    fun setRefreshTimerPause(paused: Boolean) {
        refreshPaused.set(paused)
    }

    @EmptySuper
    @MainThread
    @Throws(NativeAdException::class)
    open fun create() = Unit

    final override fun initManager(manager: MediationManager, ecpm: Double, netInfo: NetworkInfo) {
        super.initManager(manager, ecpm, netInfo)
        // A null adSize from the manager leaves the size that was already set, which is BANNER by
        // default.
        manager.adSize()?.let {
            size = it
        }
    }

    /**
     * Needs both the base cached state and a non-null view, so a loaded status without a view
     * still reads as not cached.
     */
    @WorkerThread
    override fun isAdCached() = super.isAdCached()
             && view != null

    @Throws(JSONException::class)
    override fun requestAd() {
        onAdLoaded()
    }

    @Deprecated("Use resume instead")
    override fun showAd(activity: Activity) {
    }

    @EmptySuper
    @WorkerThread
    open fun impressionComplete() = Unit

    override fun onAdShown() {
    }

    override fun onAdClosed() {
    }

    @MainThread
    override fun onDestroyMainThread(target: Any) {
        // Removes this unit's view, not target, from target's parent. This happens only when
        // target is a View whose parent is a ViewGroup.
        if (target is View) {
            (target.parent as? ViewGroup)?.let {
                it.removeView(view)
                log("View removed from parent on Destroy")
            }
        }
    }

    @EmptySuper
    @MainThread
    open fun pause() = Unit

    @EmptySuper
    @MainThread
    open fun resume() = Unit

    fun createLayoutParams(): ViewGroup.LayoutParams {
        val context = context
        // Example: a size whose largest fit is LEADERBOARD gives sizeId 1, so the params take
        // LEADERBOARD dimensions rather than the exact size. With sizeId -1 the current size is
        // used as it is.
        val size = when (sizeId) {
            0 -> AdSize.BANNER
            1 -> AdSize.LEADERBOARD
            2 -> AdSize.MEDIUM_RECTANGLE
            else -> size
        }
        return ViewGroup.LayoutParams(
            size.getWidthInPixels(context),
            size.getHeightInPixels(context),
        )
    }

    fun createWrapContentParams(): ViewGroup.LayoutParams = createLayoutParams()

    fun createAdaptiveLayout(): ViewGroup.LayoutParams {
        val context = context
        // Caps the height at the MEDIUM_RECTANGLE height but keeps the width of size.
        val height = if (size.height > AdSize.MEDIUM_RECTANGLE.height)
            AdSize.MEDIUM_RECTANGLE.getHeightInPixels(context)
        else size.getHeightInPixels(context)

        return ViewGroup.LayoutParams(
            size.getWidthInPixels(context),
            height,
        )
    }

    @Deprecated(
        "For Banners use onAdFailedToLoad() instead.",
        ReplaceWith("onAdFailedToLoad(error, 0, -1)")
    )
    final override fun showFailed(error: String) {
        // Routes through the load-failure path with code 0 and no delay, so the error ends in
        // onRequestFailed on the worker.
        onAdFailedToLoad(error, 0, -1)
    }
}
