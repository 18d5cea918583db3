package com.garmevex.sjhfz.ui.activity.login

import android.content.Intent
import android.content.pm.PackageManager
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.bean.ChannelBean
import com.garmevex.sjhfz.bean.LoginResponse
import com.garmevex.sjhfz.bean.UserDetailBean
import com.garmevex.sjhfz.bean.ValidationResponse
import com.garmevex.sjhfz.constant.ApiConfig
import com.garmevex.sjhfz.ui.activity.VipActivity
import com.garmevex.sjhfz.ui.activity.agreement.ClauseActivity
import com.garmevex.sjhfz.ui.activity.agreement.PrivateActivity
import com.garmevex.sjhfz.ui.activity.home.HomeActivity
import com.garmevex.sjhfz.utils.APKVersionCodeUtils
import com.garmevex.sjhfz.utils.BooleanUtil
import com.garmevex.sjhfz.utils.Logger
import com.garmevex.sjhfz.utils.OkHttpUtils
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.utils.click
import com.garmevex.sjhfz.utils.isNotNull
import com.garmevex.sjhfz.utils.toast
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject
import java.util.HashMap

class LoginActivity : BaseActivity() {

    private var time: TimeCount? = null

    private var msg_id = ""
    private var token = ""

    override fun onResume() {
        super.onResume()
        time?.onFinish()
    }

    override fun onPause() {
        super.onPause()
        time?.onFinish()
    }

    override fun onDestroy() {
        super.onDestroy()
        time?.cancel()
    }

    override fun layoutId(): Int = R.layout.activity_login

    override fun initData() {
        // The countdown lasts 60 s and ticks once per second, which drives the resend label in
        // TimeCount.
        time = TimeCount(60000, 1000)
        initPhoneContent()
    }

