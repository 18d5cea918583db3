/*
 * Shows a web page in a WebView and turns taps on the site's own links into either a
 * customer-service chat or a native screen. On each resume, getUrl posts the token to fetch the
 * page address and a pay_status that goes into ifUrls, and loadUserAvatar fetches the user's
 * avatar address into imgStr; both arrive asynchronously. The WebViewClient intercepts links under
 * the site prefix: with no token it opens LoginActivity, otherwise it decodes the rest of the link
 * into a title and calls goUser when ifUrls is 2, or opens FunctionActivity. The back key walks
 * WebView history first, then needs a second press within two seconds to quit.
 */
package com.garmevex.sjhfz.ui.activity.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebHistoryItem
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
import com.garmevex.sjhfz.utils.URLEncodeing
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper

import kotlinx.android.synthetic.main.activity_web.*

import org.json.JSONObject

class WebActivity : BaseActivity(
) {
    /**
     * Time in milliseconds of the last back press that did not quit; exit compares the current
     * time against it, so with the starting 0 the first press only records a time.
     */
    var exitTime = 0L
    /**
     * Overwritten with the server's address in getUrl, which then loads it into the WebView.
     */
    var urls = "https://web.example/ym/index.html"
    /**
     * Avatar address of the logged-in user, written by loadUserAvatar and read when goUser's
     * profile provider draws outgoing messages; it stays empty until that request succeeds with
     * data.
     */
    var imgStr = ""
    /**
     * A value of 2 sends intercepted links to goUser, and any other value opens FunctionActivity;
     * it starts at 2 and changes only when getUrl gets status 1 while a token is stored.
     */
    var ifUrls=2
    /**
     * Styles the toolbar as white with a black back arrow and an empty title, with the arrow
     * finishing the activity, then configures the WebView and installs its clients.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        val backButton = findViewById<ImageButton>(R.id.toolbar_left_image_back)
        backButton?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        findViewById<TextView>(R.id.toolbar_title)?.text = ""
        findViewById<TextView>(R.id.toolbar_title)?.setTextColor(ContextCompat.getColor(this, R.color.black))
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.visibility =  View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()
        }
        webView.settings.run {
            domStorageEnabled = true // 开启 DOM storage API 功能
            useWideViewPort = true
            loadWithOverviewMode = true // 缩放至适应屏幕宽度
            setSupportZoom(false) // 不允许缩放
            builtInZoomControls = false // 设置是否出现界面伸缩工具
            displayZoomControls = false // 不展示自带的缩放比例控件
            // A cached copy is used whenever one exists, even if expired, and the network is used
            // only on a cache miss.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            allowFileAccess = false // 禁止访问本地文件
            javaScriptCanOpenWindowsAutomatically = true // 开启 JS 弹窗功能
            loadsImagesAutomatically = true // 图片自动加载
            defaultTextEncodingName = "utf-8" // 设置默认编码
            javaScriptCanOpenWindowsAutomatically = true //允许弹出
            javaScriptEnabled = true //是否使用javascript
            setAppCacheEnabled(true) // 缓存
            mediaPlaybackRequiresUserGesture = false
        }

        webView.webChromeClient = object : WebChromeClient() {

        }
        webView.webViewClient = object : WebViewClient() {
            // Returning true keeps the WebView from loading site links itself; links without the
            // site prefix fall through to the default handling.
            override fun shouldOverrideUrlLoading( view: WebView?, url: String?): Boolean {
                if (url!!.contains("https://web.example/")) {
                    if (isNotNull(SaveUtil.token)){
                        Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++${url}")
                        // replace removes every occurrence of the prefix, so path is what follows
                        // it; the decoded result serves both as the chat title and as the
                        // FunctionActivity "name" extra.
                        val path:String = url.replace("https://web.example/","")
                        Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++${path}")
                        val title= URLEncodeing.toURLDecoder(path)
                        Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++${title}")
                        Logger.d(TAG, "shouldOverrideUrlLoading: +++++++++++${ifUrls}")
                        if (ifUrls==2){
                            goUser(title)
                        }else{
                            val intent=Intent(this@WebActivity, FunctionActivity::class.java)
                            intent.putExtra("name",title)
                            startActivity(intent)
                        }
                    }else{
                        // Without a token the login screen opens instead, and the link is still
                        // consumed.
                        startActivity(Intent(this@WebActivity, LoginActivity::class.java))
                    }

                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        }

    }

    override fun start() {}

    /**
     * 获取链接，登录后根据 pay_status 决定链接的处理方式
     */
    fun getUrl() {
        // The request body is a JSON object holding app_id and the stored token.
        val json = JSONObject()
        json.put("app_id", 189)
        json.put("token", SaveUtil.token)
        OkHttpUtils.getInstance().postJson(ApiConfig.setRecoverurl,json.toString(),object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "getUrl data:$data")
                val bean = Gson().fromJson(
                    data.toString(),
                    Recoverurl::class.java
                )
                // Status 1 stores and loads the returned address; pay_status is copied only when a
                // token exists, so a logged-out user keeps the previous ifUrls. Status 0 and any
                // other value change nothing, and the WebView keeps what it shows.
                when (bean.status) {
                    1 -> {
                        urls=bean.url
                        webView.loadUrl(urls)
                        if (isNotNull(SaveUtil.token)){
                            ifUrls=bean.pay_status
                        }
                    }
                    0 -> {
                    }
                }

            }

            // Failures are only logged; no page is loaded in that case.
            override fun onError(meg: String?) {
                Logger.d("test", "getUrl meg:$meg")
            }
        })
    }

    override fun initData() {}

    override fun layoutId(): Int = R.layout.activity_web


    /**
     * Both requests run on every return to the foreground, so coming back from login reloads the
     * page and refreshes pay_status and the avatar.
     */
    override fun onResume() {
        super.onResume()
        getUrl()
        loadUserAvatar()
    }

    /**
     * Empty, so a back action that reaches this method does not finish the activity; leaving goes
     * through onKeyDown and exit.
     */
    override fun onBackPressed() {

    }
    /**
     * Does nothing unless the chat client reports an earlier login. Otherwise it installs the
     * profile provider for chat rows, builds the chat intent titled with str, sends the booking
     * message and only then opens MyChatActivity.
     */
    fun goUser(str:String) {
        if (ChatClient.getInstance().isLoggedInBefore) {
            //设置用户昵称和头像，未设置昵称时显示用户id
            UIProvider.getInstance().setUserProfileProvider(object : UIProvider.UserProfileProvider {
                override fun setNickAndAvatar(
                    context: Context,
                    message: Message,
                    avatarView: ImageView?,
                    textView: TextView?
                ) {
                    // Incoming rows show the agent's nickname when it is non-empty, otherwise the
                    // sender id. The avatar starts as the default image, then the official account
                    // image, then the agent's avatar cropped to a circle; the later Glide load
                    // into the same view replaces the earlier one.
                    if (message.direct() == Message.Direct.RECEIVE) {
                        val agentInfo = MessageHelper.getAgentInfo(message)
                        val officialAccounts = message.officialAccount
                        if (textView != null) {
                            textView.text = message.from()
                            if (agentInfo != null && !TextUtils.isEmpty(agentInfo.getNickname())
                            ) {
                                textView.text = agentInfo.getNickname()
                            }
                        }
                        if (avatarView != null) {
                            avatarView.setImageResource(R.drawable.hd_default_avatar)
                            if (officialAccounts != null && !TextUtils.isEmpty(
                                    officialAccounts.getImg()
                                )
                            ) {
                                val head = officialAccounts.getImg()
                                if (!TextUtils.isEmpty(head)) {
                                    //补全http前缀后加载网络图片
                                    var head2: String? = null
                                    head2 = if (!head.startsWith("http")) {
                                        "http:" + head
                                    } else {
                                        head
                                    }

                                    Glide.with(context).load(head2)
                                        .apply(
                                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                .diskCacheStrategy(
                                                    DiskCacheStrategy.ALL
                                                )
                                        )
                                        .into(avatarView)
                                }
                            }

                            if (agentInfo != null && !TextUtils.isEmpty(agentInfo.getAvatar())
                            ) {
                                val head = agentInfo.getAvatar()
                                if (!TextUtils.isEmpty(head)) {
                                    //补全http前缀后加载网络图片
                                    var head2: String? = null
                                    // Same prefix rule as for the official account image above.
                                    head2 = if (!head.startsWith("http")) {
                                        "http:" + head
                                    } else {
                                        head
                                    }
                                    Glide.with(context).load(head2)
                                        .apply(
                                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                .diskCacheStrategy(
                                                    DiskCacheStrategy.ALL
                                                ).circleCrop()
                                        )
                                        .into(avatarView)
                                }
                            }
                        }
                    } else {
                        // Outgoing messages show the user's own avatar, taken from imgStr as set
                        // by loadUserAvatar.
                        Glide.with(context).load(imgStr)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.hd_default_avatar)
                            .into(avatarView!!)
                    }
                }
            })
            // The chat target and the message recipient use the same service number, so the
            // message lands in the conversation the intent opens.
            val intent = IntentBuilder(this)
                .setTargetClass(MyChatActivity::class.java)
                .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                .setTitleName(str)
                .setShowUserNick(true)
                .build()
            //发送消息
            val message =
                Message.createTxtSendMessage("预约"+str, "YOUR_SERVICE_IM_NUMBER")
            // The text is "预约" followed by the decoded title, and it is sent before the chat
            // screen starts.
            ChatClient.getInstance().chatManager().sendMessage(message)
            startActivity(intent)
        }
    }

    /**
     * Posts the token to the user-detail endpoint and, on success, stores the returned avatar in
     * imgStr for goUser's outgoing rows; errors are only logged.
     */
    fun loadUserAvatar() {
        val list = arrayOfNulls<String>(1)
        list[0] = SaveUtil.token
        if (isNotNull(list)) {
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            Logger.d("test", "用户详情 request")
            OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail,json.toString(),object : OkHttpUtils.HttpCallBack {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val bean = Gson().fromJson(
                        data.toString(),
                        UserDetailBean::class.java
                    )
                    // A response without data leaves imgStr at its previous value.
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
     * Back steps through WebView history while it can and otherwise calls exit; back presses
     * return false without reaching super, and all other keys get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()){
                webView.goBack()
            }else{
                exit()
            }
        }
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    fun exit() {
        // Example: a press at 10000 ms with exitTime 0 only records 10000; a press at 11500 ms
        // differs by 1500, so the activity finishes and System.exit ends the process, while a
        // press at 12500 ms would record a new time instead.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
        } else {
            finish()
            System.exit(0)
        }
    }



    /**
     * The injected script sets an onclick on every li element that calls
     * window.imagelistner.openImage with the element's src, which works only if an object under
     * that name is exposed to the page.
     */
    private fun addImageClickListner() { // 遍历所有的li节点并添加onclick函数，点击时调用本地接口传递src
        webView!!.loadUrl(
            "javascript:(function(){"
                    + "var objs = document.getElementsByTagName(\"li\"); "
                    + "for(var i=0;i<objs.length;i++)  " + "{"
                    + "    objs[i].onclick=function()  " + "    {  "
                    + "        window.imagelistner.openImage(this.src);  "
                    + "    }  " + "}" + "})()"
        )
    }


    /**
     * Returns the address of the history entry just before the current one, or an empty string
     * when the list is empty or has no such item. Example: with history A, B, C and C current,
     * currentIndex is 2 and the result is B.
     */
    private fun getWebviewLastUrl(webView: WebView): String {
        val webViewHistoryItemList = webView.copyBackForwardList() ?: return ""
        if (webViewHistoryItemList.size == 0) return ""
        val item: WebHistoryItem? =
            webViewHistoryItemList.getItemAtIndex(webViewHistoryItemList.currentIndex - 1)
        return if (item != null) {
            item.url
        } else {
            ""
        }
    }

    /**
     * The first load defines a function that hides the first element with class common-privacy,
     * and the second load calls it, so the definition has to run first; exceptions are only
     * printed.
     */
    private fun hideBottom() {
        try {
            webView!!.loadUrl("javascript:function hideBottom() { document.getElementsByClassName('common-privacy')[0].style.display='none'}")
            webView!!.loadUrl("javascript:hideBottom();")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
