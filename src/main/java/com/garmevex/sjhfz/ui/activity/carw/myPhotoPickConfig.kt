package com.garmevex.sjhfz.ui.activity.carw

import android.app.Activity
import com.rain.crow.PhotoPick
import com.rain.crow.impl.PhotoSelectCallback

/**
 * The app's set-up of the photo picker: build() opens it for up to maxPickSize pictures and
 * hands them to the callback. The rest of the settings belong to the picker's own screen, which
 * the system's picker stands in for.
 */
class myPhotoPickConfig {

    class Builder(private val activity: Activity) {
        private var maxPickSize = 1
        private var callback: PhotoSelectCallback? = null

        fun imageLoader(imageLoader: GlideImageLoader) = this

        fun spanCount(spanCount: Int) = this

        fun pickMode(pickMode: Int) = this

        fun maxPickSize(maxPickSize: Int) = apply { this.maxPickSize = maxPickSize }

        fun setMimeType(mimeType: Int) = this

        fun showCamera(showCamera: Boolean) = this

        fun clipCircle(clipCircle: Boolean) = this

        fun showOriginal(showOriginal: Boolean) = this

        fun startCompression(startCompression: Boolean) = this

        fun setCallback(callback: PhotoSelectCallback) = apply { this.callback = callback }

        fun build() = PhotoPick.pick(activity, maxPickSize, callback)
    }
}
