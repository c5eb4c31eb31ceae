// Stands in for the ad service's image loader: sets the image of a local (content, file or
// resource) URI.
package com.velvovik.internal

import android.net.Uri
import android.widget.ImageView

object ImageLoader {
    @JvmStatic
    fun load(uri: Uri, view: ImageView) {
        view.setImageURI(uri)
    }
}
