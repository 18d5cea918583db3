/*
 * Shows a web page in a WebView and sends taps inside it to native screens instead of letting the
 * page navigate. initData asks the server for the page address and loads it only when the reply
 * has status 1; initView sets up the WebView and installs the client that catches every
 * navigation. Without a saved token each tap opens login; with one, two address prefixes open the
 * engineer screen or the customer-service chat. start fetches the user's avatar into imgStr, which
 * the chat profile provider later reads for the user's own messages. Back walks the WebView
 * history first, then needs two presses within two seconds to quit.
 */
package com.garmevex.sjhfz.ui.activity.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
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
import com.garmevex.sjhfz.bean.Recoverurl
import com.garmevex.sjhfz.bean.UserDetailBean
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

import org.json.JSONObject

class BanerActivity : BaseActivity() {

    /**
     * Time in milliseconds of the back press that armed the exit; at zero the first press after
     * launch always arms rather than exits.
     */
    var exitTime: Long = 0
    /**
     * Starting value only: initView never loads it, and initData replaces it before loading.
     */
    var urls = "https://file.app.example/h5xcy/index.html"
    /**
     * Avatar address of the logged-in user, filled by loadUserAvatar; it stays empty until that
     * request succeeds.
     */
    var imgStr = ""


    /**
     * Posts the app id as JSON and parses the reply into Recoverurl; errors are only logged, which
     * leaves the WebView blank.
     */
    override fun initData() {
        var json = JSONObject()
        json.put("app_id",189)
        OkHttpUtils.getInstance().postJson(ApiConfig.setHurl, json.toString(), object :
            OkHttpUtils.HttpCallBack {
            override fun onError(meg: String?) {
                Logger.d("test", "用户信息 meg:$meg")
            }

            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户信息+++++++ data:$data")
                val bean = Gson().fromJson(data.toString(), Recoverurl::class.java)

                // A status such as 0 returns before urls changes, so no page is ever loaded.
                if (bean.status != 1){
                    return
                }

                urls = bean.url
                findViewById<WebView>(R.id.webView).loadUrl(urls)
            }
        });

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        //设置返回图标
        findViewById<ImageButton?>(R.id.toolbar_left_image_back)
            ?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        //设置导航栏颜色
        findViewById<Toolbar?>(R.id.toolbar)
            ?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        //设置标题
        findViewById<TextView?>(R.id.toolbar_title)?.text = ""
        //设置标题颜色
        findViewById<TextView?>(R.id.toolbar_title)?.setTextColor(ContextCompat.getColor(this, R.color.black))
        //设置返回键可见
        findViewById<ImageButton?>(R.id.toolbar_left_image_back)?.visibility = View.VISIBLE
        //设置返回键监听
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click { finish() }

