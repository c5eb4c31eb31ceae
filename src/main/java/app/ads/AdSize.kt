/*
 * Describes ad sizes in dp and chooses them: three fixed constants, a pick between two of them
 * based on the screen, and adaptive sizes. An adaptive width comes from the screen or a caller
 * cap, and its height comes from AdMob.getAdaptiveHeight or, when that throws, from a local
 * estimate. Equality uses only width and height, so the type tag read by isAdaptive and
 * isFullWidth does not affect equals or hashCode.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import com.velvovik.internal.AdMob
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * An [AdSize] contains the width and the height of an ad in dp.
 */
class AdSize private constructor(width: Int, height: Int, private val type: Int) {
    val width: Int = width
    val height: Int = height

    /**
     * Width of the ad in pixels.
     */
    fun getWidthInPixels(context: Context): Int {
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        // Adding 0.5 before truncation rounds half up: 320 dp at density 2.75 gives 880.5,
        // truncated to 880.
        return (this.width * displayMetrics.density + 0.5f).toInt()
    }

    fun getHeightInPixels(context: Context): Int {
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        return (this.height * displayMetrics.density + 0.5f).toInt()
    }

    /**
     * An adaptive 320x50 size equals BANNER because the type is ignored here.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is AdSize) {
            (width == other.width && height == other.height)
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        // This uses the same two fields as equals, so equal sizes hash alike.
        return width * 31 + height;
    }

    override fun toString(): String {
        return "($width, $height)"
    }

    val isFullWidth: Boolean
        get() = type == 3

    val isAdaptive: Boolean get() = type == 2

    /**
     * Sizes are tried in descending area and the first that fits inside this one is returned. For
     * 728x90, MEDIUM_RECTANGLE is too tall, so LEADERBOARD is returned; 300x60 fits none and gives
     * null.
     */
    fun findLargestFit(): AdSize? {
        val sizes = arrayOf(MEDIUM_RECTANGLE, LEADERBOARD, BANNER)
        for (size in sizes) {
            if (width >= size.width && height >= size.height) {
                return size
            }
        }
        return null
    }

    companion object {
        @JvmField
        val BANNER: AdSize = AdSize(320, 50, 0)
        @JvmField
        val LEADERBOARD: AdSize = AdSize(728, 90, 0)
        @JvmField
        val MEDIUM_RECTANGLE: AdSize = AdSize(300, 250, 0)

        @JvmStatic
        fun getAdaptiveBanner(context: Context): AdSize {
            // A negative cap makes the width the full screen width.
            return getAdaptiveSize(context, -1)
        }

        @JvmStatic
        fun getAdaptiveSize(context: Context, maxWidthDP: Int): AdSize {
            return getAdaptiveSizeForOrientation(context, maxWidthDP, Configuration.ORIENTATION_UNDEFINED)
        }

        @JvmStatic
        fun getAdaptiveSizeForOrientation(context: Context,
                                          maxWidthDP: Int, orientation: Int): AdSize {
            // An Activity is kept so its window metrics can be read; any other context is replaced
            // by its application context when one exists.
            val context: Context = context as? Activity ?: context.applicationContext ?: context
            // A non-negative cap is raised to at least the banner width, so a cap of 200 becomes
            // 320.
            val width = if (maxWidthDP < 0) {
                val displayMetrics = if (context is Activity) {
                    DisplayMetrics().also {
                        context.windowManager.defaultDisplay.getMetrics(it)
                    }
                } else {
                    context.resources.displayMetrics
                }
                (displayMetrics.widthPixels / displayMetrics.density).roundToInt()
            } else {
                maxOf(maxWidthDP, BANNER.width)
            }
            // Any Throwable from the adaptive lookup, including a missing class, falls back to the
            // estimate below.
            val height = try {
                AdMob.getAdaptiveHeight(context, width, orientation)
            } catch (e: Throwable) {
                // Estimate the height from the screen size when the adaptive height is unavailable.
                val resources = context.resources
                val displayMetrics = resources.displayMetrics
                // The estimate caps the height at 15% of a screen side in dp, and never above 90.
                val maxHeight = if (orientation == Configuration.ORIENTATION_UNDEFINED) {
                    val deviceWidthPx = width * displayMetrics.density
                    val widthPixels = displayMetrics.widthPixels
                    val orientationDeviceHeight: Int = if (deviceWidthPx < widthPixels) {
                        displayMetrics.heightPixels
                    } else {
                        val shortSide = min(widthPixels, displayMetrics.heightPixels)
                        val longSide = max(displayMetrics.widthPixels, displayMetrics.heightPixels)
                        // The long side is used when the ad's pixel width is within half the side
                        // difference of the short side. For 1080x2400 at density 2.75, 393 dp is
                        // 1080.75 px, so 2400 is used and 130.9 is capped to 90.
                        if (deviceWidthPx - shortSide < (longSide - shortSide) / 2) longSide else shortSide
                    }
                    min(90,
                            (orientationDeviceHeight / displayMetrics.density * 0.15f).roundToInt())
                } else {
                    // When the requested orientation differs from the current one, the screen
                    // width stands in for the height.
                    val orientationDeviceHeight: Int = if (orientation != Configuration.ORIENTATION_UNDEFINED
                            && resources.configuration.orientation != orientation) {
                        displayMetrics.widthPixels
                    } else {
                        displayMetrics.heightPixels
                    }
                    min(90,
                            (orientationDeviceHeight / displayMetrics.density * 0.15f).roundToInt())
                }
                // Width bands set a proportional or fixed height: above 655 follows the
                // leaderboard ratio, 527 to 632 follows a 468:60 ratio, and 432 or less follows
                // the banner ratio.
                val maxAdHeight: Int = if (width > 655) {
                    (width.toFloat() / LEADERBOARD.width * LEADERBOARD.height).roundToInt()
                } else if (width > 632) {
                    81
                } else if (width > 526) {
                    (width / 468f * 60f).roundToInt()
                } else if (width > 432) {
                    68
                } else {
                    (width.toFloat() / BANNER.width * BANNER.height).roundToInt()
                }
                // The result is clamped to at least the banner height: a width of 393 gives 61,
                // the smaller of 61 and 90, which stays above 50.
                max(min(maxAdHeight, maxHeight), BANNER.height)
            }
            // Type 2 marks the size as adaptive.
            return AdSize(width, height, 2)
        }

        @JvmStatic
        fun getLargeBanner(context: Context): AdSize {
            val displayMetrics = context.resources.displayMetrics
            val heightDp = (displayMetrics.heightPixels / displayMetrics.density).roundToInt()
            val widthDp = (displayMetrics.widthPixels / displayMetrics.density).roundToInt()
            // LEADERBOARD is chosen only on screens taller than 720 dp and at least 728 dp wide.
            return if (heightDp > 720 && widthDp >= LEADERBOARD.width) {
                LEADERBOARD
            } else {
                BANNER
            }
        }
    }
}