    private fun initPhoneContent() {
        if (!SaveUtil.getPhoneContent().isNullOrEmpty()) {
            val json = JSONObject()
            json.put("token", SaveUtil.getToken())
            json.put("content", SaveUtil.getPhoneContent())
            OkHttpUtils.getInstance().postJson(ApiConfig.userFeedback, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {

                }

                override fun onError(meg: String?) {

                }
            })
        }
    }

    override fun initView() {
        setTop("")

        selectLayout.click {
            if (ivSelect.visibility == View.VISIBLE) {
                ivSelect.visibility = View.GONE
            } else {
                ivSelect.visibility = View.VISIBLE
            }
        }

        tvUserRegister.click {
            val intent = Intent(this, ClauseActivity::class.java)
            startActivity(intent)
        }

        tvPrivate.click {
            val intent = Intent(this, PrivateActivity::class.java)
            startActivity(intent)
        }

        tvValidation.click {
            val phone = etPhone.text.toString().trim()
            // A code is requested only when BooleanUtil.isPhone accepts the trimmed number.
            // Otherwise a toast asks for a valid one.
            if (BooleanUtil.isPhone(phone)) {
                requestValidation()
            } else {
                toast(this, "请输入正确的手机号")
            }
        }

        tvValidationLogin.click {
            if (tvValidationLogin.isSelected) {
                // The agreement checkbox state is the visibility of ivSelect, which selectLayout
                // toggles.
                if (checkSelect()) {
                    showLoading()
                    requestValidationLogin()
                } else {
                    toast(this, "请勾选协议")
                }
            }
        }

        etValidation.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The login button counts as enabled once the trimmed code has at least 6
                // characters. Its click handler ignores taps while it is not selected.
                tvValidationLogin.isSelected = s.toString().trim().length >= 6
            }
        })
    }

    private fun requestValidationLogin() {
        val json = JSONObject()
        json.put("app_id", 189)
        val phone = etPhone.text.toString().trim()
        json.put("mobile", phone)
        val code = etValidation.text.toString().trim()
        json.put("code", code)
        // This msg_id comes from the last successful code request and is empty until then.
        json.put("msg_id", msg_id)
        json.put("channel", APKVersionCodeUtils.getFlavor())
        Logger.d("test", "请求验证码登录 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestLoginValidation, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "请求验证码登录++++++++++++++++ data:$data")
                val response = Gson().fromJson(data.toString(), LoginResponse::class.java)
                TAG.e("onSuccess: +++++++++++${response.status}")
                // Only 1 counts as success. -6, -4, -2 and -1 each show their own failure toast,
                // and any other status just hides the loading indicator.
                when (response.status) {
                    1 -> {
                        // The token is stored before any routing, so every screen opened below can
                        // read it.
                        SaveUtil.setToken(response.token)
                        if (!response.channel.isNullOrEmpty()) {
                            // Only the first channel entry decides the route. Status 1 applies the
                            // membership check, and -1 stores the user and signs in to the chat
                            // client. Any other status leaves the user on this screen.
                            when (response.channel[0].status) {
                                1 -> {
                                    // This early return and the one below skip the hideLoading at
                                    // the end of onSuccess, so each hides the indicator itself.
                                    if (response.user == null) {
                                        val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                                        startActivity(intent)
                                        finish()
                                        hideLoading()
                                        return
                                    }
                                    // Members only see VipActivity when they have no member_time,
                                    // are not tourists and have logged in no more than the
                                    // channel's status_num times. With status_num 3, a login_num
                                    // of 3 opens VipActivity and 4 goes straight to HomeActivity.
                                    if (response.user.member_time == null && response.user.login_num <= response.channel[0].status_num && !response.user.is_tourist.toInt().equals(1)) {
                                        val intent = Intent(this@LoginActivity, VipActivity::class.java)
                                        intent.putExtra("login", "login")
                                        startActivity(intent)
                                        finish()
                                        hideLoading()
                                        return
                                    } else {
                                        val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                                        startActivity(intent)
                                        finish()
                                    }
                                }
                                -1 -> if (response.user != null) {
                                    TAG.e("data: +++++++++++${response.status}")
                                    // The user is saved as JSON before the chat sign-in. If there
                                    // is no user or hx_username is empty, nothing navigates and the
                                    // screen stays open.
                                    SaveUtil.setUserBean(Gson().toJson(response.user))
                                    if (!response.user.hx_username.isNullOrEmpty()) {
                                        TAG.e("onSuccess: +++++++++++${response.user.hx_username}")
                                        runOnUiThread(object : Runnable{
                                            override fun run() {
                                                login(response.user.hx_username,response.user.hx_password)
                                            }
                                        })
                                    }
                                }
                            }
                        } else {
                            val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }
                    -6 -> {
                        showToastFailure("登录失败")
                    }
                    -4 -> {
                        showToastFailure("验证失败")
                    }
                    -2 -> {
                        showToastFailure("验证码输入错误")
                    }
                    -1 -> {
                        showToastFailure("请重新获取验证码")
                    }
                    else -> {
                    }
                }
                hideLoading()
            }

            override fun onError(meg: String?) {
                hideLoading()
                Logger.d("test", "请求验证码登录 meg:$meg")
            }
        })
    }

    fun login(uname:String,upwd:String){
        // A session kept from an earlier sign-in is reused without sending credentials. If the
        // sign-in fails, the error is only logged and this screen stays open.
        if (ChatClient.getInstance().isLoggedInBefore()) {
            toHomeActivity();
        } else {
            ChatClient.getInstance().login(uname, upwd, object : Callback {
                override fun onSuccess() {
                    TAG.e("+++++++++++++++")
                    toHomeActivity()
                }

                override fun onError(code: Int, error: String) {
                    TAG.e("++++++++++++++++++login fail,code:"+code+",error:"+error)
                }

                override fun onProgress(progress: Int, status: String) {

                }
            })
        }
    }

    private fun toHomeActivity(){
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    /**
     * This applies the same membership check as the code-login path, with the limit passed in.
     * Missing data or a request error opens HomeActivity.
     */
    private fun requestUserDetail(loginNumLimit: Int) {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "用户详情 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                if (bean.data == null) {
                    val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                    return
                }
                if (bean.data.member_time == null && bean.data.login_num <= loginNumLimit && !bean.data.is_tourist.toInt().equals(1)) {
                    val intent = Intent(this@LoginActivity, VipActivity::class.java)
                    intent.putExtra("login", "login")
                    startActivity(intent)
                    finish()
                } else {
                    val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }

            override fun onError(meg: String?) {
                val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
    }

    /**
     * Channel status 1 fetches user details with statusNum as the login limit. Status -1, null
     * data or a request error opens HomeActivity, and any other status does nothing.
     */
    private fun requestChannel() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("app_id", 189)
        json.put("code", getChannelName())
        Logger.d("test", "获取支付信息+++++ json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "获取支付信息+++++ data:$data")
                val bean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                if (bean.data != null) {
                    when (bean.data[0].status) {
                        1 -> {
                            requestUserDetail(bean.data[0].statusNum)
                        }
                        -1 -> {
                            val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }
                } else {
                    val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }

            override fun onError(meg: String?) {
                val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
    }

    /**
     * This posts to the code-login endpoint with the stored token instead of a code. Only status 1
     * stores the new token and moves on.
     */
    private fun requestFast() {
        val json = JSONObject()
        json.put("app_id", 189)
        json.put("token", token)
        json.put("channel", getChannelName())
        Logger.d("test", "一键登录 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestLoginValidation, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "一键登录 data:$data")
                val response = Gson().fromJson(data.toString(), LoginResponse::class.java)
                if (response.status == 1) {
                    SaveUtil.setToken(response.token)
                    val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "请求验证码登录 meg:$meg")
            }
        })
    }

    private fun requestValidation() {
        val parameter = HashMap<String, String>()
        val phone = etPhone.text.toString().trim()
        parameter["mobile"] = phone
        // Here app_id is sent as a string query parameter, while the JSON bodies send it as a
        // number.
        parameter["app_id"] = 189.toString().trim()
        OkHttpUtils.getInstance().getJson(ApiConfig.requestValidation, parameter, object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "请求获取验证码 data:$data")
                val response = Gson().fromJson(data.toString(), ValidationResponse::class.java)
                if (response != null && response.msg_id.isNotNull()) {
                    msg_id = response.msg_id
                    // The countdown starts only after the server returns a msg_id. A failed
                    // request leaves the button clickable.
                    time?.start()
                    toast(this@LoginActivity, "验证码发送成功!")
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "请求获取验证码meg:$meg")
            }
        })
    }

    private fun checkSelect(): Boolean {
        return ivSelect.visibility == View.VISIBLE
    }

    // Countdown shown on the resend button after a code has been requested
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // Clicks are disabled again on every tick so the button stays locked for the whole
            // countdown.
            tvValidation.isClickable = false
            // Integer division truncates the seconds, so 59400 ms left shows as "(59)".
            tvValidation.text = "(" + millisUntilFinished / 1000 + ")后重新获取"
        }

        /**
         * Restores the idle label and lets the user request a new code.
         */
        override fun onFinish() {
            tvValidation.text = "获取验证码"
            tvValidation.isClickable = true
            tvValidation.isEnabled = true
        }
    }

    /**
     * Reads the UMENG_CHANNEL meta-data entry and returns an empty string when the entry is
     * absent.
     */
    fun getChannelName(): String {
        var channelName = ""
        try {
            val packageManager = packageManager
            if (packageManager != null) {
                val applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        val config = applicationInfo.metaData.getString("UMENG_CHANNEL")
                        if (config != null) {
                            channelName = config
                        }
                    }
                }
            }
        } catch (e: ExceptionInInitializerError) {
            e.printStackTrace()
        }
        return channelName
    }

    override fun start() {

    }
}
