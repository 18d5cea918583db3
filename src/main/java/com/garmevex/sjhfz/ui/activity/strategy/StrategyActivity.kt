/*
 * Shows a web page in a WebView under a white toolbar with a black back button and a title built
 * from the intent extras. initView copies the "url", "yurl" and "title" extras into fields, styles
 * the toolbar, wires the back button to onBackPressed and configures the WebView settings. start
 * later loads the url field, so it only sees the value initView stored there.
 */
package com.garmevex.sjhfz.ui.activity.strategy

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat

import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.utils.click

class StrategyActivity : BaseActivity() {

    /**
     * Defaults apply when an extra is absent: an empty url and no title.
     */
    private var url = ""
    private var yurl = ""
    private var title = ""

    override fun initView() {
        showToastSuccess("正在加载...")
        intent.getStringExtra("url")?.let {
            url = it
        }
        intent.getStringExtra("yurl")?.let {
            yurl = it
        }
        intent.getStringExtra("title")?.let {
            title = it
        }
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(  ContextCompat.getDrawable(this, R.drawable.black_back))
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor( ContextCompat.getColor(this, R.color.white))
        // The suffix is always appended, so a passed title "X" shows "X攻略详情", and with no title
        // extra only the suffix shows.
        findViewById<TextView>(R.id.toolbar_title)?.text = "${title}攻略详情"
        findViewById<TextView>(R.id.toolbar_title)?.setTextColor( ContextCompat.getColor(this, R.color.black))
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            onBackPressed()
        }
        // Wide viewport plus overview mode lays the page out at its own width and zooms out to fit
        // the screen. Pinch zoom is on, but the on-screen zoom buttons are hidden.
        findViewById<WebView>(R.id.webview).apply {
            settings.domStorageEnabled = true
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.setDisplayZoomControls(false)
            // A cached copy is used whenever one exists, even an expired one; the network is used
            // only when nothing is cached.
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            settings.allowFileAccess = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.loadsImagesAutomatically = true
            settings.defaultTextEncodingName = "utf-8"
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.javaScriptEnabled = true
            settings.setAppCacheEnabled(true)
            settings.mediaPlaybackRequiresUserGesture = true
        }
    }

    /**
     * Loads whatever initView stored in url; if the extra was absent, that is the field's initial
     * value.
     */
    override fun start() {
        findViewById<WebView>(R.id.webview).apply {
            loadUrl(this@StrategyActivity.url)
        }
    }

    override fun initData() {
    }

    override fun layoutId() = R.layout.activity_strategy

}
