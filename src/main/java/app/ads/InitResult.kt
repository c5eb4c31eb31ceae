/*
 * Initialization outcome; error and country code may be null.
 */
package app.ads

class InitResult(
    val error: String?,
    val manager: AdManager,
    val countryCode: String?,
    val isConsentRequired: Boolean
)
