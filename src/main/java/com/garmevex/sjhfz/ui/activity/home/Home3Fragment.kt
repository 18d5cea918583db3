/*
 * Hosts a server-chosen web page and turns taps on links under one fixed file-host prefix into
 * native actions. initData asks the server for the page address, loads that address into the
 * WebView and, for a signed-in user, stores a pay status in ifUrls. It also fetches the user's
 * avatar address into imgStr. When a matching link is tapped, the decoded rest of the link becomes
 * a title: with no token the login screen opens, with ifUrls equal to 2 goUser starts a chat, and
 * otherwise FunctionActivity opens. goUser's avatar callback reads imgStr, so the user's own
 * avatar appears only after getUser has succeeded.
 */
package com.garmevex.sjhfz.ui.activity.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseFragment
import com.garmevex.sjhfz.bean.Recoverurl
import com.garmevex.sjhfz.bean.UserDetailBean
import com.garmevex.sjhfz.chat.MyChatActivity
import com.garmevex.sjhfz.constant.ApiConfig
import com.garmevex.sjhfz.ui.activity.login.LoginActivity
import com.garmevex.sjhfz.utils.Logger
import com.garmevex.sjhfz.utils.OkHttpUtils
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.utils.isNotNull
import com.garmevex.sjhfz.utils.URLEncodeing
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper
import org.json.JSONObject

class Home3Fragment : BaseFragment() {


    /**
     * Stays empty until getUser succeeds, so before then goUser's provider has no address to load
     * for messages the user sent.
     */
    var imgStr: String = ""  // 请求成功的头像地址

    override fun layoutId() = R.layout.layout_home_3

    /**
     * Both results come back through callbacks. The page itself is loaded only from getUrl's
     * success callback, because initView only configures the WebView.
     */
    override fun initData() {
        getUrl()
        getUser()
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        fun newInstance(): Home3Fragment {
            return Home3Fragment()
        }
    }

    override fun initView() {

        // requireView throws if there is no view yet, so initView must run after the layout has
        // been inflated.
        requireView().findViewById<WebView>(R.id.webView).apply {
            settings.domStorageEnabled = true // 开启 DOM storage API 功能
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.setSupportZoom(false)
            settings.builtInZoomControls = false
            settings.displayZoomControls = false
            // Cached copies are used when present, even if stale, and the network is used only on
            // a miss. A changed page may therefore keep showing its old cached version.
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            settings.allowFileAccess = false
            settings.javaScriptCanOpenWindowsAutomatically = true //允许js弹出窗口
            settings.loadsImagesAutomatically = true // 支持自动加载图片
            settings.defaultTextEncodingName = "utf-8"
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.javaScriptEnabled = true
            settings.setAppCacheEnabled(true)

            // Lets media in the page start playing without a tap.
            settings.mediaPlaybackRequiresUserGesture = false
            webChromeClient = object : WebChromeClient() {
            }
            webViewClient = object : WebViewClient() {

                // Sees each navigation the page attempts. Returning true stops the WebView from
                // loading a prefix link itself. Every other link goes to the default handling,
                // which lets the WebView load it.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String?
                ): Boolean {
                    Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$url")
                    // replace removes every occurrence of the prefix, not just the leading one.
                    // For example, prefix plus "x/y" leaves "x/y", which is then passed through
                    // URLEncodeing.toURLDecoder to form the title.
                    if (url!!.contains("https://file.appsite.example/")) {
                        // A stored token is required before either native screen opens. Without
                        // one, the tap opens LoginActivity and the title is dropped.
                        if (SaveUtil.getToken().isNotNull()) {
                            Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$url")
                            val substring =
                                url.replace("https://file.appsite.example/", "")
                            Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$substring")
                            val title = URLEncodeing.toURLDecoder(substring)
                            Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$title")
                            Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$ifUrls")
                            // ifUrls starts at 1 and changes only when getUrl succeeds while a
                            // token exists. Taps made before that response, or by a user who
                            // signed in afterwards, take the FunctionActivity branch.
                            if (ifUrls == 2) {
                                goUser(title)
                            } else {
                                // The decoded title travels to FunctionActivity under the "name"
                                // extra.
                                val intent = Intent(activity, FunctionActivity::class.java)
                                intent.putExtra("name",title)
                                startActivity(intent)
                            }
                        } else {
                            startActivity(Intent(activity, LoginActivity::class.java))
                        }
                        // Returned on both branches, so a prefix link is never loaded as a page.
                        return true
                    } else {
                        return super.shouldOverrideUrlLoading(view, url)
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {//页面加载完成
                    super.onPageFinished(view, url)

                }

            }
            // A WebView holds a single chrome client, so this assignment replaces the one set
            // above.
            webChromeClient = object : WebChromeClient() {
                override fun onJsAlert(
                    view: WebView?,
                    url: String?,
                    message: String?,
                    result: JsResult?
                ): Boolean {
                    // Keeps the default alert handling, so page alerts behave as they would
                    // without this override.
                    return super.onJsAlert(view, url, message, result)
                }

                // Console messages are consumed without being shown
                override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                    return true
                }
            }


        }
    }

    /**
     * Holds a default address, but the WebView is only ever loaded with the server's value, after
     * getUrl succeeds.
     */
    var urls  = "https://file.appsite.example/ym/index.html"

    /**
     * A value of 2 routes prefix taps to goUser; any other value routes them to FunctionActivity.
     */
    var ifUrls = 1

