/*
 * Parses a JSON string whose getters treat a missing, zero or empty value as absent and throw
 * IdNotFoundException naming the key. The banner, interstitial and reward helpers read prefixed
 * keys through getString.
 */
package com.velvovik.mediation

import org.json.JSONObject

class AdConfigJson(json: String) : JSONObject(json) {

    override fun opt(name: String?): Any? {
        return if (name == null) null else super.opt(name)
    }

    override fun getInt(name: String): Int {
        // A stored 0 cannot be told apart from a missing key.
        val id = optInt(name, 0)
        if (id == 0) throw IdNotFoundException(name)
        return id
    }

    override fun getLong(name: String): Long {
        val id = optLong(name, 0)
        if (id == 0L) throw IdNotFoundException(name)
        return id
    }

    override fun getString(name: String): String {
        val id = optString(name)
        if (id.isEmpty()) throw IdNotFoundException(name)
        return id
    }

    fun getBannerValue(field: String): String {
        // For example, getBannerValue("id") reads the key "banner_id".
        return getString("banner_$field")
    }

    fun getInterstitialValue(field: String): String {
        return getString("inter_$field")
    }

    fun getRewardValue(field: String): String {
        return getString("reward_$field")
    }

}
