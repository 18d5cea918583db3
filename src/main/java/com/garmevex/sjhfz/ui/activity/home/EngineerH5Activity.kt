/*
 * Shows a server-supplied H5 page of engineers in a WebView and turns taps on engineer links into
 * a booking flow. initData fetches two addresses: urls is loaded into the WebView, and ifUrls is
 * the prefix that marks a booking link. shouldOverrideUrlLoading removes that prefix to get the
 * engineer id in num. With a token it calls egdetial at once; without one it sets type and opens
 * login, so that onResume repeats the call. egdetial then either opens the support chat through
 * goUser or fills the payment fields inherited from BasePayActivity and starts a payment, while
 * imgStr from loadUserAvatar supplies the user's own chat avatar.
 */
package com.garmevex.sjhfz.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.net.http.SslError
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BasePayActivity
import com.garmevex.sjhfz.bean.ConfigBean
import com.garmevex.sjhfz.bean.EgdetialBean
import com.garmevex.sjhfz.bean.EngineerUrl
import com.garmevex.sjhfz.bean.PayDataBean
import com.garmevex.sjhfz.bean.UserDetailBean
import com.garmevex.sjhfz.bean.VipListResponse
import com.garmevex.sjhfz.chat.MyChatActivity
import com.garmevex.sjhfz.constant.ApiConfig
import com.garmevex.sjhfz.ui.activity.login.LoginActivity
import com.garmevex.sjhfz.utils.Logger
import com.garmevex.sjhfz.utils.OkHttpUtils
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.utils.isNotNull
import com.garmevex.sjhfz.utils.click
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper

import java.util.ArrayList

import org.json.JSONObject

class EngineerH5Activity : BasePayActivity() {
    /**
     * Default page address, replaced by the server's url in initData; the WebView is only loaded
     * there, so if the request fails or returns another status no page is shown.
     */
    var urls = "http://h5host.example/other/dwajl/#/"
    /**
     * Any navigated URL containing this prefix counts as a booking link, and the text left after
     * removing it becomes the engineer id, e.g. ifUrls followed by 42 yields num "42".
     */
    var ifUrls = "http://h5host.example/"
    /**
     * Avatar URL of the logged-in user, drawn for sent chat messages in goUser; it stays empty
     * until loadUserAvatar succeeds.
     */
    var imgStr: String = ""
    private val UNION_CODE = 10
    private val PAY_CODE = 100
    private var memberList: List<VipListResponse.DataBean> = ArrayList()
    /**
     * Engineer id of the last booking link, kept so onResume can retry the booking after the user
     * returns from login.
     */
    var num = ""

