/*
 * Immutable native ad text and URLs, all non-null strings.
 */
package app.ads

class NativeAdData(
    val headline: String,
    val adText: String,
    val destinationURL: String,
    val imageURL: String,
    val iconURL: String
)
