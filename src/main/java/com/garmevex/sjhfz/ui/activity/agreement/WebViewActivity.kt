/*
 * Shows a chat-record recovery web page in a WebView and turns taps on links under the page's host
 * into a customer-service chat session. initView sets up the toolbar and WebView, attaches the
 * clients, then loads urls. When a link is intercepted, goUser registers a profile provider that
 * fills in avatars and nicknames, sends an opening text message and opens MyChatActivity.
 * loadUserAvatar fetches the user's avatar URL into imgStr, which the provider reads each time one
 * of the user's own messages is drawn.
 */
package com.garmevex.sjhfz.ui.activity.agreement

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.JsResult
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
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.bean.UserDetailBean
import com.garmevex.sjhfz.chat.MyChatActivity
import com.garmevex.sjhfz.constant.ApiConfig
import com.garmevex.sjhfz.utils.Logger
import com.garmevex.sjhfz.utils.OkHttpUtils
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.utils.click
import com.garmevex.sjhfz.utils.isNotNull
import com.garmevex.sjhfz.utils.URLEncodeing
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper

import org.json.JSONObject

class WebViewActivity : BaseActivity() {
    /**
     * Start page for the WebView; its host prefix is also the string shouldOverrideUrlLoading
     * looks for, so links to other pages under this host are diverted to chat as well.
     */
    var urls = "https://file.webapp.example/ym/index.html"

