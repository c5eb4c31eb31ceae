// Stands in for the ad SDK's native ad content that a network's native ad extends.
package com.velvovik.sdk.nativead

import android.graphics.drawable.Drawable
import android.net.Uri

abstract class NativeAd {
    abstract fun getTitle(): String?
    abstract fun getBody(): String?
    abstract fun getIcon(): Drawable?
    abstract fun getIconUri(): Uri?
    abstract fun getCategory(): String?
    abstract fun getDownloadsText(): String?
    abstract fun getRating(): Double?
    abstract fun getPrice(): String?
    abstract fun getAdvertiser(): String?
    abstract fun getCallToAction(): String?
    abstract fun getSponsor(): String?
    abstract fun destroy()
}
