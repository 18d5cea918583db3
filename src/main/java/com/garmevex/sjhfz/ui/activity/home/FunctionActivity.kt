/*
 * Shows a remote web page in a WebView and turns taps on engineer links into a booking flow.
 * initData asks the server for the page address and a link prefix, then loads the page. The
 * WebViewClient catches links that contain that prefix and passes the rest of the link, as an
 * engineer id, to egdetial. egdetial looks up the engineer: status 1 opens a support chat with a
 * booking message through goUser; otherwise it fills the inherited payment fields and starts
 * payment. The type and num fields keep a pending request so that onResume can send it once more.
 */
package com.garmevex.sjhfz.ui.activity.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebBackForwardList
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ImageView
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
import com.garmevex.sjhfz.utils.click
import com.garmevex.sjhfz.utils.isNotNull
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper

import java.util.ArrayList

import org.json.JSONObject

class FunctionActivity : BasePayActivity() {
    /**
     * Set true only when an engineer link is tapped while a token exists. onResume clears it
     * before sending the request again, so the repeated request can open the chat but never starts
     * payment a second time.
     */
    var type: Boolean = false
    /**
     * Engineer id cut from the last caught link and kept for the repeat request in onResume.
     */
    var num: String = ""
    /**
     * Read from the launching intent and placed after the booking word in the chat message that
     * goUser sends.
     */
    var name: String = ""
    private var vipDataBean: PayDataBean? = null
    /**
     * Default page address. initData replaces it with the server's url when the response status is
     * 1.
     */
    var urls: String = "https://www.service-site.example/eg/egall/eg.html"
    /**
     * Prefix that marks engineer links. initData replaces it with the server's url1 before the
     * page loads.
     */
    var ifUrls: String = "https://www.service-site.example/eg/egall/eg/"
    /**
     * Avatar of the signed-in user, filled in by loadUserAvatar and shown on outgoing chat
     * messages. It stays empty until that request succeeds.
     */
    var imgStr = ""

    private val UNION_CODE = 10
    private val PAY_CODE = 100
    var exitTime: Long = 0
    private var config: ConfigBean? = null
    private var SDK_PAY_FLAG = 0
    private var memberList: MutableList<VipListResponse.DataBean> = ArrayList()


    override fun layoutId(): Int {
        return R.layout.activity_web
    }

