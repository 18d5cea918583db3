/*
 * Serves as a base activity that sets up shared screen plumbing for its subclasses: status bar
 * styling, the photo picker, two kinds of loading dialog, toasts and the toolbar. It also runs the
 * membership payment flow. onCreate calls the subclass hooks layoutId, initData, initView and
 * start in that order, after the content view is set. The payment calls must run in order.
 * getToken stores a token and then fetches membership. payVersion and requestData fill pay_version
 * and vipDataBean. showPopListView lets the user pick WeChat or Alipay. requestConfig then loads
 * config and routes to requestOrder (native WeChat or Alipay) or payItem (mini program, browser or
 * cashier), depending on the channel code. Results come back through the WeChat SDK, the Alipay
 * PayTask thread, a browser intent or onActivityResult, and state is shared through the mutable
 * fields and SaveUtil.
 */
package com.garmevex.sjhfz.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toolbar
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.alipay.sdk.app.PayTask
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.bean.ChannelBean
import com.garmevex.sjhfz.bean.ConfigBean
import com.garmevex.sjhfz.bean.LoginBean
import com.garmevex.sjhfz.bean.OrderResponse
import com.garmevex.sjhfz.bean.PayDataBean
import com.garmevex.sjhfz.bean.PayItem
import com.garmevex.sjhfz.bean.PayType
import com.garmevex.sjhfz.bean.UserDetailBean
import com.garmevex.sjhfz.bean.WeChatBean
import com.garmevex.sjhfz.bean.payBean
import com.garmevex.sjhfz.constant.ApiConfig
import com.garmevex.sjhfz.ui.view.CustomPopWindow
import com.garmevex.sjhfz.utils.APKVersionCodeUtils
import com.garmevex.sjhfz.utils.DensityUtil
import com.garmevex.sjhfz.utils.Logger
import com.garmevex.sjhfz.utils.MD5Utils
import com.garmevex.sjhfz.utils.MacUtil
import com.garmevex.sjhfz.utils.MySharedPreferences
import com.garmevex.sjhfz.utils.ObjectOperateLock
import com.garmevex.sjhfz.utils.OkHttpUtils
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.utils.StatusBarUtils
import com.garmevex.sjhfz.utils.StringUtil
import com.garmevex.sjhfz.utils.isNotNull
import com.garmevex.sjhfz.utils.click
import com.garmevex.sjhfz.utils.toast
import com.google.gson.Gson
import com.mumu.dialog.MMLoading
import com.mumu.dialog.MMToast
import com.pay.paytypelibrary.OrderInfo
import com.pay.paytypelibrary.PayUtil
import com.rain.crow.PhotoPick
import com.rain.crow.PhotoPickOptions
import com.ta.utdid2.device.UTDevice
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zyao89.view.zloading.ZLoadingDialog
import com.zyao89.view.zloading.Z_TYPE
import org.json.JSONObject

abstract class BasePayActivity : AppCompatActivity() {
    /**
     * The what value put on the Message that executePay posts with the Alipay result; it is
     * private and nothing in this class reassigns it, so it stays 0.
     */
    private var SDK_PAY_FLAG = 0
    /**
     * Built from the runtime class, so each subclass logs under its own simple name rather than
     * BasePayActivity.
     */
    val TAG: String = javaClass.simpleName
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {}
    /**
     * Only one MMLoading is held at a time; showLoading dismisses and replaces it, and hideLoading
     * dismisses it only while it is showing.
     */
    private var mmLoading: MMLoading? = null
    /**
     * Set only by requestMember: true for any member_type other than 1, so both 0 and 2 count as
     * member.
     */
    var isMember = false
    private var mmToast: MMToast? = null
    /**
     * Assigned in onCreate before the subclass hooks run; calling showLoadings or hideLoadings
     * earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var dialog: ZLoadingDialog
     /**
      * Filled by payVersion; requestConfig goes on to create an order only when this equals 2, so
      * with the default 0 the pay button does nothing beyond the config request.
      */
     var pay_version : Int = 0
    val pageSize = 20
    /**
     * The lazy delegate creates the ObjectOperateLock on first access and returns that same
     * instance on every later access.
     */
    val operateLock: ObjectOperateLock by lazy { ObjectOperateLock() }

    /**
     * The returned layout resource is passed to setContentView before initData, initView and start
     * run, so the hooks can look up views from it.
     */
    abstract fun layoutId(): Int
    abstract fun initData()
    abstract fun initView()
    abstract fun start()

    /**
     * Roots both image and file output at the public "Tools" directory plus a trailing slash. The
     * authority must match a FileProvider authority declared in the manifest for the picker's
     * content URIs to resolve. onCreate passes the result to PhotoPick.init, and subclasses may
     * override it to change the options.
     */
    open fun getPhotoPickOptions(context: Context?): PhotoPickOptions? {
        val externalStoragePublicDirectory =
            Environment.getExternalStoragePublicDirectory("Tools")
        val rootFilePath = externalStoragePublicDirectory.absolutePath + "/"
        val pickOptions = PhotoPickOptions()
        pickOptions.imagePath = rootFilePath
        pickOptions.filePath = rootFilePath
        pickOptions.photoPickAuthority = "com.garmevex.sjhfz.fileprovider"
        pickOptions.backIcon = R.drawable.write_back
        pickOptions.photoPickThemeColor = R.color.img_color
        return pickOptions
    }

    /**
     * Request code matched in onActivityResult for the UnionPay control result, which is read from
     * the "pay_result" extra.
     */
    private val UNION_CODE = 10
    /**
     * Request code matched in onActivityResult for a result carrying an "orderInfo" extra, which
     * leads on to the WeChat mini program launch.
     */
    private val PAY_CODE = 100

