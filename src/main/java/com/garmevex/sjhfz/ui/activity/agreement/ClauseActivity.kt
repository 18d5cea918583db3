package com.garmevex.sjhfz.ui.activity.agreement

import android.webkit.WebView
import android.webkit.WebViewClient
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.utils.AgreementUtil

/**
 * 用户协议: the page AgreementUtil gives for this build.
 */
open class ClauseActivity : BaseActivity() {

    override fun layoutId() = R.layout.activity_web_view

    override fun initData() {}

    override fun initView() {
        setTop(pageTitle())
        val webView = findViewById<WebView>(R.id.myWebView)
        webView.webViewClient = WebViewClient()
        webView.loadUrl(pageUrl())
    }

    override fun start() {}

    open fun pageTitle() = "用户协议"

    open fun pageUrl() = AgreementUtil.getClause(this)
}