        // These settings turn on JavaScript, DOM storage and file and content access.
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy even when it is stale, so page changes on
        // the server may not show until the cache is cleared.
        val webview: WebView = findViewById(R.id.webView)
        val settings = webview.settings
        settings!!.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(false)
        settings.builtInZoomControls = false
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.allowFileAccess = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadsImagesAutomatically = true
        settings.allowContentAccess = true
        settings.domStorageEnabled = true
        settings.defaultTextEncodingName = "utf-8"
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        settings.javaScriptEnabled = true
        settings.setAppCacheEnabled(true)
        // Lets page audio and video start without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false)
        findViewById<WebView>(R.id.webView).setWebChromeClient(object : WebChromeClient() {})
        findViewById<WebView>(R.id.webView).setWebChromeClient(object : WebChromeClient() {
            // Returning true marks each console message as handled, so page console output is not
            // passed on to the default handling.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                return true
            }

            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                return super.onJsAlert(view, url, message, result)
            }


        })


        findViewById<WebView>(R.id.webView).setWebViewClient(object : WebViewClient() {
            // Returns true for every link, so the WebView never leaves the loaded page itself.
            // Without a token every link opens LoginActivity. With one, the first matching prefix
            // wins; links that match neither prefix do nothing.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {

                Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$url")

                if (isNotNull(SaveUtil.token)) {
                    // contains() matches the prefix anywhere in the address, so a longer address
                    // under the same path still opens EngineerH5Activity.
                    if (url!!.contains("https://file.app.example/h5xcy/gcs")) {
                        val intent = Intent(this@BanerActivity, EngineerH5Activity::class.java)
                        startActivity(intent)
                        Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++$url")

                    } else if (url.contains("https://file.app.example/h5xcy/kf")) {
                        goUser("")
                    }
                } else {
                    val intent = Intent(this@BanerActivity, LoginActivity::class.java)
                    startActivity(intent)
                }
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        })

    }

    // 给页面中所有li元素添加点击事件，通过js接口imagelistner调用openImage
    private fun addImageClickListner() {
        // Works only on li elements already in the document. The onclick reaches native code only
        // if an object named imagelistner has been added to this WebView.
        findViewById<WebView>(R.id.webView).loadUrl(
            "javascript:(function(){var objs = document.getElementsByTagName(\"li\"); for(var i=0;i<objs.length;i++)  {    objs[i].onclick=function()      {          window.imagelistner.openImage(this.src);      }  }})()"
        )
    }

    //获取webview历史栈的上一个url

    private fun getWebviewLastUrl(webView: WebView): String {

        // A snapshot of the history; an empty one gives "".
        val webBackForwardList = webView.copyBackForwardList()
        if (webBackForwardList == null || webBackForwardList.size == 0) {
            return ""
        }
        // With currentIndex 2 this reads entry 1, the page shown before the current one; a null
        // entry becomes "".
        val item = webBackForwardList.getItemAtIndex(webBackForwardList.currentIndex - 1)
        return item?.url ?: ""
    }


    /**
     * 隐藏掉类名为common-privacy的div
     */
    private fun hideBottom() {
        try {
            // Two loads in this order: the first defines hideBottom in the page, the second calls
            // it. Only the first element with that class is hidden. Script errors happen inside
            // the page and never reach this catch.
            findViewById<WebView>(R.id.webView).loadUrl(
                "javascript:function hideBottom() { document.getElementsByClassName('common-privacy')[0].style.display='none'}"
            )
            findViewById<WebView>(R.id.webView).loadUrl("javascript:hideBottom();")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Does nothing unless ChatClient reports an earlier login. Otherwise it installs a new profile
     * provider, replacing the one from any earlier call, then opens MyChatActivity.
     */
    fun goUser(str: String) {
        // 已登录环信时，设置头像昵称并进入客服会话
        if (ChatClient.getInstance().isLoggedInBefore) {
            // For received messages, the nickname falls back from the agent's name to the sender
            // id. The avatar moves from the default to the official-account image and then to the
            // agent avatar.
            UIProvider.getInstance().setUserProfileProvider(object : UIProvider.UserProfileProvider{

                override fun setNickAndAvatar(context: Context?, message: Message, avatarView: ImageView?, nicknameView: TextView?) {
                    // 此处可通过传递message到用户的个人中心获取其的相关信息,然后设置头像和昵称到用户展示View中

                    // 从message中拿到坐席信息
                    if (message.direct() === Message.Direct.RECEIVE) {
                        // accept message.
                        // change avatar and name
                        val agentInfo = MessageHelper.getAgentInfo(message)
                        val officialAccounts = message.officialAccount
                        // Sender id first, so the view is never blank when the agent has no
                        // nickname.
                        nicknameView?.text = message.from()
                        if(agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)){
                            nicknameView?.text = agentInfo.nickname
                        }

                        if (avatarView != null) {
                            // The default is set first so a reused view never keeps an older
                            // person's picture while loads run.
                            avatarView.setImageResource(R.drawable.hd_default_avatar)
                            // 在此处设置avatar和nickname到到views中
                            if(officialAccounts != null && !TextUtils.isEmpty(officialAccounts.img)){
                                var img = officialAccounts.img
                                if(!TextUtils.isEmpty(img)){
                                    if(!img.startsWith("http")){
                                        img = "http:$img"
                                    }
                                    Glide.with(context!!).load(img).apply(RequestOptions.placeholderOf(R.drawable.hd_default_avatar).diskCacheStrategy(DiskCacheStrategy.ALL)).into(avatarView)
                                }
                            }
                            // Runs after the official-account load and targets the same view, so a
                            // non-empty agent avatar replaces it, drawn circle-cropped.
                            if(agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)){
                                var avatar = agentInfo.avatar
                                if(!TextUtils.isEmpty(avatar)){
                                    if(!avatar.startsWith("http")){
                                        avatar = "http:$avatar"
                                    }
                                    Glide.with(context!!).load(avatar).apply(RequestOptions.placeholderOf(R.drawable.hd_default_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).circleCrop()).into(avatarView)
                                }
                            }
                        }

                    } else {

                        //设置自己的头像
                            // Uses imgStr from loadUserAvatar; until that reply arrives it is empty and
                            // the placeholder shows.
                            Glide.with(context!!)
                                .load(imgStr)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.hd_default_avatar)
                                .into(avatarView!!)
                    }

                }

            })
            // The service IM number picks the help-desk channel the chat joins; the user's
            // nickname is shown in the chat.
            startActivity(
                IntentBuilder(this@BanerActivity)
                    .setServiceIMNumber("kefuchannelimid_XXXXXX")
                    .setTargetClass(MyChatActivity::class.java)
                    .setTitleName("客服")
                    .setShowUserNick(true) //是否展示用户昵称
                    .build()
            )

        }
    }

    override fun start() {
        loadUserAvatar()
    }

    /**
     * Runs only when a token is saved and sends it as JSON. A reply with null data, or an error,
     * leaves imgStr as it was, so the user's own messages keep the placeholder avatar.
     */
    fun loadUserAvatar() {
        if (isNotNull(SaveUtil.token)) {
            // json参数
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            Logger.d("test", "用户详情 json")
            OkHttpUtils.getInstance().postJson(
                ApiConfig.requestUserDetail,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {

                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)

                        if (bean.data == null) {
                            return
                        }
                        imgStr = bean.data.avatar

                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户详情 meg:$meg")
                    }
                })
        }
    }

    /**
     * The back key is handled here and returns false; every other key goes to the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // After two page changes inside the WebView, two presses step back through them
                // and the third arms exit.
                if (findViewById<WebView>(R.id.webView).canGoBack()) {
                    findViewById<WebView>(R.id.webView).goBack() //返回上一个页面
                } else {
                    exit()
                }
            }
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * A press 2000 ms or more after the armed one re-arms. For example, arming at 10000 and
     * pressing at 11500 (a 1500 ms gap) finishes; pressing at 12500 (a 2500 ms gap) re-arms.
     * Exactly 2000 ms finishes. System.exit(0) then ends the whole process, not just this screen.
     */
    fun exit() {
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
        } else {
            finish()
            System.exit(0)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_web
    }

    /**
     * Empty, so any call that reaches it does nothing; leaving goes through exit() or the toolbar
     * back button.
     */
    override fun onBackPressed() {

    }
}
