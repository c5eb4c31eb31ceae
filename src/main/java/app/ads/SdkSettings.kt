/*
 * Read-only accessors for SDK settings; this interface declares no setters.
 */
package app.ads

interface SdkSettings {
    fun getTestDeviceIds(): Set<String>
    fun getMaxAdRetries(): Int
    fun getAdCacheSize(): Int
    fun getMinInterval(): Int
    fun isGdprRequired(): Boolean
    fun getDebugMode(): Boolean
    fun isPersonalized(): Boolean
    fun getLoadTimeout(): Int
    fun getPriorityLevel(): Int
}
