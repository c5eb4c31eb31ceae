// Stands in for the ad service's retry delay rule: the first retry waits one load timeout.
package com.velvovik.internal

import app.ads.SdkSettings

object DelayUtils {
    @JvmStatic
    fun initialRetryDelay(settings: SdkSettings): Int = settings.getLoadTimeout() * 1000
}
