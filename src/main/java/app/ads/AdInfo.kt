package app.ads

/**
 * Some fields are properties and others are getter functions; all but the creative identifier
 * are non-null.
 */
interface AdInfo {
    /**
     * Get the ad unit identifier for the ad.
     */
    fun getIdentifier(): String

    /**
     * Get the CPM price of the ad.
     */
    val cpm: Double

    /**
     * Get the network of the ad.
     */
    fun getNetwork(): String

    /**
     * Get the creative identifier for the ad.
     */
    fun getCreativeIdentifier(): String?

    /**
     * Get the accuracy of price collection for the ad.
     */
    fun getPriceAccuracy(): Int

    /**
     * Get the [AdType] of the ad.
     */
    fun getAdType(): AdType
}
