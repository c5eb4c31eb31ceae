package app.ads

/**
 * The reason an ad failed to load; code follows the load error codes of the adapters.
 */
class AdError(
    val code: Int,
    val message: String
)
