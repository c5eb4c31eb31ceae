/*
 * Reports which ad networks are present and translates their names. Presence checks go to
 * AdsServices.networkRegistry, while the name list and version table are fixed arrays and maps
 * built on each call.
 */
package app.ads

import com.velvovik.internal.services.AdsServices

object NetworkUtils {
    /**
     * Keeps the order of getNetworkNames and includes only the names the registry reports as
     * installed.
     */
    @JvmStatic
    fun getInstalledNetworks(): List<String> {
        val installedNetworks = mutableListOf<String>()
        for (network in getNetworkNames()) {
            if (AdsServices.networkRegistry.isInstalled(network)) {
                installedNetworks.add(network)
            }
        }
        return installedNetworks
    }

    /**
     * Only the listed names are renamed, so "AdMob" becomes "GoogleAds" and an unlisted name such
     * as "Kidoz" is returned unchanged.
     */
    @JvmStatic
    fun mapNetworkName(net: String): String {
        return when (net) {
            "Vungle" -> "LiftoffMonetize"
            "AdMob" -> "GoogleAds"
            "Facebook" -> "AudienceNetwork"
            "Unity" -> "UnityAds"
            "Yandex" -> "YandexAds"
            "myTarget" -> "MyTarget"
            "PSVTarget" -> "CrossPromo"
            else -> net
        }
    }

    /**
     * This is the same registry check used by getInstalledNetworks, applied to one name.
     */
    @JvmStatic
    fun isNetworkInstalled(network: String)
            = AdsServices.networkRegistry.isInstalled(network)

    /**
     * A new map is built on each call and is keyed by the unmapped names, such as "AdMob" rather
     * than "GoogleAds".
     */
    @JvmStatic
    fun getSdkVersions(): HashMap<String, String> {
        return hashMapOf(
            "AdMob" to "23.3.0.0",
            "Vungle" to "7.4.1.0",
            "Kidoz" to "9.1.2.0",
            "Chartboost" to "9.7.0.0",
            "Unity" to "4.12.3.0",
            "AppLovin" to "12.6.0.0",
            "SuperAwesome" to "9.4.0.0",
            "Facebook" to "6.18.0.0",
            "InMobi" to "10.7.7.0",
            "myTarget" to "5.20.1.0",
            "PSVTarget" to "3.9.4",
            "IronSource" to "8.3.0.0",
            "Yandex" to "27.5.0.0",
            "DTExchange" to "8.3.1.0",
            "Mintegral" to "16.8.51.0",
            "Pangle" to "6.2.0.6",
            "HyprMX" to "6.4.2.0",
            "Smaato" to "22.7.0.0",
            "StartIO" to "5.1.0.0",

            "Bigo" to "4.9.1.0",
            "Madex" to "1.5.6.0",
            "LoopMe" to "9.0.6.0",

            "Ogury" to "5.8.0.0",

            "CASExchange" to "3.9.4",

            "PSVTarget" to "3.9.4"
        )
    }

    /**
     * A fresh array is returned on each call, so callers may change it without affecting later
     * calls.
     */
    @JvmStatic
    fun getNetworkNames(): Array<String> {
        return arrayOf(
            "AdMob",
            "Vungle",
            "Kidoz",
            "Chartboost",
            "Unity",
            "AppLovin",
            "SuperAwesome",
            "StartIO",
            "CASExchange",
            "Facebook",
            "InMobi",
            "DTExchange",
            "",
            "PSVTarget",
            "IronSource",
            "Yandex",
            "HyprMX",
            "",
            "Smaato",
            "Bigo",
            "Ogury",
            "Madex",
            "LoopMe",
            "Mintegral",
            "Pangle",
        )
    }
}