    /**
     * Posts the app id and the page name to the engineer-URL endpoint. A status other than 1, or
     * an error, keeps the default addresses, and this call then loads no page.
     */
    override fun initData() {
        val params = JSONObject()
        params.put("app_id", 189)
        params.put("name", "function")

        OkHttpUtils.getInstance().postJson(ApiConfig.engurl, params.toString(), object :
            OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户信息+++++++ data:" + data)

                val responseBean = Gson().fromJson<EngineerUrl>(
                    data.toString(),
                    EngineerUrl::class.java
                )

                when (responseBean.status) {
                    1 -> {
                        urls = responseBean.data.url
                        ifUrls = responseBean.data.url1
                        Log.d(TAG, "onSuccess: +++++++++++++$ifUrls")
                        Log.d(TAG, "onSuccess: +++++++++++++$urls")
                        // The page loads only after ifUrls has been set, so link checks compare
                        // against the server's prefix and not the default one.
                        findViewById<WebView>(R.id.webView).loadUrl(urls)
                    }
                    else -> {

                    }
                }

            }

            override fun onError(meg: String?) {
                Logger.d("test", "用户信息 meg:" + meg)

            }
        })
    }


    /**
     * Sets up the toolbar colours and back button, the WebView settings, and the client that
     * catches engineer links.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        if (intent != null) {
            // If the extra is missing, toString on null stores the text "null", and that text goes
            // into the booking message.
            name = intent.getStringExtra("name").toString()
        }

        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.apply {
            setImageDrawable(ContextCompat.getDrawable(this@FunctionActivity, R.drawable.black_back2))
        }
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            setBackgroundColor(ContextCompat.getColor(this@FunctionActivity, R.color.white))
        }

        findViewById<TextView>(R.id.toolbar_title)?.apply {
            text = ""
        }
        findViewById<TextView>(R.id.toolbar_title)?.apply {
            setTextColor(ContextCompat.getColor(this@FunctionActivity, R.color.black))
        }
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.apply {
            visibility = View.VISIBLE
        }
        // The toolbar back button steps back through the WebView history first and closes the
        // activity only when no history is left.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            if (findViewById<WebView>(R.id.webView).canGoBack()) {
                findViewById<WebView>(R.id.webView).goBack()
            } else {
                finish()
            }
        }


        // The WebView is looked up again in each place it is used; every lookup returns the same
        // view from activity_web.
        val webSet = findViewById<WebView>(R.id.webView).settings
        webSet.domStorageEnabled = true
        webSet.useWideViewPort = true
        /**
         * 页面格式适配手机屏幕
         */
        webSet.loadWithOverviewMode = true

        webSet.setSupportZoom(false)
        webSet.builtInZoomControls = false
        webSet.displayZoomControls = false

        /**
         * 优先使用缓存
         */
        webSet.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        // Local file access stays off while JavaScript is on for the remote page.
        webSet.allowFileAccess = false
        webSet.javaScriptCanOpenWindowsAutomatically = true
        webSet.loadsImagesAutomatically = true
        webSet.defaultTextEncodingName = "utf-8"
        /**
         *激活JavaScript
         */
        webSet.javaScriptCanOpenWindowsAutomatically = true
        // JavaScript is needed here because the injected script helpers further down run through
        // loadUrl with javascript: links.
        webSet.javaScriptEnabled = true
        //缓存
        webSet.setAppCacheEnabled(true)

        //自动播放视频时需要设置
        webSet.setMediaPlaybackRequiresUserGesture(false)

        //解决同时加载http和https内容
        webSet.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
        }
        /**
         * 创建WebViewClient子类，监听页面加载是各种情况
         */
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$url")
                Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$ifUrls")
                // The check matches the prefix anywhere in the link, not only at its start.
                // replace removes every copy of the prefix, so a link made of the prefix followed
                // by "42" leaves num as "42".
                if (url!!.contains(ifUrls)) {
                    Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$url")
                    num = url.replace(ifUrls, "")
                    Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$num")
                    // With no token the login screen opens and type stays false. Coming back from
                    // login therefore sends no request, and the user has to tap the link again.
                    if (isNotNull(SaveUtil.getToken())) {
                        type = true
                        egdetial(num)
                    }else{
                        startActivity(Intent(this@FunctionActivity,LoginActivity::class.java))
                    }


                    // Returning true keeps the WebView from opening the engineer link itself.
                    return true
                }
                // All other links take the default path.
                return super.shouldOverrideUrlLoading(view, url)
            }


            override fun onPageFinished(view: WebView?, url: String?) {
                //页面加载完成时回调
                super.onPageFinished(view, url)

            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {

                //证书校验失败时拒绝加载
                handler?.cancel()

            }

        }


    }

    /**
     * Does anything only when the chat client reports an earlier login; otherwise the call does
     * nothing. It sets how names and avatars are shown, sends the booking text, opens the chat
     * screen and closes this activity.
     */
    fun goUser(str: String) {
        //判断是否登录过环信服务器
        if (ChatClient.getInstance().isLoggedInBefore) {
            UIProvider.getInstance()
                .setUserProfileProvider(object : UIProvider.UserProfileProvider {
                    override fun setNickAndAvatar(
                        context: Context,
                        message: Message,
                        userAvatarView: ImageView?,
                        textView: TextView?
                    ) {
                        // For received messages, the nickname comes from agent info and falls back
                        // to the sender id. Two avatar loads are possible on the same view: the
                        // official-account image first, then the agent avatar. The later request
                        // replaces the earlier one.
                        if (message.direct() === Message.Direct.RECEIVE) {
                            //接收消息,设置客服昵称和头像
                            //此用法为EaseUI的默认用法
                            val agentInfo = MessageHelper.getAgentInfo(message)
                            val officialAccount = message.officialAccount
                            if (textView != null) {
                                textView.text = message.from()
                                //设置昵称
                                if (agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)) {
                                    textView.text = agentInfo.nickname
                                }
                            }
                            if (userAvatarView != null) {
                                userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                                //设置头像
                                if (officialAccount != null
                                    && !TextUtils.isEmpty(officialAccount.img)
                                ) {
                                    var url = officialAccount.img
                                    if (!TextUtils.isEmpty(url)) {
                                        if (!url.startsWith("http")) {
                                            url = "http:$url"
                                        }
                                        val options = RequestOptions
                                            .placeholderOf(R.drawable.hd_default_avatar)
                                            .diskCacheStrategy(
                                                DiskCacheStrategy.ALL
                                            )
                                        Glide.with(context).load(url).apply(options).into(
                                            userAvatarView
                                        )
                                    }
                                }
                                if (agentInfo != null
                                    && !TextUtils.isEmpty(agentInfo.avatar)
                                ) {
                                    var url = agentInfo.avatar
                                    if (!TextUtils.isEmpty(url)) {
                                        if (!url.startsWith("http")) {
                                            url = "http:$url"
                                        }
                                        val options = RequestOptions
                                            .placeholderOf(R.drawable.hd_default_avatar)
                                            .diskCacheStrategy(
                                                DiskCacheStrategy.ALL
                                            )
                                            .circleCrop()
                                        Glide.with(context).load(url).apply(options).into(
                                            userAvatarView
                                        )
                                    }
                                }
                            }
                        } else {
                            //发送消息，设置用户昵称和头像
                            Glide.with(context)
                                .load(imgStr)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.hd_default_avatar)
                                .into(userAvatarView!!)
                        }
                    }
                })

            // The intent is built before the message is sent, and the chat screen opens after the
            // message is sent.
            val intent = IntentBuilder(this)
                .setTargetClass(MyChatActivity::class.java) //导入指定的客服帐号
                .setServiceIMNumber("YOUR_KEFU_IM_NUMBER") //跳转到此界面的title
                .setTitleName("客服") //设置昵称是否可见
                .setShowUserNick(true)
                .build()
            // The text is the booking word, then name, then str. egdetial passes str as the
            // engineer's position followed by the engineer's name.
            val message: Message =
                Message.createTxtSendMessage("预约$name$str", "YOUR_KEFU_IM_NUMBER")
            //发送预约消息
            ChatClient.getInstance().chatManager().sendMessage(message)
            startActivity(intent)
            // Closing here means going back from the chat does not return to this web page.
            this@FunctionActivity.finish()
        }

    }

    /**
     * Sends the app id, the saved token and the engineer id. Two replies lead to action: an inner
     * status of 1 opens the chat, and any other inner status starts payment, but only while type
     * is true.
     */
    fun egdetial(str : String) {
        val params = JSONObject()
        params.put("app_id", 189)
        params.put("token", SaveUtil.getToken())
        params.put("engineer_id", str)
        Logger.d("test", "工程师预约+++++++ data:" + params)
        OkHttpUtils.getInstance().postJson(ApiConfig.egdetial, params.toString(), object :
            OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "工程师预约+++++++ data:" + data)

                val responseBean = Gson().fromJson<EgdetialBean>(
                    data.toString(),
                    EgdetialBean::class.java
                )

                // Here the outer status is compared as a string, while initData compares its
                // status as a number. Any other outer status, or an error, does nothing.
                when (responseBean.status) {
                    "1" -> {
                        when (responseBean.data.status) {
                            1 -> {
                                goUser(responseBean.data.engineer.position+responseBean.data.engineer.name)
                            }
                            else -> {
                                // Payment starts only for a request that came from a tapped link,
                                // not for the repeat sent from onResume.
                                if (type) {
                                    // The inherited payment fields must be filled before the
                                    // payment popup or the channel request reads them. The time is
                                    // fixed to the "permanent" label.
                                    mId = responseBean.data.level
                                    mMoney = responseBean.data.money
                                    mTime = "永久"
                                    // A pay_version of 2 shows the popup list. Any other value
                                    // requests the channels and then the config for the "sand"
                                    // channel.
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
                    else -> {
                    }
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "用户信息 meg:" + meg)

            }
        })
    }

    /**
     * Runs on every resume, so the avatar, pay version and data requests are all sent again each
     * time the screen comes back.
     */
    override fun start() {
        loadUserAvatar()

        payVersion()

        requestData()

    }


    /**
     * If type is set, it is cleared before egdetial is called, so the repeat happens once per
     * tapped link.
     */
    override fun onResume() {
        super.onResume()
        start()
        if (type) {
            type = false
            egdetial(num)

        }
    }


    /**
     * Does nothing without a token. A reply with no data returns early and leaves imgStr as it
     * was.
     */
    private fun loadUserAvatar() {
        if (isNotNull(SaveUtil.getToken())) {
            val params = JSONObject()
            params.put("token", SaveUtil.getToken())
            Logger.d("test", "用户详情 json:$params")
            OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, params.toString(), object :
                OkHttpUtils.HttpCallBack {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val userDetailBean = Gson().fromJson(
                        data.toString(),
                        UserDetailBean::class.java
                    )

                    if (userDetailBean.data ==null )
                        return

                    imgStr = userDetailBean.data.avatar



                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:$meg")
                }

            })
        }
    }


    /**
     * 按键响应，在WebView中查看网页时，按返回键的时候按浏览历史退回,如果不做此项处理则整个WebView返回退出
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // For the back key, the WebView history is walked first and super is not called. All other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<WebView>(R.id.webView).canGoBack()) {
                findViewById<WebView>(R.id.webView).goBack()
            } else {
                finish()
            }
            return false
        }
        return super.onKeyDown(keyCode, event)
    }


    // 注入js函数监听
    private fun addImageClickListner() {
        // Injects a script that gives every li element a click handler. The handler passes the
        // element's src to openImage on window.imagelistner.
        findViewById<WebView>(R.id.webView).loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"li\"); "
                + "for(var i=0;i<objs.length;i++)  " + "{" + "    objs[i].onclick=function()" + "      {"
                + "          window.imagelistner.openImage(this.src);" + "      }  " + "}" + "})()"
        )


    }

    @Suppress("DEPRECATION")
    private fun getWebviewLastUrl(webview: WebView): String {
        // Returns the address of the history entry just before the current one. It returns an
        // empty string when the history is empty, or when getItemAtIndex gives back null at the
        // index one below the current one.
        val history: WebBackForwardList = webview.copyBackForwardList()
        if (history == null || history.size == 0) {
            return ""
        }
        val currentIndex: Int = history.currentIndex
        val item = history.getItemAtIndex(currentIndex - 1) ?: return ""
        return item.url
    }

    /**
     * 注入js函数监听，隐藏条目
     */
    private fun hideBottom() {
        // The first loadUrl defines a script function that hides the first element with the class
        // common-privacy, and the second call runs it. This order is needed because the function
        // must exist before it is called. Exceptions are only printed.
        try {
            findViewById<WebView>(R.id.webView).loadUrl("javascript:function hideBottom() { document.getElementsByClassName('common-privacy')[0].style.display='none'}")
            findViewById<WebView>(R.id.webView).loadUrl("javascript:hideBottom();")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

}
