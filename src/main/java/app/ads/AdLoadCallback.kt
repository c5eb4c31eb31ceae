package app.ads

/**
 * Both methods are abstract, so implementers must handle failure as well as success.
 */
interface AdLoadCallback {
    /**
     * Reports ad success.
     */
    fun onAdLoaded()

    /**
     * Reports ad failure.
     */
    fun onLoadFailed(error: AdError)
}
