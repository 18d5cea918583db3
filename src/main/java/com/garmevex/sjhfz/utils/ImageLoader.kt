/*
 * Loads images into ImageView targets through Glide, using the application context when no context
 * is passed. Each method returns at once on a null view and clears any earlier load on that view
 * before starting a new one with a placeholder. The URL variants cache the source data on disk and
 * cross-fade in. The file variant bypasses every cache and shows the placeholder on error too.
 */
package com.garmevex.sjhfz.utils

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseApplication
import java.io.File

object ImageLoader {
    fun load(context: Context?, url: String?, iv: ImageView?) {
        if (iv == null) return
        // Only load forces the view visible; loadBanner leaves visibility as it is.
        iv.setVisibility(View.VISIBLE)
        // Clearing first cancels an earlier request on a reused view, so an older image cannot
        // appear after the new one.
        Glide.with(if (context != null) context else BaseApplication.mContext).clear(iv)
        // DATA keeps the fetched source bytes on disk, not the decoded or resized result.
        val options =
            RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(R.drawable.bg_placeholder)
        Glide.with(if (context != null) context else BaseApplication.mContext).load(url)
            .transition(DrawableTransitionOptions().crossFade())
            .apply(options).into(iv)
    }

    fun loadBanner(context: Context?, url: String?, iv: ImageView?) {
        if (iv == null) return
        Glide.with(if (context != null) context else BaseApplication.mContext).clear(iv)
        val options =
            RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(R.drawable.bg_placeholder)
        Glide.with(if (context != null) context else BaseApplication.mContext).load(url)
            .transition(DrawableTransitionOptions().crossFade())
            .apply(options).into(iv)
    }

    fun loadByNoCache(context: Context?, file: File?, iv: ImageView?) {
        if (iv == null) return
        Glide.with(if (context != null) context else BaseApplication.mContext).clear(iv)
        // With both memory and disk caching off, a file rewritten at the same path is decoded
        // afresh on every call.
        Glide.with(if (context != null) context else BaseApplication.mContext).load(file)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .placeholder(R.drawable.bg_placeholder)
            .dontAnimate()
            .error(R.drawable.bg_placeholder)
            .into(iv)
    }
}
