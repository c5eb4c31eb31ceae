// Stands in for the ad service's shared services: the registry of installed network adapters, the
// context, privacy, analytics, the initializer and the counters the mediation reads.
package com.velvovik.internal.services

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import app.ads.AdConfig
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.MediationAdapter
import com.velvovik.mediation.PrivacySettings
import com.velvovik.sdk.base.TaskRunner
import java.util.concurrent.ConcurrentHashMap

object AdsServices {
    val networkRegistry = NetworkRegistry()
    val initializer = Initializer()
    val analytics = Analytics()
    val privacySettings = object : PrivacySettings {}

    val contextService = object : ContextService {
        override val context: Context
            get() = activity?.applicationContext ?: throw IllegalStateException("Ads not started")
        override val activity: Activity?
            get() = initializer.config?.activity
    }

    var userID = ""
    var impressionDepth = 0
    // Millionths of the currency unit.
    var lifetimeRevenue = 0L
    var debugMode = false
    var isLogEnabled = false
    var flags = 0

    val metaData: Map<String, String>
        @Suppress("DEPRECATION")
        get() {
            val context = contextService.context
            val data = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
                ?: return emptyMap()
            return data.keySet().associateWith { data.get(it).toString() }
        }

    fun isReady(): Boolean = initializer.config?.isEnabled == true

    fun isDemoMode(): Boolean = initializer.config?.isForceTesting == true

    fun postWhenActivityReady(action: Runnable): Boolean {
        if (contextService.activity == null) return false
        TaskRunner.postToMain(action)
        return true
    }
}

/**
 * A network counts as installed once its adapter is put into [adapters] under its name.
 */
class NetworkRegistry {
    val adapters: MutableMap<String, MediationAdapter> = ConcurrentHashMap()
    var lockedNetworks: MutableList<String>? = null

    fun findAdapter(net: String): MediationAdapter? = adapters[net]

    fun isInstalled(net: String): Boolean = adapters.containsKey(net)
}

class Initializer {
    var config: AdConfig? = null
        private set

    fun initialize(config: AdConfig, fromMainThread: Boolean, restart: Boolean) {
        this.config = config
    }
}

class Analytics {
    var flags = 0

    fun logEvent(name: String, content: Bundle) {
        Log.i("CAS.AI", "Event $name $content")
    }
}
