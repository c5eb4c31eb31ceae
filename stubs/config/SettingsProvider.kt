// Stands in for the ad service's settings provider: the one SdkSettings object the mediation reads.
package config

import app.ads.SdkSettings

object SettingsProvider {
    @JvmStatic
    var adSettings: SdkSettings = AdSettings()
}

class AdSettings(
    private val loadTimeout: Int = 30,
    private val debugMode: Boolean = false
) : SdkSettings {
    override fun getTestDeviceIds(): Set<String> = emptySet()
    override fun getMaxAdRetries(): Int = 3
    override fun getAdCacheSize(): Int = 1
    override fun getMinInterval(): Int = 0
    override fun isGdprRequired(): Boolean = false
    override fun getDebugMode(): Boolean = debugMode
    override fun isPersonalized(): Boolean = false
    override fun getLoadTimeout(): Int = loadTimeout
    override fun getPriorityLevel(): Int = 0
}