    /**
     * Avatar URL for the user's own chat messages. It is empty until loadUserAvatar succeeds.
     */
    var imgStr = ""
    override fun layoutId(): Int = R.layout.activity_web_view
    /**
     * The clients are attached before loadUrl at the end, so navigations started from the first
     * page already pass through the interception below.
     */
    override fun initView() {
        setTop("聊天记录恢复")
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.black_back2))
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(this,R.color.white))
        findViewById<TextView>(R.id.toolbar_title).setTextColor(ContextCompat.getColor(this,R.color.text_color))
        // The back button only finishes this activity; it does not step back through the WebView's
        // history.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()
        }

        //设置自适应屏幕，两者合用
        findViewById<WebView>(R.id.myWebView).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.myWebView).settings.useWideViewPort = true //将图片调整到适合webview的大小
        findViewById<WebView>(R.id.myWebView).settings.loadWithOverviewMode = true // 缩放至屏幕的大小
        //缩放操作
        findViewById<WebView>(R.id.myWebView).settings.setSupportZoom(false)  //支持缩放，默认为true。是下面那个的前提。
        findViewById<WebView>(R.id.myWebView).settings.builtInZoomControls = false //设置内置的缩放控件。若为false，则该WebView不可缩放
        findViewById<WebView>(R.id.myWebView).settings.displayZoomControls =
            false //隐藏原生的缩放控件
        //其他细节操作
        findViewById<WebView>(R.id.myWebView).settings.cacheMode =
            WebSettings.LOAD_CACHE_ELSE_NETWORK //优先使用缓存
        findViewById<WebView>(R.id.myWebView).settings.allowFileAccess =
            false //禁止访问文件
        findViewById<WebView>(R.id.myWebView).settings.javaScriptCanOpenWindowsAutomatically =
            true //支持通过JS打开新窗口
        findViewById<WebView>(R.id.myWebView).settings.loadsImagesAutomatically =
            true //支持自动加载图片
        findViewById<WebView>(R.id.myWebView).settings.defaultTextEncodingName = "utf-8" //设置编码格式
        findViewById<WebView>(R.id.myWebView).settings.javaScriptCanOpenWindowsAutomatically =
            true
        //支持js
        findViewById<WebView>(R.id.myWebView).settings.javaScriptEnabled = true //js调用
        findViewById<WebView>(R.id.myWebView).settings.setAppCacheEnabled(true)
        findViewById<WebView>(R.id.myWebView).settings.mediaPlaybackRequiresUserGesture = false

        // This chrome client has no overrides and is replaced by the one assigned further down,
        // which is the one in effect when the page loads.
        findViewById<WebView>(R.id.myWebView).webChromeClient = object : WebChromeClient() {}
        findViewById<WebView>(R.id.myWebView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                //拦截指定域名下的链接，解码后进入客服聊天
                if (url!!.contains("https://file.webapp.example/")) {
                    Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$url")
                    var title = url.replace("https://file.webapp.example/", "")
                    Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$title")
                    title = URLEncodeing.toURLDecoder(title)
                    Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$title")
                    goUser(title)
                    // Returning true stops the WebView from loading the link, so the page stays as
                    // it is while the chat screen opens.
                    return true
                }
                // Links without the prefix get the default handling and load in this WebView.
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        }
        findViewById<WebView>(R.id.myWebView).webChromeClient = object : WebChromeClient() {
            //处理alert弹出框
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                Log.d(TAG, "onJsAlert: +++++++++++++$view")
                Log.d(TAG, "onJsAlert: +++++++++++++$url")
                Log.d(TAG, "onJsAlert: +++++++++++++$message")
                Log.d(TAG, "onJsAlert: +++++++++++++$result")
                // Alerts are only logged; the super call leaves the default alert handling
                // unchanged.
                return super.onJsAlert(view, url, message, result)
            }

            //监听控制台输入
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                Log.d(TAG, "onConsoleMessage: ++++++++++++++$consoleMessage")
                // Returning true marks console output as handled after it is written to the log.
                return true
            }
        }
        findViewById<WebView>(R.id.myWebView).loadUrl(urls)
    }

    /**
     * initData and start both request the avatar, so the request can run more than once; each
     * success overwrites imgStr with the newest value.
     */
    override fun initData() {
        loadUserAvatar()
    }

    override fun start() {
        loadUserAvatar()
    }
    /**
     * Does nothing unless ChatClient reports an earlier login. Otherwise, in this order, it
     * replaces the global profile provider, builds the chat intent, sends "预约" plus str to the
     * service IM number and starts the chat screen, so the message is sent before the screen
     * opens.
     */
    fun goUser(str:String) {
        if (ChatClient.getInstance().isLoggedInBefore) {
            // The provider is set on the UIProvider singleton on every call and replaces any
            // previous one; it captures this activity, so it keeps reading this activity's imgStr.
            UIProvider.getInstance()
                .setUserProfileProvider(object : UIProvider.UserProfileProvider {
                    override fun setNickAndAvatar(
                        context: Context,
                        message: Message,
                        userAvatarView: ImageView?,
                        usernickView: TextView?
                    ) {
                        // Used as the image set before any load and as the Glide placeholder, so
                        // missing or failed URLs leave this image showing.
                        val defaultImg = R.drawable.hd_default_avatar
                        // For incoming messages, the sender id is shown first and is replaced by
                        // the agent nickname when one is set. Own messages use imgStr, which stays
                        // empty until loadUserAvatar succeeds, leaving the placeholder. userAvatarView
                        // must be non-null in that branch.
                        if (message.direct() == Message.Direct.RECEIVE) {
                            val agentInfo = MessageHelper.getAgentInfo(message)
                            val officialAccount = message.officialAccount
                            if (usernickView != null) {
                                //设置昵称。
                                usernickView.text = message.from()
                                if (agentInfo != null) {
                                    val nick = agentInfo.nickname
                                    if (!TextUtils.isEmpty(nick)) {
                                        usernickView.text = nick
                                    }
                                }
                            }

                            if (userAvatarView != null) {
                                //设置头像。
                                userAvatarView.setImageResource(defaultImg)
                                // An official-account avatar loads first; if the agent also has an
                                // avatar, the later Glide request on the same view replaces it, so
                                // the agent avatar wins.
                                if (officialAccount != null) {
                                    //如果对接了公众号，使用公众号的头像地址
                                    val accountAvatar = officialAccount.img
                                    if (!TextUtils.isEmpty(accountAvatar)) {
                                        var accountAvatarStrings = accountAvatar
                                        if (!accountAvatar.startsWith("http")) {
                                            accountAvatarStrings = "http:" + accountAvatarStrings
                                        }
                                        Glide.with(context).load(accountAvatarStrings)
                                            .apply(
                                                RequestOptions.placeholderOf(defaultImg)
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            ).into(userAvatarView)
                                    }
                                }
                                if (agentInfo != null) {
                                    val avatar = agentInfo.avatar
                                    if (!TextUtils.isEmpty(avatar)) {
                                        var agentAvatar = avatar
                                        // Same scheme fix as for the account avatar, but this
                                        // image is cropped to a circle while the account avatar is
                                        // not.
                                        if (!avatar.startsWith("http")) {
                                            agentAvatar = "http:$agentAvatar"
                                        }
                                        Glide.with(context).load(agentAvatar)
                                            .apply(
                                                RequestOptions.placeholderOf(defaultImg)
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .circleCrop()
                                            ).into(userAvatarView)
                                    }
                                }
                            }
                        } else {
                            //用户或者访客，如果是服务不能拿到用户的头像昵称，需要自己设置
                            Glide.with(context).load(imgStr)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(defaultImg)
                                .into(userAvatarView!!)
                        }
                    }
                })

            // The title shown in the chat screen is the decoded text taken from the intercepted
            // link, and user nicknames are shown.
            val intent = IntentBuilder(this)
                .setTargetClass(MyChatActivity::class.java)
                .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                .setTitleName(str)
                .setShowUserNick(true)
                .build()

            // Sent through chatManager before startActivity, so the request text goes to the
            // service number even if the chat screen does not open.
            val message = Message.createTxtSendMessage(
                "预约$str",
                "YOUR_SERVICE_IM_NUMBER"
            )
            ChatClient.getInstance().chatManager().sendMessage(message)
            startActivity(intent)
        }
    }
    /**
     * Only runs when isNotNull accepts SaveUtil.token; the body is a JSON object holding just the
     * token, e.g. {"token":"t1"}.
     */
    fun loadUserAvatar() {
        if(isNotNull(SaveUtil.token)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            Logger.d("test", "用户详情 json")
            OkHttpUtils.getInstance()
                .postJson(
                    ApiConfig.getRequestUserDetail(),
                    json.toString(),
                    object : OkHttpUtils.HttpCallBack {
                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(data: JSONObject) {
                            Logger.d("test", "用户详情 data:$data")
                            val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                            // A reply without data leaves imgStr at its previous value, empty on
                            // first load.
                            if (bean.data == null) return
                            // Takes effect for own messages drawn after this point, because
                            // setNickAndAvatar reads imgStr each time it binds a message.
                            imgStr=bean.data.avatar
                        }

                        // Failures are only logged; imgStr keeps its earlier value and own
                        // messages keep the placeholder.
                        override fun onError(meg: String?) {
                            Logger.d("test", "用户详情 meg:$meg")
                        }
                    })
        }
    }
}
