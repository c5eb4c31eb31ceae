// Stands in for the Yandex Ads SDK's native ad binding error.
package com.yandex.mobile.ads.nativeads

class NativeAdException(message: String) : Exception(message)
