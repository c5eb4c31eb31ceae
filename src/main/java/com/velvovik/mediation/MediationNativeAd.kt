package com.velvovik.mediation

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.MainThread
import app.ads.AdSize
import com.velvovik.internal.ImageLoader
import com.velvovik.internal.NativeAdBinder
import com.velvovik.sdk.nativead.NativeAd
import com.velvovik.sdk.nativead.NativeAdView
import com.yandex.mobile.ads.nativeads.NativeAdException
import java.lang.ref.WeakReference

@Suppress("MemberVisibilityCanBePrivate", "OVERRIDE_DEPRECATION", "unused")
abstract class MediationNativeAd : NativeAd() {

    private var title: String? = null
    private var body: String? = null
    private var icon: Drawable? = null
    private var image: Drawable? = null
    private var rating: Double? = null
    /**
     * Defaults to "Ad" so the call-to-action has text when the network gives none;
     * setCallToAction(null) clears it.
     */
    private var callToAction: String? = "Ad"
    private var price: String? = null

    private var downloadsText: String? = null
    private var category: String? = null
    private var sponsor: String? = null
    private var advertiser: String? = null

    private var iconUri: Uri? = null
    private var imageUri: Uri? = null

    private var hasVideo = false
    private var showAdChoices = true

    /**
     *  Aspect ratio of Media View
     */
    private var mediaAspectRatio = 1.7777778f

    private var preferredHeight: Int = 120

    /**
     * Override this method to bind Native Ad content to NativeAdView.
     *
     * This method called on MainThread(UI).
     */
    @MainThread
    @Throws(NativeAdException::class)
    open fun onBindView(view: NativeAdView) {

    }

    /**
     * Empty by default; subclasses release network resources here. loadNativeAd also calls it when
     * binding fails.
     */
    @MainThread
    override fun destroy() {

    }

    /**
     * Override this method to provide you own MediaView to Data Binder in NativeAdView.
     *
     * This method called on MainThread(UI).
     */
    @MainThread
    open fun createCustomView(context: Context): View? {
        return null
    }

    /**
     * Creates ImageView from the media image or its Uri.
     *
     * This method called on MainThread(UI).
     */
    @MainThread
    open fun createDefaultView(context: Context): View? {
        // A ready Drawable wins over the Uri, and the Uri is used only when getImage() returns
        // null. With neither set, no view is made.
        getImage()?.let { image ->
            return ImageView(context).apply {
                setImageDrawable(image)
            }
        }
        getImageUri()?.let { imageUri ->
            return ImageView(context).apply {
                // The ImageView is returned at once and its content comes from ImageLoader.
                ImageLoader.load(imageUri, this)
            }
        }
        return null
    }

    /**
     * Use this method to attach rendered NativeAdView
     * to target container.
     *
     * This method called on MainThread(UI).
     */
    @MainThread
    fun attachToContainer(container: ViewGroup, toView: NativeAdView) {
        toView.attachTo(container)
    }

    /**
     * Creates NativeAdView with this content and reports the load result to [agent].
     *
     * @param agent Owner of this behaviour and permission to report about state changing.
     * @param size The size of view specified outside.
     *
     * @return Native Ad view or NULL if the view could not be created.
     *
     * This method called on MainThread(UI).
     */
    @Suppress("unused")
    @MainThread
    fun loadNativeAd(agent: MediationAdUnit, size: AdSize): View? {
        try {
            // Built on the application context, not agent.context itself.
            val view = NativeAdView(agent.context.applicationContext)
            NativeAdBinder.bind(view, this, size)
            // Held weakly so the view does not keep this ad alive.
            view.setPendingAd(WeakReference(this))
            // Reported only after binding succeeded; any Throwable from the steps above goes to
            // the catch.
            agent.onAdLoaded()
            return view
        } catch (error: Throwable) {
            // Every failure is reported with code 0. The content is then destroyed, and a failure
            // there is only logged so it cannot replace the load failure.
            agent.onAdFailedToLoad(error.message, 0)
            try {
                destroy()
            } catch (error: Throwable) {
                agent.warning("Destroy Native content failed: $error")
            }
        }
        return null
    }

    override fun getTitle(): String? {
        return title
    }

    override fun getIcon(): Drawable? {
        return icon
    }

    open fun getMediaAspectRatio(): Float {
        return mediaAspectRatio
    }

    fun getPreferredHeight(): Int {
        return preferredHeight
    }

    open fun getImage(): Drawable? {
        return image
    }

    override fun getBody(): String? {
        return body
    }

    override fun getIconUri(): Uri? {
        return iconUri
    }

    open fun getImageUri(): Uri? {
        return imageUri
    }

    override fun getCategory(): String? {
        return category
    }

    override fun getDownloadsText(): String? {
        return downloadsText
    }

    override fun getRating(): Double? {
        return rating
    }

    override fun getPrice(): String? {
        return price
    }

    override fun getAdvertiser(): String? {
        return advertiser
    }

    override fun getCallToAction(): String? {
        return callToAction
    }

    override fun getSponsor(): String? {
        return sponsor
    }

    open fun getHasVideo(): Boolean {
        return hasVideo
    }

    open fun setHasVideo(value: Boolean) {
        hasVideo = value
    }

    open fun setTitle(value: String?) {
        title = value
    }

    open fun setIcon(value: Drawable?) {
        icon = value
    }

    open fun setIconUri(value: Uri?) {
        iconUri = value
    }

    open fun setMediaAspectRatio(value: Float) {
        mediaAspectRatio = value
    }

    fun setPreferredHeight(value: Int) {
        preferredHeight = value
    }

    open fun setImage(value: Drawable?) {
        image = value
    }

    open fun setImageUri(value: Uri?) {
        imageUri = value
    }

    open fun setCategory(value: String?) {
        category = value
    }

    fun setDownloadCount(count: Int) {
        // Integer division truncates: 999 gives null, 1500 gives "1K", 999_999 gives "999K",
        // 2_500_000 gives "2M". Negative counts also give null.
        setDownloadsText(when {
            count < 1000 -> null
            count < 1000000 -> "${count / 1000}K"
            else -> "${count / 1000000}M"
        })
    }

    open fun setDownloadsText(value: String?) {
        downloadsText = value
    }

    open fun setRating(value: Double?) {
        rating = value
    }

    open fun setPrice(value: String?) {
        price = value
    }

    open fun setCallToAction(value: String?) {
        callToAction = value
    }

    open fun setAdvertiser(value: String?) {
        advertiser = value
    }

    open fun setSponsor(value: String?) {
        sponsor = value
    }

    open fun setBody(value: String?) {
        body = value
    }

    open fun setShowAdChoices(value: Boolean) {
        showAdChoices = value
    }
}