    /**
     * Posts app_id and the stored token as JSON to ApiConfig.setRecoverurl. Its success callback
     * is the only place the WebView receives an address.
     */
    fun getUrl() {
        val json = JSONObject()
        json.put("app_id", 189)
        json.put("token", SaveUtil.getToken())
        OkHttpUtils.getInstance()
            .postJson(ApiConfig.setRecoverurl, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "getUrl data:$data")
                    val bean = Gson().fromJson(
                        data.toString(),
                        Recoverurl::class.java
                    )
                    // Any status other than 1 leaves urls, ifUrls and the WebView untouched, so no
                    // page is loaded.
                    if (bean.status!=1) return
                    urls = bean.url
                    // view is null if the fragment's view is gone when the response arrives. The
                    // ?. calls then skip loading instead of throwing.
                    view?.findViewById<WebView>(R.id.webView)?.loadUrl(urls)
                    // The token is checked again when the response arrives. Without one,
                    // pay_status is ignored and ifUrls keeps its earlier value.
                    if (SaveUtil.getToken().isNotNull()) {
                        ifUrls =  bean.pay_status
                    }
                }

                // Errors are only logged, so the WebView stays empty.
                override fun onError(meg: String?) {
                    Logger.d("test", "getUrl meg:$meg")
                }
            })
    }


    /**
     * Acts only when ChatClient reports an earlier login; otherwise the tap does nothing visible.
     * Inside, the profile provider is installed first, then the intent is built, then the text is
     * sent, and finally the chat opens.
     */
    fun goUser(str: String) {
        if (ChatClient.getInstance().isLoggedInBefore) {
            UIProvider.getInstance()
                .setUserProfileProvider(object : UIProvider.UserProfileProvider {
                    override fun setNickAndAvatar(
                        context: Context,
                        message: Message,
                        userAvatarView: ImageView?,
                        usernickView: TextView?
                    ) {
                        //设置客服信息
                        if (message.direct() === Message.Direct.RECEIVE) {
                            val agentInfo =
                                MessageHelper.getAgentInfo(message)
                            val officialAccount =
                                message.officialAccount
                            if (usernickView != null) {
                                usernickView.text = message.from()

                                if (agentInfo != null && !TextUtils.isEmpty(
                                        agentInfo
                                            .nickname
                                    )
                                ) {
                                    usernickView.text = agentInfo.nickname
                                }
                            }
                            if (userAvatarView != null) {
                                userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                                if (officialAccount != null && !TextUtils.isEmpty(officialAccount.img)) {
                                    val imgUrl = officialAccount.img
                                    if (!TextUtils.isEmpty(imgUrl)) {
                                        val url =
                                            if (imgUrl.startsWith("http")) imgUrl else "http:$imgUrl"
                                        Glide.with(context).load(url).apply(
                                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                .diskCacheStrategy(
                                                    DiskCacheStrategy.ALL
                                                )
                                        ).into(
                                            userAvatarView
                                        )
                                    }
                                }

                                if (agentInfo != null && !TextUtils.isEmpty(
                                        agentInfo
                                            .avatar
                                    )
                                ) {
                                    val imgUrl = agentInfo.avatar
                                    if (!TextUtils.isEmpty(imgUrl)) {
                                        val url =
                                            if (imgUrl.startsWith("http")) imgUrl else "http:$imgUrl"
                                        // Unlike the official-account image, the agent avatar is
                                        // cropped to a circle.
                                        Glide.with(context).load(url).apply(
                                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .circleCrop()
                                        ).into(userAvatarView)
                                    }
                                }
                            }
                        } else {
                            // Messages the user sent load imgStr, the address saved by getUser,
                            // with the default avatar as placeholder.
                            Glide.with(context).load(imgStr).diskCacheStrategy(
                                DiskCacheStrategy.ALL
                            ).placeholder(R.drawable.hd_default_avatar)
                                .into(userAvatarView!!)
                        }
                    }
                })


            // Opens MyChatActivity for the "IM_SERVICE_NUMBER" service, titled with the decoded
            // link name.
            val intent = IntentBuilder(activity)
                .setTargetClass(MyChatActivity::class.java)
                .setServiceIMNumber("IM_SERVICE_NUMBER")
                .setTitleName(str) //获取到的IMtitle
                .setShowUserNick(true)
                .build()
            // The text is the literal "预约" followed by the title, so a title "A" gives "预约A". It
            // is sent to the same service before the chat screen opens.
            val message = Message.createTxtSendMessage("预约$str", "IM_SERVICE_NUMBER")
            ChatClient.getInstance().chatManager().sendMessage(message)
            startActivity(intent)
        }

    }

    override fun start() {
        // Fetches the user details again, so imgStr follows the current account.
        getUser()
    }

    /**
     * 查询用户详情
     */
    fun getUser() {
        // Wraps the token in a one-element array before the check. The request body reads the
        // token again rather than using this array.
        val tokens: Array<String?> = SaveUtil.getToken().let { arrayOf(it) }
        if (tokens.isNotNull()) {
            //添加 Json 格式 参数
            val json = JSONObject()
            json.put("token", SaveUtil.getToken())

            //执行 Json 网络请求
            OkHttpUtils.getInstance()
                .postJson(ApiConfig.requestUserDetail, json.toString(),
                    object : OkHttpUtils.HttpCallBack {
                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(data: JSONObject) {
                            Logger.d("test", "用户详情 data:$data")
                            val bean =
                                Gson().fromJson(data.toString(), UserDetailBean::class.java)

                            // A response without data leaves imgStr at its previous value.
                            if (bean.data==null)return
                            imgStr = bean.data!!.avatar

                        }

                        // Failures are only logged, and imgStr is left unchanged.
                        override fun onError(meg: String?) {
                            Logger.d("test", "用户详情 meg:$meg")
                        }
                    })
        }
    }

}
