package app.ads

enum class AdType {
    /**
     * Refers to Banner View ad types.
     */
    Banner,

    /**
     * Refers to ad types that are shown full screen to users.
     */
    Interstitial,

    /**
     * Refers to rewarded ad types.
     */
    Rewarded,

    AppOpen,

    /**
     * Refers to Native ad types.
     */
    Native,

    None;

    /**
     * The flag for the ad type.
     *
     * @return Flag for the ad type.
     */
    val typeFlag: Int get() = when(this) {
        // Each type has its own bit so flags can be combined into one mask. None maps to 0 and
        // matches no bit.
        Banner -> 1
        Interstitial -> 1 shl 1
        Rewarded -> 1 shl 2
        Native -> 1 shl 3
        AppOpen -> 1 shl 6
        else -> 0
    }
}