    /**
     * Posts app_id and name as JSON; the reply decides both which page is shown and which links
     * are treated as bookings.
     */
    override fun initData() {
        val json = JSONObject()
        json.put("app_id", 189)
        json.put("name", "engineer")
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.engurl, json.toString(), object :
                OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户信息+++++++ data:$data")
                    val bean = Gson().fromJson(data.toString(), EngineerUrl::class.java)
                    // Only status 1 is handled; any other status keeps the default addresses and
                    // loads nothing.
                    when (bean.status) {
                        1 -> {
                            urls = bean.data.url
                            ifUrls = bean.data.url1
                            logE("onSuccess: +++++++++++++"+ifUrls)
                            logE("onSuccess: +++++++++++++"+urls)
                            // Loading is done here rather than in initView, so the page only
                            // appears after the server has returned its address.
                            this@EngineerH5Activity.findViewById<WebView>(R.id.webView)
                                .loadUrl(urls)
                        }
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户信息 meg:$meg")
                    showToastFailure(meg)
                }
            })
    }

    /**
     * Set when a booking link was tapped while logged out; onResume clears it and retries egdetial
     * with num.
     */
    var type = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        findViewById<TextView>(R.id.toolbar_title)?.text = ""
        findViewById<TextView>(R.id.toolbar_title)?.setTextColor(ContextCompat.getColor(this, R.color.black))
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            if (this@EngineerH5Activity.findViewById<WebView>(R.id.webView).canGoBack()) {
                this@EngineerH5Activity.findViewById<WebView>(R.id.webView).goBack() //返回网页上一页
            } else {
                finish()
            }
        }
        val webSettings = this@EngineerH5Activity.findViewById<WebView>(R.id.webView).settings
        webSettings.domStorageEnabled = true
        //设置此属性，可任意比例缩放。大视图模式
        webSettings.useWideViewPort = true
        //和setUseWideViewPort(true)一起解决网页自适应问题
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(false) //不支持缩放
        webSettings.setBuiltInZoomControls(false) // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false) // 隐藏原生的缩放控件
        // A cached copy is used whenever one exists, regardless of its age, and the network is
        // only used when nothing is cached.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        // 排除一些不安全的漏洞
        webSettings.allowFileAccess = false
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.javaScriptCanOpenWindowsAutomatically = true// 支持通过js打开新的窗口
        // Needed for the H5 page and for the javascript: URLs that hideBottom and
        // addImageClickListner load.
        webSettings.javaScriptEnabled = true
        webSettings.setAppCacheEnabled(true) //是否使用缓存
        webSettings.mediaPlaybackRequiresUserGesture = false
        //解决图片不显示 （重要）
        this@EngineerH5Activity.findViewById<WebView>(R.id.webView).settings.mixedContentMode =
            WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        this@EngineerH5Activity.findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {}
        this@EngineerH5Activity.findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            // Every navigation is checked against ifUrls; a match returns true, so the WebView
            // never loads that link and the booking starts instead. contains is used, so the
            // prefix may appear anywhere in the URL, and replace removes every occurrence of it.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$url")
                Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$ifUrls")
                if (url!!.contains(ifUrls)) {
                    Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$url")
                    num = url.replace(ifUrls, "")
                    Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$num")
                    //用户已登录
                    if (isNotNull(SaveUtil.getToken())) {
                        egdetial(num)
                    } else {
                        // The booking goes on in onResume, after the login.
                        type = true
                        startActivity(Intent(this@EngineerH5Activity, LoginActivity::class.java))
                    }
                    return true
                }
                // Links without the prefix get the default handling, which lets the WebView load
                // them.
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // 证书有误的页面不加载
                handler?.cancel()
            }
        }
    }

    /**
     * Does nothing unless the chat client has logged in before. Otherwise it installs the profile
     * provider, sends "预约" plus str to the service number and opens MyChatActivity.
     */
    fun goUser(str: String) {
        if (ChatClient.getInstance().isLoggedInBefore()) {
            //获取UIProvider的单例对象
            //设置头像和昵称的属性值
            UIProvider.getInstance().setUserProfileProvider { context, message, imageView, textView ->
                //支持设置自己的头像和昵称
                if (message.direct() == Message.Direct.RECEIVE) {
                    //设置昵称.如果有昵称则展示，无则展示用户名（accountName），
                    val info =
                        MessageHelper.getAgentInfo(message) //message.ext()中带的客服信息
                    val account = message.officialAccount //message.ext()中带的技能组信息
                    textView?.text = message.from() //login接口传入的id
                    if (info != null && !TextUtils.isEmpty(info.nickname)) {
                        textView?.text = info.nickname
                    }
                    if (imageView != null) {
                        //初始化头像
                        imageView.setImageResource(R.drawable.hd_default_avatar)
                        // The account image is requested first and the agent avatar after it. A
                        // later Glide request into the same view replaces the earlier one, so the
                        // agent avatar wins when both exist.
                        if (account != null && !TextUtils.isEmpty(account.img)) {
                            var imgUrl = account.img
                            if (!TextUtils.isEmpty(imgUrl)) {
                                if (!imgUrl.startsWith("http")) {
                                    imgUrl = "http:$imgUrl"
                                }
                                Glide.with(context).load(imgUrl)
                                    .apply(
                                        RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    )
                                    .into(imageView)
                            }
                        }
                        if (info != null && !TextUtils.isEmpty(info.avatar)) {
                            var imgUrl = info.avatar
                            if (!TextUtils.isEmpty(imgUrl)) {
                                if (!imgUrl.startsWith("http")) {
                                    imgUrl = "http:$imgUrl"
                                }
                                Glide.with(context).load(imgUrl)
                                    .apply(
                                        RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL).circleCrop()
                                    )
                                    .into(imageView)
                            }
                        }
                    }
                } else {
                    // 设置用户自己的头像
                    Glide.with(context).load(imgStr)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.hd_default_avatar).into(imageView)
                }
            }
            val intent: Intent = IntentBuilder(this@EngineerH5Activity) // 设置目标class
                .setTargetClass(MyChatActivity::class.java) // 设置会话服務者 im 號
                .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                .setTitleName("客服") .setShowUserNick(true)
                .build()
            // str is the engineer position followed by the name, as built in egdetial, so the chat
            // opens with a booking request for that engineer.
            val message: com.hyphenate.chat.Message =
                com.hyphenate.chat.Message.createTxtSendMessage("预约$str", "YOUR_SERVICE_IM_NUMBER")
            // Sent before the chat screen starts, so the booking text is already in the
            // conversation when it opens.
            ChatClient.getInstance().chatManager().sendMessage(message)
            startActivity(intent)
        }

    }

    /**
     * Posts app_id, token and engineer_id. Here the top-level status is compared as the string
     * "1", unlike initData. A data.status of 1 opens the chat; any other value means payment is
     * needed.
     */
    fun egdetial(str: String) {
        val json = JSONObject()
        json.put("app_id", 189)
        json.put("token", SaveUtil.getToken())
        json.put("engineer_id", str)
        Logger.d("test", "工程师预约+++++++ data:$json")
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.egdetial, json.toString(), object :
                OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "工程师预约+++++++ data:$data")
                    val bean = Gson().fromJson(data.toString(), EgdetialBean::class.java)
                    when (bean.status) {
                        "1" -> {
                            if (bean.data.status == 1) {
                                goUser(bean.data.engineer.position + bean.data.engineer.name)
                            } else {
                                // mId, mMoney and mTime belong to BasePayActivity and must be set
                                // before either payment path runs, since both read the order from
                                // them.
                                mId = bean.data.level
                                mMoney = bean.data.money
                                mTime = "永久"
                                // pay_version is set by payVersion, which start calls; 2 shows the
                                // option popup, and every other value requests the channel and
                                // config directly.
                                if (pay_version == 2) {
                                    showPopListView()
                                } else {
                                    requestChannel()
                                    requestConfig(0, "sand")
                                }
                            }
                        }
                    }
                }

                // Errors are only logged here, with no toast as in initData, so a failed booking
                // gives the user no visible sign.
                override fun onError(meg: String?) {
                    Logger.d("test", "用户信息 meg:$meg")
                }
            })
    }

    /**
     * Runs from onResume on every return to this screen, including the return from LoginActivity,
     * so the avatar, pay version and data are fetched again each time.
     */
    override fun start() {
        loadUserAvatar()
        payVersion()
        requestData()
    }

    var exitTime: Long = 0
    override fun onResume() {
        super.onResume()
        this.start()
        // The flag is cleared before the retry, so the booking is retried once per login even if
        // egdetial fails.
        if (type) {
            type = false
            egdetial(num)
        }
    }

    private var vipDataBean: PayDataBean? = null
    private var SDK_PAY_FLAG = 0
    private var config: ConfigBean? = null;

    /**
     * Requests the user detail with the token and keeps only the avatar, in imgStr, for goUser.
     */
    private fun loadUserAvatar() {
        val array = arrayOf(SaveUtil.getToken())
        //获取个人信息
        if (isNotNull(array)) {
            val json = JSONObject()
            json.put("token", SaveUtil.getToken())
            Logger.d("test", "用户详情 json:$json")
            OkHttpUtils.getInstance()
                .postJson(ApiConfig.requestUserDetail, json.toString(), object :
                    OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        val bean =
                            Gson().fromJson(data.toString(), UserDetailBean::class.java)
                        // A reply without data leaves the earlier imgStr unchanged.
                        if (bean.data == null) return
                        imgStr = bean.data.avatar
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }
                })
        }
    }

    /**
     * The back key behaves like the toolbar button: it goes back in the WebView history or
     * finishes. It returns false without calling super, so the superclass does no back handling of
     * its own.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (this@EngineerH5Activity.findViewById<WebView>(R.id.webView).canGoBack()) {
                    //返回网页上一页
                    this@EngineerH5Activity.findViewById<WebView>(R.id.webView).goBack()
                } else { //退出网页
                    finish()
                }
            }
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Injects a script that sets an onclick on every li element, calling
     * window.imagelistner.openImage with the element's src, so the page needs an object with that
     * name.
     */
    private fun addImageClickListner() {

        //这段js函数的功能就是，遍历所有的li节点，并添加onclick函数，函数的功能是在点击的时候调用本地java接口并传递url过去
        this@EngineerH5Activity.findViewById<WebView>(R.id.webView).loadUrl(
            ("javascript:(function(){var objs = document.getElementsByTagName(\"li\"); for(var i=0"
                    + ";i<objs.length;i++)  {    objs[i].onclick=function()      {          "
                    + "window.imagelistner.openImage(this.src);      }  }})()")
        )


    }

    /**
     * Returns the URL of the history entry just before the current one. It gives an empty string
     * when the history is empty or no item is found at that index.
     */
    private fun getWebviewLastUrl(webView: WebView): String {
        var lastUrl = ""
        val history = webView.copyBackForwardList()
        if (history != null && history.size != 0) {
            val currentIndex = history.currentIndex
            val item = history.getItemAtIndex(currentIndex - 1)
            if (item != null) lastUrl = item.url
        }
        return lastUrl
    }

    /**
     * Defines a page function that hides the first element with class common-privacy, then calls
     * it in a second load. The catch only covers exceptions on the Android side; script errors
     * stay inside the page.
     */
    private fun hideBottom() {
        try {
            this@EngineerH5Activity.findViewById<WebView>(R.id.webView)
                .loadUrl("javascript:function hideBottom() { document.getElementsByClassName('common-privacy')[0].style.display='none'}")
            this@EngineerH5Activity.findViewById<WebView>(R.id.webView).loadUrl("javascript:hideBottom();")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The layout must hold the webView and toolbar views, since several findViewById calls here
     * are not null-checked.
     */
    override fun layoutId(): Int {
        return R.layout.activity_web
    }
}

/**
 * Logs at error level under a fixed tag, used for the addresses received in initData.
 */
private fun logE(msg: String) = Logger.e("EngineerH5Activity", msg)