    /**
     * The order here matters. The ZLoading dialog and photo picker are ready before any hook runs,
     * and setContentView precedes initData, initView and start, so the hooks can find views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key defaults to true. The cast throws ClassCastException if a non-boolean was
        // ever stored under this key.
        val isFirstStart = MySharedPreferences.SharedPreferencesUtil.getInstance(this)
            .getData("is_first_start", true) as Boolean
        if (isFirstStart) {
            // On first start, the screen height in pixels is recorded through SaveUtil.setMaxSize.
            SaveUtil.setMaxSize(this.resources.displayMetrics.heightPixels)
        }
        // Initialised before the subclass hooks so that start or a click handler wired in initView
        // can open the picker immediately.
        PhotoPick.init(this, getPhotoPickOptions(this))
        dialog = ZLoadingDialog(this)
        StatusBarUtils.setWindowStatusBarTitleColor(this)
        StatusBarUtils.setWindowStatusTransparent(this)
        setContentView(layoutId())
        initData()
        initView()
        start()
        // Runs after the hooks, and only when SaveUtil reports a private count of exactly 1.
        if (SaveUtil.getPrivateNum() == 1) SaveUtil.setPrivateNum()
    }
    /**
     * Only results with non-null data and RESULT_OK are handled. A cancelled result or a result
     * without data is ignored for both request codes, so no UnionPay dialog appears then.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            when (resultCode) {
                RESULT_OK -> {
                    when (requestCode) {
                        PAY_CODE -> {
                            //可以解析data数据获取订单支付结果
                            val orderInfo =
                                data.getSerializableExtra("orderInfo") as OrderInfo
                            // The mini program launch needs a token id for its path, so an empty
                            // or null tokenId ends handling here silently.
                            if (!TextUtils.isEmpty(orderInfo.tokenId)) {
                                startWxPay(this, orderInfo)
                            }
                        }
                        UNION_CODE -> {
                            /*************************************************
                             * 处理银联手机支付控件返回的支付结果
                             */
                            val extras = data.extras ?: return
                            var payResult: String? = extras.getString("pay_result")
                            if (payResult != null) {
                                // Matching ignores case, so "SUCCESS" maps to the success text.
                                // Any other value, including an empty string, falls through to the
                                // exception text, as does a missing key below.
                                payResult = if (payResult.equals("success", ignoreCase = true)) {
                                    "支付成功"
                                } else if (payResult.equals("fail", ignoreCase = true)) {
                                    "支付失败"
                                } else if (payResult.equals("cancel", ignoreCase = true)) {
                                    "用户取消支付"
                                } else {
                                    "支付异常"
                                }
                            } else {
                                payResult = "支付异常"
                            }
                            // The mapped text is shown in a plain dialog whose single button only
                            // dismisses it.
                            val builder =
                                AlertDialog.Builder(this)
                            builder.setMessage(payResult)
                            builder.setInverseBackgroundForced(true)
                            builder.setNegativeButton("确定") { dialog, _ -> dialog.dismiss() }
                            builder.create().show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs the device in with its UTDID and the build flavour, shows a loading dialog with the
     * login message, and on success saves the returned token and chains requestMember, which needs
     * that token.
     */
    fun getToken() {
        showLoading("正在登录中")
        //获取ID
        val address = UTDevice.getUtdid(BaseApplication.mContext)
        val jsonObject = JSONObject()
        jsonObject.put("channel", APKVersionCodeUtils.getFlavor())
        jsonObject.put("mobile_code", address)
        // The same fixed app_id 189 is sent by Channel and requestChannel.
        jsonObject.put("app_id", 189)
        Logger.d("test", "loginUserAccount++++++++++++++++ json:$jsonObject")
        OkHttpUtils.getInstance().postJson(ApiConfig.getLogin(), jsonObject.toString(), object :
            OkHttpUtils.HttpCallBack {
            // The loading dialog is hidden before parsing. When body.data is null, no token is
            // saved and requestMember is not called.
            override fun onSuccess(data: JSONObject) {
                hideLoading()
                Logger.d("test", "loginUserAccount+++++++ data:$data")
                val gson = Gson()
                val body = gson.fromJson(data.toString(), LoginBean::class.java)
                if (body.data != null) {
                    SaveUtil.setToken(body.data.token)
                    requestMember()
                }
            }

            // On failure the stored token is cleared, so the isNotNull guards in Channel and
            // requestMember skip their requests until a later login succeeds.
            override fun onError(meg: String?) {
                hideLoading()
                Logger.d("test", "loginUserAccount+++++ meg:$meg")
                SaveUtil.setToken(null)
            }
        })
    }

