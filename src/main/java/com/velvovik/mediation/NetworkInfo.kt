/*
 * Exposes a network's name, identifier and format, and an ad response whose read may throw
 * JSONException. It also gives key lookup by type and size flags, and a release hook.
 */
package com.velvovik.mediation

import app.ads.AdSize
import org.json.JSONException

/**
 * The information of [mediation adapter][MediationAdapter].
 */
interface NetworkInfo {

    val name: String

    val identifier: String

    @get:Throws(JSONException::class)
    val adResponse: AdConfigJson?


    fun getKey(name: String, type: Int, size: AdSize? = null,
               mrec: Boolean = false, lead: Boolean = false): String

    val format: Int

    fun release()

}
