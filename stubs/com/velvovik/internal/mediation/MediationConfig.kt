// Stands in for the ad service's per-network mediation settings (a NetworkInfo read from the
// remote configuration).
package com.velvovik.internal.mediation

import app.ads.AdSize
import com.velvovik.mediation.AdConfigJson
import com.velvovik.mediation.NetworkInfo

class MediationConfig(
    net: String? = null,
    private val settings: String? = null,
    override val format: Int = 0
) : NetworkInfo {
    override val name: String = net ?: ""

    override val identifier: String
        get() = name

    override val adResponse: AdConfigJson?
        get() = settings?.let { AdConfigJson(it) }

    override fun getKey(name: String, type: Int, size: AdSize?, mrec: Boolean, lead: Boolean): String {
        val prefix = when {
            mrec || size == AdSize.MEDIUM_RECTANGLE -> "mrec"
            lead || size == AdSize.LEADERBOARD -> "lead"
            type == 2 -> "inter"
            type == 4 -> "reward"
            else -> "banner"
        }
        return "${prefix}_$name"
    }

    override fun release() = Unit
}