    /**
     * Posts token, app_id and flavour code to the channel endpoint, but only when the stored token
     * passes isNotNull; both outcomes are only logged, and no field changes.
     */
    fun Channel() {
        val array: Array<String?> = arrayOf(SaveUtil.getToken())
        // The token is wrapped in an array only so it can be spread into the vararg isNotNull
        // check.
        if (isNotNull(*array)) {
            val jsonObject = JSONObject()
            jsonObject.put("token", SaveUtil.getToken())
            jsonObject.put("app_id", 189)
            jsonObject.put("code", APKVersionCodeUtils.getFlavor())
            Logger.d("test", "判断会员+++++ json:$jsonObject")
            OkHttpUtils.getInstance().postJson(
                ApiConfig.getRequestChannel(),
                jsonObject.toString(),
                object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "判断会员+++++ data:$data")
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "判断会员+++++ meg:$meg")
                    }
                }
            )
        }
    }

    /**
     * 获取用户信息
     */

    fun requestMember() {
        // Runs only while a token is stored. It fetches the user detail and updates isMember plus
        // the member type kept in SaveUtil.
        val array: Array<String?> = arrayOf(SaveUtil.getToken())
        if (isNotNull(*array)) {
            val logoutBean = JSONObject()
            logoutBean.put("token", SaveUtil.getToken())
            OkHttpUtils.getInstance().postJson(ApiConfig.getRequestUser(), logoutBean.toString(),
                object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户信息 data:$data")
                        val gson = Gson()
                        val body = gson.fromJson(data.toString(), UserDetailBean::class.java)
                        if (body.data != null) {
                            // Example: member_type 1 gives isMember false, while 0 or 2 gives
                            // true; the raw type is also persisted so other screens can read it.
                            isMember = body.data.member_type != 1
                            SaveUtil.setMember(body.data.member_type)
                            Logger.d("test", "用户信息 data:$isMember")
                        }
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "用户信息 meg:$meg")
                    }
                })
        }
    }

    /**
     * Defaults for the level id sent with each order, the displayed price, the duration text in
     * the popup and the engineer id sent as engineer_id. They are public vars, so a subclass can
     * set them before showing the popup.
     */
    var mId = 745
    var mMoney = "5.9"
    var mTime = "1"
     var eg_id = "10"
    /**
     * Fetches the VIP pricing and channel data for the current token and flavour into vipDataBean.
     * showPopListView and requestConfig read that field, so this must have succeeded before either
     * runs.
     */
    fun requestData() {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        jsonObject.put("code", StringUtil.getFlavor())
        OkHttpUtils.getInstance().postJson(ApiConfig.getRequestVipData(), jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "支付数据++++++++++ data:$data")
                    val gson = Gson()
                    val bean = gson.fromJson(data.toString(),PayDataBean::class.java)
                    // A null parse keeps the previous value; if no value was ever stored, the
                    // lateinit read in showPopListView throws.
                    if (bean != null) {
                        vipDataBean = bean
                    }
                }

                override fun onError(meg: String?) {
                    // Failure hides the ZLoading dialog from showLoadings, not the MMLoading from
                    // showLoading.
                    hideLoadings()
                    Logger.d("test", "支付数据 meg:$meg")
                }
            })
    }


    /**
     * Only channel[0] is read anywhere in this class: discount, the is_pay_wx and is_pay_ali
     * flags, and the pay_wx and pay_ali codes.
     */
    private lateinit var vipDataBean :PayDataBean
    /**
     * Assigned in requestConfig before it dispatches. payItem's WeChat mini program branches and
     * paymentInformation read it, so reaching them by another path before any config response
     * would throw.
     */
    private lateinit var config :ConfigBean
    /**
     * Creates a native order. payType 1 expects a WeChat prepay payload for wxPay, and any other
     * payType expects an Alipay order string in OrderResponse.data for executePay.
     */
    private fun requestOrder(level_id: Int, merchant_type: String, payType: Int) {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        jsonObject.put("level_id", level_id)
        jsonObject.put("merchant_type", merchant_type)
        jsonObject.put("pay_type",payType )
        jsonObject.put("engineer_id", eg_id)
        Logger.d("test","获取订单信息 json:$jsonObject")
        OkHttpUtils.getInstance().postJson(ApiConfig.getRequestOrder(), jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("requestOrder","获取订单信息 data:$data")
                    val gson = Gson()
                    // Example: requestConfig with payType 1 and pay_wx "primeval" lands here and
                    // goes to the WeChat SDK; payType 2 with "alipay" or "primeval" takes the else
                    // branch.
                    if (payType == 1){
                        val wechatInfo = gson.fromJson(data.toString(), WeChatBean::class.java)
                        // On a null parse the method returns here, so the hideLoading call below
                        // is not reached.
                        if (wechatInfo == null) return
                        Logger.d("requestOrder", "wxpay data:$wechatInfo")
                        wxPay(wechatInfo)
                    }else {
                        val orderResponse = gson.fromJson(
                            data.toString(),
                            OrderResponse::class.java
                        )
                        if (orderResponse != null) {
                            executePay(orderResponse.data)
                        } else {
                            return
                        }
                    }
                    // Reached only after a non-null parse on either branch.
                    hideLoading()
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "获取订单信息 meg:$meg")
                    hideLoading()
                }

            })
    }

    /**
     * Shows loading, asks which channel is active, and passes the first channel's pay_status to
     * requestOrderList with mId and mMoney.
     */
    fun requestChannel() {
        showLoading()
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        jsonObject.put("app_id", 189)
        jsonObject.put("code", StringUtil.getFlavor())
        OkHttpUtils.getInstance().postJson(
            ApiConfig.getRequestChannel(),
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    val gson = Gson()
                    val channelBeans = gson.fromJson(data.toString(), ChannelBean::class.java)
                    if (channelBeans.data != null) {
                        // Only the first entry is used; an empty data list throws
                        // IndexOutOfBoundsException inside the callback.
                        val channelBean = channelBeans.data[0]
                        // Any pay_status not listed here matches no branch, so nothing further
                        // happens for it. Also, requestOrderList acts only on "sand" and "alipay".
                        when (channelBean.pay_status) {
                            "sand" -> {
                                requestOrderList(mId, mMoney,"sand")
                            }
                            "sxy" -> {
                                requestOrderList(mId, mMoney,"sxy")
                            }
                            "sandH5" -> {
                                requestOrderList(mId, mMoney,"sandH5")
                            }
                            "reapal" -> {
                                requestOrderList(mId, mMoney,"reapal")
                            }
                            "primeval" -> {
                                requestOrderList(mId, mMoney,"primeval")
                            }
                            "alipay" -> {
                                requestOrderList(mId, mMoney,"alipay")
                            }
                            "false" -> {
                                toast("暂停会员充值业务！")
                                hideLoading()
                            }
                        }
                    } else {
                        toast("暂停会员充值业务！")
                        hideLoading()
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "获取支付信息 meg:$meg")
                    hideLoading()
                }
            })
    }




    /**
     * 支付版本
     */
    fun payVersion(){
        // Fetches the pay version for this token and flavour into pay_version; errors are ignored
        // and leave the previous value in place.
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        jsonObject.put("channel", StringUtil.getFlavor())
        OkHttpUtils.getInstance().postJson(ApiConfig.getPayVersion(), jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val gson = Gson()
                    val bean = gson.fromJson(data.toString(), payBean::class.java)
                    // A response without data returns and leaves pay_version unchanged.
                    if (bean.data == null) return
                    pay_version = bean.data.pay_version
                }

                override fun onError(meg: String?) {
                }
            })
    }

    /**
     * Shows loading, fetches the merchant config for the given channel code, stores it in config,
     * and then routes by payType and channel code. Called from the popup's pay button with page 1
     * or 2.
     */
    fun requestConfig(payType : Int,type : String){
        showLoading()
        var jsonObject = JSONObject()
        jsonObject.put("token",SaveUtil.getToken())
        jsonObject.put("type",type)
        Logger.d("test","配置信息 json:$jsonObject")
        OkHttpUtils.getInstance().postJson(ApiConfig.getRequestConfig(),jsonObject.toString(),object : OkHttpUtils.HttpCallBack{
            override fun onSuccess(data: JSONObject) {
                Logger.d("test","配置信息+++++ data:$data")
                val gson = Gson()
                val configBean = gson.fromJson(data.toString(),ConfigBean::class.java)
                // The loading is hidden before dispatch; requestOrder does not show it again, and
                // payItem hides it first anyway.
                hideLoading()
                // The assignment happens before dispatch, so payItem and paymentInformation read
                // the config that was just fetched. A null parse keeps the old value.
                if (configBean != null) config = configBean
                // Orders are created only when pay_version is 2; with any other value, the request
                // ends after hiding the loading.
                if (pay_version == 2){
                    when(payType){
                        1 ->{
                            /**
                             * 微信支付渠道
                             * */
                            when(vipDataBean.channel[0].pay_wx) {
                                "primeval" -> {
                                    // "primeval" WeChat goes through requestOrder with payType 1,
                                    // which returns prepay fields for the native WeChat SDK.
                                    vipDataBean.channel[0].pay_wx?.let { requestOrder(mId, it, payType) }
                                }
                                else -> {
                                    // Any other WeChat code, including null, goes to payItem,
                                    // which launches a mini program or a browser depending on
                                    // merchant_type.
                                    payItem(mId, vipDataBean.channel[0].pay_wx, payType)
                                }
                            }
                        }
                        2 -> {
                            /**
                             * aliPay支付渠道
                             * */
                            when (vipDataBean.channel[0].pay_ali) {
                                "primeval" -> {
                                    // Both "primeval" and "alipay" go to requestOrder with payType
                                    // 2, which returns an order string for the Alipay SDK in
                                    // executePay.
                                    vipDataBean.channel[0].pay_ali?.let { requestOrder(mId, it, payType) }
                                }
                                "alipay" -> {
                                    vipDataBean.channel[0].pay_ali?.let { requestOrder(mId, it, payType) }
                                }
                                else -> {
                                    payItem(mId, vipDataBean.channel[0].pay_ali,payType)
                                }
                            }
                        }
                        else -> {
                            // Reached only for a payType other than 1 or 2.
                            showToastFailure("已暂停支付业务")
                        }
                    }
                }
            }

            override fun onError(meg: String?) {
                hideLoading()
            }

        })

    }

    /**
     * Fetches the pay types for the token and looks for the entry whose code equals channel; the
     * money argument is not sent.
     */
    private fun requestOrderList(id : Int, money : String , channel : String) {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.getToken())
        Logger.d("test","获取支付信息 json:$jsonObject")
        OkHttpUtils.getInstance().postJson(ApiConfig.getRequestPayType(), jsonObject.toString(), object : OkHttpUtils.HttpCallBack{
            override fun onSuccess(data: JSONObject) {
                Logger.d("test","获取支付信息+++++ data:$data")
                val gson = Gson()
                val payInfo = gson.fromJson(data.toString(), PayType::class.java)
                if (payInfo.data != null) {
                    // Entries are checked in order, and each non-matching entry before the match
                    // hides the loading. For example, with entries [sxy, sand] and channel "sand",
                    // hideLoading runs once, and then payItem is called with the "sand" code.
                    for (i in payInfo.data.indices) {
                        if (payInfo.data[i].code == channel){
                            when(channel){
                                "sand" ->{
                                    // "sand" goes to payItem with pay_type 0.
                                    payItem(id,payInfo.data[i].code,0)
                                }
                                "alipay" ->{
                                    // "alipay" goes to requestOrder with payType 2, so an Alipay
                                    // order string is expected.
                                    requestOrder(id,payInfo.data[i].code,2)
                                }
                            }

                            // Returning after the first match means duplicate codes later in the
                            // list are ignored. A matched code other than sand or alipay also
                            // returns here without any call.
                            return
                        }else{
                            hideLoading()
                        }
                    }
                } else {
                    // A response without data shows the top-up-suspended toast.
                    toast("暂停会员充值业务！")
                    hideLoading()
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test","获取支付信息 meg:$meg")
                hideLoading()
            }

        })
    }

    /**
     * 支付请求
     * merchant_type：支付渠道
     */
    private fun payItem(level_id: Int, merchant_type : String?,payType : Int) {
        // Requests channel pay parameters for the chosen merchant_type and payType. It then
        // launches the payment: the sand cashier, a WeChat mini program or a browser URL. The
        // loading is hidden up front, so no dialog shows while this request runs.
        hideLoading()
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("merchant_type", merchant_type)
        json.put("pay_type",payType )
        // The terminal_info format is IMEI + "_" + MAC + "/" + serial number + "_" + pseudo unique
        // id, with each part coming from MacUtil.
        json.put(
            "terminal_info", MacUtil.getIMEI(this) + "_" + MacUtil.getMac(this) +
                    "/" + MacUtil.getSerialNumber() + "_" + MacUtil.getUniquePsuedoID()
        )
        json.put("level_id", level_id)
        // The local IP from MacUtil is sent alongside, and engineer_id comes from eg_id.
        json.put("ip", MacUtil.getlocalIp())
        json.put("engineer_id", eg_id)
        Logger.d("test", "payItem+++++++++++++ json:$json")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.getRequestPayItem(),
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "payItem++++++++++++++ data:$data")
                    val gson = Gson()
                    val data1 = gson.fromJson(data.toString(), PayItem::class.java)
                    if (data1.data != null) {
                        // "sand" builds a cashier request in paymentInformation. The other codes
                        // choose between a mini program launch and a browser intent using payType,
                        // where 1 means WeChat.
                        if ("sand" == merchant_type) {
                            paymentInformation(data1.data)
                        } else {
                            when (merchant_type) {
                                "reapal" -> {
                                    if (payType == 1){
                                        val appid = config.wx_app_id
                                        // reapal with WeChat opens a released mini program whose
                                        // original id is appid_source from the response. Its path
                                        // is "pages/reapal/reapal?" followed by the order fields,
                                        // concatenated in fixed order.
                                        val wxapi: IWXAPI = WXAPIFactory.createWXAPI(this@BasePayActivity, appid)
                                        val req = WXLaunchMiniProgram.Req()
                                        req.userName = data1.data.appid_source;  //小程序原始ID
                                        val showToast = "支付失败，请联系客服"
                                        showToastSuccess(showToast)
                                        req.path = ("pages/reapal/reapal?" +"body=" + data1.data.body+"&member_ip="+data1.data.member_ip+"&merchant_id="+data1.data.merchant_id+"&notify_url="+
                                                data1.data.notify_url+"&order_no="+data1.data.order_no+"&seller_email="+data1.data.seller_email+"&sign="+data1.data.sign+"&store_name="+data1.data.store_name+
                                                "&store_phone="+data1.data.store_phone+"&terminal_info="+data1.data.terminal_info+"&terminal_type="+data1.data.terminal_type+"&title="+data1.data.title+"&total_fee="+
                                                data1.data.total_fee+"&transtime="+data1.data.transtime)                      //拉起小程序页面的可带参路径
                                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 正式版
                                        wxapi.sendReq(req)
                                    }else{
                                        // For a non-WeChat payType, reapal opens code_url in a
                                        // browser. ActivityNotFoundException from startActivity is
                                        // caught and shown as the no-browser toast.
                                        try {
                                            val intent = Intent("android.intent.action.VIEW")
                                            intent.addCategory("android.intent.category.BROWSABLE")
                                            intent.data = Uri.parse(data1.data.code_url)
                                            val showToast = "正在为你调起支付"
                                            showToastSuccess(showToast)
                                            startActivity(intent)
                                        } catch (e: Exception) {
                                            toast("当前手机未安装浏览器")
                                        }

                                    }

                                }
                                "sxy" -> {
                                    if (payType == 1){
                                        // sxy with WeChat takes the app id and the mini program
                                        // original id from config rather than from the response.
                                        val appid = config.wx_app_id
                                        val wxapi: IWXAPI = WXAPIFactory.createWXAPI(this@BasePayActivity, appid)
                                        val req = WXLaunchMiniProgram.Req()
                                        val data64 = data1.data.redirectUrl.toByteArray()
                                        // With Base64.DEFAULT the encoded redirectUrl includes
                                        // line breaks and "+", "/" or "=" characters, and it is
                                        // appended as payUrl exactly as encoded.
                                        val data2 = Base64.encodeToString(data64, Base64.DEFAULT)
                                        req.userName = config.gh_ori_id
                                        val showToast = "正在为你调起支付"
                                        showToastSuccess(showToast)
                                        req.path = "pages/directPay/directPay?" + "action=epPay&" + "payUrl=" + data2
                                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 正式版
                                        wxapi.sendReq(req)
                                    }else{
                                        try {
                                            val intent = Intent("android.intent.action.VIEW")
                                            intent.addCategory("android.intent.category.BROWSABLE")
                                            // For a non-WeChat payType, sxy opens redirectUrl
                                            // directly, while reapal uses code_url.
                                            intent.data = Uri.parse(data1.data.redirectUrl)
                                            val showToast = "正在为你调起支付"
                                            showToastSuccess(showToast)
                                            startActivity(intent)
                                        } catch (e: Exception) {
                                            toast("当前手机未安装浏览器")
                                        }
                                    }
                                }

                                "sandH5" -> {
                                    // sandH5 opens code_url in a browser the same way for both
                                    // payType values.
                                    if (payType == 1){
                                        try {
                                            val intent = Intent("android.intent.action.VIEW")
                                            intent.addCategory("android.intent.category.BROWSABLE")
                                            intent.data = Uri.parse(data1.data.code_url)
                                            val showToast = "正在为你调起支付"
                                            showToastSuccess(showToast)
                                            startActivity(intent)
                                        } catch (e: Exception) {
                                            toast("当前手机未安装浏览器")
                                        }
                                    }else{
                                        try {
                                            val intent = Intent("android.intent.action.VIEW")
                                            intent.addCategory("android.intent.category.BROWSABLE")
                                            intent.data = Uri.parse(data1.data.code_url)
                                            val showToast = "正在为你调起支付"
                                            showToastSuccess(showToast)
                                            startActivity(intent)
                                        } catch (e: Exception) {
                                            toast("当前手机未安装浏览器")
                                        }
                                    }
                                }
                                else -> {
                                    // Any other merchant_type opens redirectUrl in a browser.
                                    try {
                                        val intent = Intent("android.intent.action.VIEW")
                                        intent.addCategory("android.intent.category.BROWSABLE")
                                        intent.data = Uri.parse(data1.data.redirectUrl)
                                        val showToast = "正在为你调起支付"
                                        showToastSuccess(showToast)
                                        startActivity(intent)
                                    } catch (e: Exception) {
                                        toast("当前手机未安装浏览器")
                                    }
                                }
                            }
                        }
                    } else {
                        // A response without data shows the top-up-suspended toast, and no payment
                        // starts.
                        toast("暂停会员充值业务！")
                    }
                }

                // Failure is only logged; the loading was already hidden at the start of payItem.
                override fun onError(meg: String?) {
                    Logger.d("test", "payItem+++++++++++++ meg:$meg")
                }
            })
    }

    /**
     * Shows the bottom payment sheet for the current vipDataBean, and the user picks WeChat or
     * Alipay in it. Its pay button calls requestConfig with the chosen page. requestData must have
     * filled vipDataBean first, and mMoney and the discount must parse as numbers.
     */
    @SuppressLint("SetTextI18n")
    fun showPopListView() {
        // The activity window is dimmed while the sheet is open; dismissal, the close button and
        // the pay button all restore it to 1.0.
        bgAlpha(0.5f)
        // Selection code read by the pay button: 1 means WeChat, 2 means Alipay, and 3 means no
        // method is available.
        var page = 3
        val v = LayoutInflater.from(this).inflate(R.layout.template_order_payment_method, null)
        //填充vip的父布局文件
        val vip = LayoutInflater.from(this).inflate(R.layout.activity_vip, null)
        //弹窗时长
        val textTime = v.findViewById<TextView>(R.id.op_time)
        textTime.text = mTime

        // The check is an exact string comparison, so only "0.00" hides the reduction rows; "0" or
        // "0.0" would still show them.
        if (vipDataBean.channel[0].discount == "0.00"){
            //立减布局
            val reduction : LinearLayout = v.findViewById(R.id.op_lin_reduction)
            reduction.visibility = View.GONE
            val oroin : CardView = v.findViewById(R.id.op_original_price_lin)
            oroin.visibility = View.GONE
        }else {
            //立减布局
            val reduction = v.findViewById<LinearLayout>(R.id.op_lin_reduction)
            reduction.visibility = View.VISIBLE
            val oroin : CardView = v.findViewById(R.id.op_original_price_lin)
            oroin.visibility = View.VISIBLE
        }

        //立减
        val textEdit = v.findViewById<TextView>(R.id.op_pay_reduction)
        textEdit.text = "立减" + vipDataBean.channel[0].discount+"元"

        //原价
        val operation = v.findViewById<TextView>(R.id.op_original_price)
        // The original price is shown with a strike-through, formatted by StringUtil.ifMoney.
        operation.text = "¥" + StringUtil.ifMoney(mMoney)
        operation.paint.isAntiAlias = true
        operation.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        //获取屏幕高
        val height = window.windowManager.defaultDisplay.height
        val popupWindow = CustomPopWindow.PopupWindowBuilder(this)
            .setView(v)
            //PopupWindow的宽高
            .size(ViewGroup.LayoutParams.MATCH_PARENT, (height * 0.5).toInt())
            .setOnDissmissListener(object : PopupWindow.OnDismissListener {
                // Restores full opacity however the popup is dismissed.
                override fun onDismiss() {
                    bgAlpha(1.0f)
                }
            })
            .setAnimationStyle(R.style.PopAnimation)
            .create()
            .showAtLocation(vip, Gravity.BOTTOM, 0, 0)
        


        //微信支付项显示
        when (vipDataBean.channel[0].is_pay_wx) {
            // is_pay_wx of 1 shows the WeChat rows and hides the struck-through price; any other
            // value hides the WeChat rows and the separator line.
            1 -> {
                v.findViewById<View>(R.id.op_weChat_payment).visibility = View.VISIBLE
                v.findViewById<View>(R.id.op_weChat_payment_item).visibility = View.VISIBLE
                v.findViewById<View>(R.id.op_line).visibility = View.VISIBLE
                val wechato = v.findViewById<TextView>(R.id.op_original_price)
                wechato.visibility = View.GONE
            }
            else -> {
                v.findViewById<View>(R.id.op_weChat_payment).visibility = View.GONE
                v.findViewById<View>(R.id.op_weChat_payment_item).visibility = View.GONE
                v.findViewById<View>(R.id.op_line).visibility = View.GONE
            }
        }
        // When Alipay is enabled it is preselected, even if WeChat is also shown, and the discount
        // applies to it.
        if (vipDataBean.channel[0].is_pay_ali == 1) {
            v.findViewById<View>(R.id.op_aliPay).visibility = View.VISIBLE
            v.findViewById<View>(R.id.op_aliPay_item).visibility = View.VISIBLE
            val aliO = v.findViewById<TextView>(R.id.op_original_price)
            aliO.visibility = View.VISIBLE

            if (vipDataBean.channel[0].discount == "0.00"){
                //立减布局
                val reduction : LinearLayout = v.findViewById(R.id.op_lin_reduction)
                reduction.visibility = View.GONE
                val oroin : CardView = v.findViewById(R.id.op_original_price_lin)
                oroin.visibility = View.GONE
            }else {
                //立减布局
                val reduction = v.findViewById<LinearLayout>(R.id.op_lin_reduction)
                reduction.visibility = View.VISIBLE
                val oroin : CardView = v.findViewById(R.id.op_original_price_lin)
                oroin.visibility = View.VISIBLE
            }

            var aliMoney = mMoney.toDouble() - vipDataBean.channel[0].discount.toDouble()
            //按钮
            val button = v.findViewById<Button>(R.id.op_button)
            button.text = "支付宝支付：" + StringUtil.ifMoney(aliMoney.toString()) + "元"
            //金额
            val Price = v.findViewById<TextView>(R.id.op_price)
            Price.text = StringUtil.ifMoney(aliMoney.toString())
            //是否选中
            v.findViewById<ImageView>(R.id.op_aliPay).isSelected = true

            page = 2
        } else {
            v.findViewById<View>(R.id.op_aliPay).visibility = View.GONE
            v.findViewById<View>(R.id.op_aliPay_item).visibility = View.GONE
            v.findViewById<View>(R.id.op_line).visibility = View.GONE
            // With only WeChat enabled, it is preselected at the full mMoney price, with no
            // discount applied.
            if (vipDataBean.channel[0].is_pay_wx == 1) {
                val anth =  v.findViewById<Button>(R.id.op_button)
                anth.text = "微信支付：" + StringUtil.ifMoney(mMoney) + "元"
                val y = v.findViewById<ImageView>(R.id.op_weChat_payment)
                y.isSelected = true
                val yPrice = v.findViewById<TextView>(R.id.op_price)
                yPrice.text = StringUtil.ifMoney(mMoney)

                page = 1
            } else {
                // With neither method enabled, page stays 3, so the pay button only shows the
                // suspended toast.
                val anth =  v.findViewById<Button>(R.id.op_button)
                anth.text = "暂停支付业务"
                page = 3
            }
        }
        //关闭
        v.findViewById<LinearLayout>(R.id.op_pay_close).click {
            popupWindow.dissmiss()
            bgAlpha(1.0f)
        }
        //支付宝选中
        v.findViewById<LinearLayout>(R.id.op_aliPay_item).click {
            v.findViewById<ImageView>(R.id.op_aliPay).isSelected = true
            v.findViewById<ImageView>(R.id.op_weChat_payment).isSelected = false
            v.findViewById<TextView>(R.id.op_original_price).visibility = View.VISIBLE
            var aliMoney = mMoney.toDouble() - vipDataBean.channel[0].discount.toDouble()
            //按钮
            val button = v.findViewById<Button>(R.id.op_button)
            button.text = "支付宝支付：" + StringUtil.ifMoney(aliMoney.toString()) + "元"
            //金额
            val Price = v.findViewById<TextView>(R.id.op_price)
            Price.text = StringUtil.ifMoney(aliMoney.toString())
            page = 2
        }
        //微信选中
        v.findViewById<LinearLayout>(R.id.op_weChat_payment_item).click {
            v.findViewById<ImageView>(R.id.op_aliPay).isSelected = false
            v.findViewById<ImageView>(R.id.op_weChat_payment).isSelected = true

            val anth =  v.findViewById<Button>(R.id.op_button)
            anth.text = "微信支付：" + StringUtil.ifMoney(mMoney) + "元"
            val yPrice = v.findViewById<TextView>(R.id.op_price)
            yPrice.text = StringUtil.ifMoney(mMoney)
            val wechatO = v.findViewById<TextView>(R.id.op_original_price)
            wechatO.text = "¥" + StringUtil.ifMoney(mMoney)
            val wechato = v.findViewById<TextView>(R.id.op_original_price)
            wechato.visibility = View.GONE
            page = 1
        }
        //支付
        v.findViewById<Button>(R.id.op_button)?.click {
            popupWindow.dissmiss()
            bgAlpha(1.0f)
            when (page) {
                //微信
                1 -> {
                   requestConfig(page,vipDataBean.channel[0].pay_wx)
                }
                //支付宝
                2 -> {
                      requestConfig(page,vipDataBean.channel[0].pay_ali)
                }
                else ->{
                    showToastFailure("已暂停支付业务")
                }
            }
        }
    }




    /**
     * Assembles the sand cashier JSON from the server order fields and the loaded config, then
     * hands it to PayUtil.CashierPay. It needs config from requestConfig.
     */
    private fun paymentInformation(data: PayItem.Data) {
        val json = JSONObject()
        try {
            json.put("version", data.version)
            json.put("sign_type", "MD5")  // 签名类型 MD5
            json.put("mer_no", data.mer_no)  // 商户号
            json.put("mer_key", data.mer_key) // 商户秘钥
            json.put("mer_order_no", data.mer_order_no)  // 商户订单号
            json.put("create_time", data.create_time)   // 订单提交时间
            json.put("expire_time", data.expire_time)  // 订单过期时间
            json.put("order_amt", data.order_amt)  // 订单金额
            json.put("notify_url", data.notify_url)  // 异步通知地址
            json.put("return_url", data.return_url)  //  页面通知地址
            json.put("create_ip", data.create_ip)   //ip
            json.put("goods_name", data.goods_name) // 商品名称
            json.put("store_id", data.store_id)  // 商户门店编号
            json.put("product_code", data.product_code) //产品编码
            json.put("clear_cycle", data.clear_cycle) // 清算周期
            val extra = JSONObject()        // 业务拓展参数
            // pay_extra is copied as given by the server order data.
            json.put("pay_extra", data.pay_extra)
            extra.put("mer_app_id", config.mer_app_id)
            extra.put("openid", config.openid)
            extra.put("buyer_id", config.buyer_id) // 付款人ID
            extra.put("wx_app_id", config.wx_app_id)   // 微信小程序appid
            extra.put("gh_ori_id", config.gh_ori_id)  // 小程序的原始 ID
            extra.put("path_url", config.path_url)  // 小程序的页面路径，可带参数
            extra.put("miniProgramType", config.miniProgramType)  // miniProgramType
            json.put("accsplit_flag", config.accsplit_flag)
            json.put("jump_scheme", config.jump_scheme) //公众号跳回小程序路径
            json.put("activity_no", config.activity_no) //营销活动编号
            json.put("benefit_amount", config.benefit_amount) //供应商优惠金额
            val signKey = config.signKey //签名key
            // The map holds a fixed set of keys. json.getString throws JSONException for a key
            // that holds no value, which skips to the catch block.
            val paramsMap = HashMap<String, String>()
            paramsMap["version"] = json.getString("version")
            paramsMap["mer_no"] = json.getString("mer_no")
            paramsMap["mer_key"] = json.getString("mer_key")
            paramsMap["mer_order_no"] = json.getString("mer_order_no")
            paramsMap["create_time"] = json.getString("create_time")
            paramsMap["order_amt"] = json.getString("order_amt")
            paramsMap["notify_url"] = json.getString("notify_url")
            paramsMap["create_ip"] = json.getString("create_ip")
            paramsMap["store_id"] = json.getString("store_id")
            paramsMap["pay_extra"] = json.getString("pay_extra")
            paramsMap["accsplit_flag"] = json.getString("accsplit_flag")
            paramsMap["sign_type"] = json.getString("sign_type")
            // activity_no and benefit_amount enter the map only when they are non-empty; optString
            // returns "" for a missing key.
            if (!TextUtils.isEmpty(json.optString("activity_no"))) {//非空时参与签名
                paramsMap["activity_no"] = json.getString("activity_no")
            }
            if (!TextUtils.isEmpty(json.optString("benefit_amount"))) {//非空时参与签名
                paramsMap["benefit_amount"] = json.getString("benefit_amount")
            }
            // The pairs are ordered by MD5Utils.sortMap and joined as key=value&, with key=signKey
            // last. For example, the pairs a=1 and b=2 with key K become "a=1&b=2&key=K".
            val list = MD5Utils.sortMap(paramsMap)
            val signStrBuilder = StringBuilder()
            for ((key, value) in list) {
                signStrBuilder.append(key).append("=").append(value).append("&")
            }
            signStrBuilder.append("key").append("=").append(signKey)
            // The sign field sent is the one supplied in the server order data.
            json.put("sign", data.sign)
            signStrBuilder.toString()
        } catch (e: Exception) {
            e.stackTrace
        }
        // This runs after the try block whether or not it threw, so after an exception the cashier
        // receives only the fields added before the failure.
        PayUtil.CashierPay(this@BasePayActivity, json.toString())
    }

    /**
     * Starts native WeChat pay from the server's prepay fields, using the app id that came with
     * them.
     */
    private fun wxPay(wechatInfo: WeChatBean) {
        val api = WXAPIFactory.createWXAPI(this, wechatInfo.data.appId, false)
        // When the installed WeChat reports a supported API below the pay threshold, nothing is
        // sent and no message is shown.
        if (api.wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT) {
            try {
                val requst = PayReq()
                requst.appId = wechatInfo.data.appId
                requst.partnerId = wechatInfo.data.partnerId
                requst.prepayId = wechatInfo.data.prepayId
                requst.nonceStr = wechatInfo.data.nonceStr
                requst.timeStamp = wechatInfo.data.timeStamp
                requst.packageValue = wechatInfo.data.packageValue
                requst.sign = wechatInfo.data.sign
                // The fixed extData value is passed back unchanged in the WeChat pay response.
                requst.extData = "app data"
                showToastSuccess("正在为你调起支付")
                api.sendReq(requst)
            } catch (ex: Exception) {
            showToastFailure("异常：" + ex.message)
            }
        }
    }

    /**
     * Changes the alpha of the whole activity window; the popup uses 0.5 while open and 1.0 when
     * closed.
     */
    open fun bgAlpha(bgAlpha: Float) {
        //获取当前activity的lp
        val lp = window.attributes
        //设置透明度
        lp.alpha = bgAlpha
        //更改当前activity的lp
        window.attributes = lp
    }

    /**
     * Runs Alipay's payV2 on a new thread, because it blocks until the user finishes. The result
     * is posted to mHandler with what equal to SDK_PAY_FLAG.
     */
    private fun executePay(s: String) {
        val payRunnable = Runnable {
            //构造PayTask 对象
            val alipay = PayTask(this@BasePayActivity)
            //调用支付接口，获取支付结果
            val result = alipay.payV2(s, true);
            // The result map travels as msg.obj, so the receiving side on the main thread gets it
            // from there.
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        // 必须异步调用
        Thread(payRunnable).start()
    }


    /**
     * Opens the WeChat mini program named by OrderInfo to pay with its token id.
     */
    private fun startWxPay(context: Context, orderInfo: OrderInfo) {
        val wxAppId = orderInfo.wxAppId
        //拉起微信小程序支付
        val wxapi = WXAPIFactory.createWXAPI(context, wxAppId)
        // The app is registered with WeChat under the order's app id before the request is sent.
        wxapi.registerApp(wxAppId)
        val req = WXLaunchMiniProgram.Req()
        req.userName = orderInfo.ghOriId //小程序原始ID
        // No separator is added, so pathUrl must already end with "?" or "&" for token_id to form
        // a valid query parameter.
        req.path =
            orderInfo.pathUrl + "token_id=" + orderInfo.tokenId //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        // miniProgramType must be a numeric string; anything else makes toInt throw
        // NumberFormatException.
        req.miniprogramType =
            orderInfo.miniProgramType.toInt() // 开发版，体验版或正式版
        wxapi.sendReq(req)
    }

    /**
     * When the activity is reused with a data URI, the payCode query parameter is read from it;
     * without a URI, nothing happens.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val uri = intent.data
        if (uri != null) {
            val payCode = uri.getQueryParameter("payCode")
        }
    }

    /**
     * Fills the shared toolbar. It needs API 21 because it uses android.widget.Toolbar. isBack
     * defaults to wiring toolbar_back to finish(); passing null skips that, and passing a lambda
     * runs it instead. subTitle may be text, a drawable resource id or null.
     */
    @RequiresApi(21)
    open fun setTop(
        title: String,
        subTitle: Any? = null,
        isBack: (() -> Unit)? = {
            findViewById<View>(R.id.toolbar_back)?.setOnClickListener { finish() }
        }
    ) {

        val tvTitle = findViewById<TextView>(R.id.toolbar_title)
        if (tvTitle != null) tvTitle.text = title
        // Marking the title as selected lets a marquee ellipsize set in the layout scroll.
        val tvTitlePage = findViewById<TextView>(R.id.toolbar_title)
        if (tvTitlePage != null) tvTitlePage.isSelected = true
        // Unless the window is small, the toolbar height becomes the status bar height plus 44 dp
        // converted to pixels, so the toolbar extends under the transparent status bar.
        if (!DensityUtil.isSmallWindow(this)) {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            var params = toolbar?.layoutParams
            if (params != null) params.height = StatusBarUtils.getStatusBarHeight(this)  + DensityUtil.dip2px(this, 44)
            findViewById<Toolbar>(R.id.toolbar)?.layoutParams = params
        }
        if (isBack != null) {
            isBack()
        }
        // A String shows the text subtitle, an Int is treated as a drawable resource for the image
        // subtitle, and any other value, including null, hides both.
        if (subTitle is String) {
            findViewById<ImageView>(R.id.toolbar_subtitle_image)?.visibility = View.GONE
            findViewById<TextView>(R.id.toolbar_subtitle)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.toolbar_subtitle)?.text = subTitle
        } else if (subTitle is Int) {
            findViewById<TextView>(R.id.toolbar_subtitle)?.visibility = View.GONE
            findViewById<ImageView>(R.id.toolbar_subtitle_image)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.toolbar_subtitle_image)?.setImageResource(subTitle)
        } else {
            findViewById<TextView>(R.id.toolbar_subtitle)?.visibility = View.GONE
            findViewById<ImageView>(R.id.toolbar_subtitle_image)?.visibility = View.GONE
        }
    }

    /**
     * Reuses the single ZLoading dialog created in onCreate with the "converting" hint text. It
     * cannot be cancelled by the back button or by an outside touch.
     */
    open fun showLoadings(){
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
            .setLoadingColor(Color.BLACK)//颜色
            .setHintText("正在转换中")
            .setCancelable(false)
            .setCanceledOnTouchOutside(false).show()
    }
    /**
     * Any held MMLoading is dismissed and replaced by a new one with the default message, so
     * repeated calls never stack dialogs.
     */
    open fun showLoading() {
        if (mmLoading == null) {
            mmLoading = MMLoading.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create()
        } else {
            mmLoading?.dismiss()
            mmLoading = MMLoading.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create()
        }
        mmLoading?.show()
    }

    /**
     * Works like showLoading, with a caller-supplied message, as getToken uses for its login text.
     */
    open fun showLoading(msg :String ?) {
        if (mmLoading == null) {
            mmLoading = MMLoading.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setCancelOutside(false)
                .create()
        } else {
            mmLoading?.dismiss()
            mmLoading = MMLoading.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setCancelOutside(false)
                .create()
        }
        mmLoading?.show()
    }

    /**
     * Works like showLoadings, with a caller-supplied hint text on the same reused dialog.
     */
    open fun showLoadings(msg :String ?){
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
            .setLoadingColor(Color.BLACK)//颜色
            .setHintText(msg)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false).show()

    }

    /**
     * Dismisses the ZLoading dialog; the MMLoading from showLoading is left untouched.
     */
    open fun hideLoadings(){
        dialog.dismiss()
    }

    /**
     * Dismisses only while shown, so calling it repeatedly or with no dialog created is harmless.
     */
    open fun hideLoading() {
        if (mmLoading != null && mmLoading!!.isShowing) {
            mmLoading?.dismiss()
        }
    }

    /**
     * 成功
     */
    open fun showToastSuccess(msg: String?) {
        // Any held toast is cancelled before a new success-style one is built, so the newest
        // message replaces the previous one.
        if (mmToast == null) {
            mmToast = MMToast.Builder(this)
                .setMessage(msg)
                .setSuccess(true)
                .create()
        } else {
            mmToast?.cancel()
            mmToast = MMToast.Builder(this)
                .setMessage(msg)
                .setSuccess(true)
                .create()
        }
        mmToast?.show()
    }

    /**
     * 失败
     */
    open fun showToastFailure(msg: String?) {
        // Works like showToastSuccess, with the failure style.
        if (mmToast == null) {
            mmToast = MMToast.Builder(this)
                .setMessage(msg)
                .setSuccess(false)
                .create()
        } else {
            mmToast?.cancel()
            mmToast = MMToast.Builder(this)
                .setMessage(msg)
                .setSuccess(false)
                .create()
        }
        mmToast?.show()
    }
    /**
     * Swaps the toolbar title for the toolbar_loading image; layouts without either view are
     * skipped through the safe calls.
     */
    open fun showLoading1() {
        val tvTitlePage = findViewById<TextView>(R.id.toolbar_title)
        tvTitlePage?.visibility = View.GONE
        val toolbar_loading = findViewById<ImageView>(R.id.toolbar_loading)
        toolbar_loading?.visibility = View.VISIBLE
    }

    /**
     * Restores the title, hides the loading image and clears any animation set on that image.
     */
    open fun hideLoading1() {
        val tvTitlePage = findViewById<TextView>(R.id.toolbar_title)
        tvTitlePage?.visibility = View.VISIBLE
        val toolbar_loading = findViewById<ImageView>(R.id.toolbar_loading)
        toolbar_loading?.visibility = View.GONE
        findViewById<ImageView>(R.id.toolbar_loading)?.clearAnimation()
    }

    /**
     * Returns false when the layout has no toolbar_loading view; otherwise it returns true only
     * while the view is visible.
     */
    open fun isLoading(): Boolean {
        val toolbarLoading = findViewById<ImageView>(R.id.toolbar_loading)
        return toolbarLoading != null && toolbarLoading.visibility == View.VISIBLE
    }

    /**
     * Hides the toolbar subtitle image.
     */
    open fun showSearchLoading() {
        val toolbarLoading = findViewById<ImageView>(R.id.toolbar_subtitle_image)
        toolbarLoading?.visibility = View.GONE
    }

    /**
     * Shows the subtitle image again after showSearchLoading.
     */
    open fun hideSearchLoading() {
        val toolbarSubTitleImage = findViewById<ImageView>(R.id.toolbar_subtitle_image)
        toolbarSubTitleImage?.visibility = View.VISIBLE
    }


}
