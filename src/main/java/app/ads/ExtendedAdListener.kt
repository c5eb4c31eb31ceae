package app.ads

/**
 * Adds a ready callback that has no default body, unlike most AdListener methods.
 */
interface ExtendedAdListener : AdListener {
    /**
     * Called when an ad is ready.
     *
     * @param ad Representation of the ad.
     */
    fun onAdReady(ad: AdInfo);
}
