/*
 * Gives screens a shared base: onCreate runs a fixed sequence of setup, then calls the subclass
 * hooks `initData`, `initView` and `start`, in that order, after the layout from `layoutId()` is
 * set. `getToken` logs in with the device id and saves the returned token. It then calls `Channel`
 * and `requestMember`, both of which send requests only while a token is saved. `requestMember`
 * also runs on every `onResume` and keeps `isMember` and the saved membership counts current. The
 * toolbar and dialog helpers find views by id and do nothing when the current layout lacks those
 * views.
 */
package com.garmevex.sjhfz.base

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.bean.ChannelBean
import com.garmevex.sjhfz.bean.LoginBean
import com.garmevex.sjhfz.bean.UserDetailBean
import com.garmevex.sjhfz.chat.DemoHelper
import com.garmevex.sjhfz.chat.Preferences
import com.garmevex.sjhfz.constant.ApiConfig
import com.garmevex.sjhfz.utils.APKVersionCodeUtils
import com.garmevex.sjhfz.utils.AppGlobals
import com.garmevex.sjhfz.utils.DensityUtil
import com.garmevex.sjhfz.utils.Logger
import com.garmevex.sjhfz.utils.MySharedPreferences
import com.garmevex.sjhfz.utils.ObjectOperateLock
import com.garmevex.sjhfz.utils.OkHttpUtils
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.utils.StatusBarUtils
import com.garmevex.sjhfz.utils.isNotNull
import com.google.gson.Gson
import com.lzy.okgo.utils.HttpUtils
import com.mumu.dialog.MMLoading
import com.mumu.dialog.MMToast
import com.rain.crow.PhotoPick
import com.rain.crow.PhotoPickOptions
import com.ta.utdid2.device.UTDevice
import com.zyao89.view.zloading.ZLoadingDialog
import com.zyao89.view.zloading.Z_TYPE

import org.json.JSONException
import org.json.JSONObject

abstract class BaseActivity : AppCompatActivity() {

    @JvmField
    val TAG = javaClass.simpleName

    fun getTAG(): String = TAG

    /**
     * Passed to `setContentView` in `onCreate` before any of the init hooks run.
     */
    abstract fun layoutId(): Int

    /**
     * Assigned in `onCreate`, so calling `showLoadings` or `hideLoadings` before that throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var dialog: ZLoadingDialog

    /**
     * Holds the dialog last shown by `showLoading`, so the next call can dismiss it first and only
     * one is tracked.
     */
    private var mmLoading: MMLoading? = null

    private var mmToast: MMToast? = null

    val pageSize = 20

    /**
     * Written asynchronously by `requestMember`; reads made before the response arrives see the
     * previous value, which is false on a new instance.
     */
    var isMember = false

    val operateLock: ObjectOperateLock by lazy { ObjectOperateLock() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The flag is read with a default of true and is never written here, so `maxSize` is set
        // on every create until other code stores false.
        val spu = MySharedPreferences.SharedPreferencesUtil.getInstance(this)
        val isFirst = spu.getData("is_first_start", true) as Boolean
        if(isFirst) {
            SaveUtil.maxSize = resources.displayMetrics.heightPixels
        }

        PhotoPick.init(this, getPhotoPickOptions(this))

        // Created before `setContentView` and the hooks, so subclasses can call `showLoadings`
        // from `initData`.
        dialog = ZLoadingDialog(this)

        //设置状态栏深色字体图标
        StatusBarUtils.setWindowStatusBarTitleColor(this)
        //沉浸式状态栏
        StatusBarUtils.setWindowStatusTransparent(this)

        // The content view must exist before `initView`, because the helpers below rely on
        // `findViewById`.
        setContentView(layoutId())

        initData()
        initView()
        start()

        // Chat setup runs only when the private count is exactly 1 and the private flag is false;
        // `setPrivateNum` is called before either helper is initialised.
        if(SaveUtil.getPrivateNum()==1 && !SaveUtil.getPrivate()) {
            SaveUtil.setPrivateNum()
            Preferences.init(this)
            DemoHelper.getInstance().init(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // This also runs on the first resume right after `onCreate`, so membership is refreshed
        // each time the screen returns to the foreground.
        requestMember()
    }

    override fun onPause() {
        super.onPause()
    }

    //初始化，包含一些配置
    open fun getPhotoPickOptions(cxt: Context?): PhotoPickOptions? {
        val options = PhotoPickOptions()
        // The image and file paths both point to the public external "Tools" directory, with a
        // trailing slash added.
        val environment = Environment.getExternalStoragePublicDirectory("Tools")
        options.imagePath = environment.absolutePath + "/" // 图片路径
        options.filePath = environment.absolutePath + "/"
        options.photoPickAuthority = "com.garmevex.sjhfz.fileprovider"// 必填字段，需要与 Manifest 中保持一致：<?applicationId?>.fileprovider
        options.backIcon = R.drawable.write_back// 自定义返回按钮图标
        options.photoPickThemeColor = R.color.img_color
        return options
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Throws(JSONException::class)
    fun getToken() {

        // Both callbacks hide this dialog, so it is dismissed whether the request succeeds or
        // fails.
        showLoading("正在登录中")
            val deviceId = UTDevice.getUtdid(BaseApplication.mContext)
                val obj = JSONObject()
                obj.put("channel", APKVersionCodeUtils.getFlavor()) // 渠道
                obj.put("mobile_code", deviceId) // 设备号
                obj.put("app_id", 189)
                Logger.d("test", "loginUserAccount++++++++++++++++ json:" + obj)
                OkHttpUtils.getInstance().postJson(ApiConfig.login, obj.toString(), object : OkHttpUtils.HttpCallBack {
                    @Throws(JSONException::class)
                    override fun onSuccess(data: JSONObject) {
                        hideLoading()
                        Logger.d("test", "loginUserAccount+++++++ data:" + data)
                        val result = Gson().fromJson(data.toString(), LoginBean::class.java)
                        // When the response has no data, only the loading dialog is hidden, and
                        // the saved token stays as it was.
                        if (result.data != null) {
                            // The token has to be saved first, because `Channel` and
                            // `requestMember` read it and skip their requests when it is absent.
                            SaveUtil.setToken(result.data.token)
                            Channel()
                            requestMember()
                            // The chat login is posted to the UI thread, not run directly inside
                            // the HTTP callback.
                            HttpUtils.runOnUiThread {
                                AppGlobals.login(result.data.hx_username,result.data.hx_password)
                            }
                        }
                    }

                    override fun onError(meg: String?) {
                        hideLoading()
                        Logger.d("test", "loginUserAccount+++++ meg:" + meg)
                        // Clearing the token makes `Channel`, `requestMember` and `upRemainNum`
                        // skip their requests until a later login succeeds.
                        SaveUtil.setToken(null)
                    }
                })
        }

    @Throws(JSONException::class)
    fun Channel(){

        // Only the first entry of the returned list is used, and its audit flag is stored. A null
        // or empty list leaves the stored flag unchanged, and errors are ignored.
        if (isNotNull(SaveUtil.getToken())) {
                    val json = JSONObject()
                    json.put("token", SaveUtil.getToken())
                    json.put("app_id", 189)
                    json.put("code", APKVersionCodeUtils.getFlavor())
                    Logger.d("test", "判断会员+++++ json:" + json)
                    OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
                        override fun onSuccess(data: JSONObject) {
                            Logger.d("test", "判断会员+++++ data:" + data)
                            val result = Gson().fromJson(data.toString(), ChannelBean::class.java)
                            if (!result.data.isNullOrEmpty()) {
                                val channel = result.data.get(0)
                                SaveUtil.setExamine(channel.isAudit)
                            }
                        }

                        override fun onError(meg: String?) {

                        }
                    })
                }
            }

    /**
     * Any `member_type` other than 1 counts as a member; for example, 1 gives false and 2 gives
     * true. The type and remaining count are saved as returned.
     */
    fun requestMember() {
        if (isNotNull(SaveUtil.getToken())) {
            val json = JSONObject()
            json.put("token", SaveUtil.getToken())
            OkHttpUtils.getInstance().postJson(ApiConfig.requestUser, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户信息 data:" + data)
                    val result = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    // A response without data leaves `isMember` and the saved values untouched.
                    if (result.data == null) {
                    } else {
                        isMember = result.data.member_type != 1
                        SaveUtil.setMember(result.data.member_type)
                        SaveUtil.setRemainNum(result.data.remain_num)
                        Logger.d("test", "用户信息 data:" + isMember)
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户信息 meg:" + meg)
                }
            })
        }
    }

    /**
     * The response is only logged, so the saved remaining count changes only when `requestMember`
     * runs again.
     */
    fun upRemainNum() {
        if (isNotNull(SaveUtil.getToken())) {
            val json = JSONObject()
            json.put("token", SaveUtil.getToken())
            OkHttpUtils.getInstance().postJson(ApiConfig.upRemainNum, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "upRemainNum +++++++++++++data:" + data)
                    Logger.d("test", "upRemainNum ++++++++++++data:" + isMember)
                }
                override fun onError(meg: String?) {
                    Logger.d("test", "upRemainNum++++++++ meg:" + meg)
                }
            })
        }
    }

    abstract fun initData()

    abstract fun initView()

    abstract fun start()

    /**
     * By default, `isBack` sets the back icon and wires it to `onBackPressed`; passing null leaves
     * the button untouched. Unless the window is small, the toolbar height becomes status bar
     * height plus 44dp. For example, a 72px status bar plus a 132px result from `dip2px` gives
     * 204px.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    open fun setTop(title: String, subTitle: Any? = null, isBack: (() -> Unit)? = {
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back))
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setOnClickListener { onBackPressed() }
    }) {
        findViewById<TextView>(R.id.toolbar_title)?.text = title
        findViewById<TextView>(R.id.toolbar_title)?.isSelected = true
        if (!DensityUtil.isSmallWindow(this)) {
            val layoutParams = findViewById<Toolbar>(R.id.toolbar)?.layoutParams
            layoutParams?.height = StatusBarUtils.getStatusBarHeight(this) + DensityUtil.dip2px(this, 44)
            findViewById<Toolbar>(R.id.toolbar)?.layoutParams = layoutParams
        }

        isBack?.invoke()

        // A String is shown as text and an Int is treated as a drawable resource id. Anything
        // else, including null, hides both subtitle views.
        when (subTitle) {
            is String -> {
                findViewById<ImageView>(R.id.toolbar_subtitle_image)?.visibility = View.GONE
                findViewById<TextView>(R.id.toolbar_subtitle)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.toolbar_subtitle)?.text = subTitle
            }
            is Int -> {
                findViewById<TextView>(R.id.toolbar_subtitle)?.visibility = View.GONE
                findViewById<ImageView>(R.id.toolbar_subtitle_image)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.toolbar_subtitle_image)?.setImageResource(subTitle)
            }
            else -> {
                findViewById<TextView>(R.id.toolbar_subtitle)?.visibility = View.GONE
                findViewById<ImageView>(R.id.toolbar_subtitle_image)?.visibility = View.GONE
            }
        }
    }

    /**
     * Sets the opacity of the whole window; for example, 0.5f dims it and 1f restores it.
     */
    open fun bgAlpha(bgAlpha: Float) {
        val lp = window.attributes
        lp.alpha = bgAlpha
        // Window attributes must be reassigned for the change to take effect.
        window.attributes = lp//必不可少，否则所做设置不生效
    }

    /**
     * Shows the single shared `dialog` instance, which the user cannot cancel; it is closed only
     * by `hideLoadings`, not by `hideLoading`.
     */
    open fun showLoadings() {
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
                .setLoadingColor(Color.BLACK)//颜色
                .setHintText("正在转换中")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show()
    }

    /**
     * Any earlier MMLoading dialog is dismissed first, so repeated calls do not stack dialogs.
     * `hideLoading` closes it.
     */
    open fun showLoading() {
        mmLoading?.dismiss()
        mmLoading = MMLoading.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false).create().apply { show() }
    }

    open fun showLoadings(msg: String?) {
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)
                .setLoadingColor(Color.BLACK)
                .setHintText(msg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show()
    }

    open fun showLoading(msg: String?) {
        mmLoading?.dismiss()
        mmLoading = MMLoading.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setCancelOutside(false).create().apply { show() }
    }

    open fun hideLoadings() {
        dialog.dismiss()
    }

    /**
     * Dismisses only when a dialog exists and is showing; otherwise it does nothing.
     */
    open fun hideLoading() {
        if(mmLoading != null && mmLoading?.isShowing()!!) {
            mmLoading?.dismiss()
        }
    }

    /**
     * The previous toast is cancelled so that rapid calls replace it instead of queueing.
     */
    open fun showToastSuccess(msg: String?) {
        mmToast?.cancel()
        mmToast = MMToast.Builder(this).setMessage(msg).setSuccess(true).create()?.apply { show() }
    }

    open fun showToastFailure(msg: String?) {
        mmToast?.cancel()
        mmToast = MMToast.Builder(this).setMessage(msg).setSuccess(false).create()?.apply { show() }
    }

    /**
     * Swaps the toolbar title for the loading image. `isLoading` reports this image's visibility,
     * not the state of either dialog.
     */
    open fun showLoading1() {
        findViewById<TextView>(R.id.toolbar_title)?.visibility = View.GONE
        findViewById<ImageView>(R.id.toolbar_loading)?.visibility = View.VISIBLE
    }

    open fun hideLoading1() {
        findViewById<TextView>(R.id.toolbar_title)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.toolbar_loading)?.visibility = View.GONE
        // Clearing the animation stops any animation still attached to the hidden image.
        findViewById<ImageView>(R.id.toolbar_loading)?.clearAnimation()
    }

    open fun isLoading(): Boolean = findViewById<ImageView>(R.id.toolbar_loading)?.visibility == View.VISIBLE

    open fun showSearchLoading() {
        findViewById<ImageView>(R.id.toolbar_subtitle_image)?.visibility = View.GONE
    }

    /**
     * Makes the subtitle image visible regardless of what `setTop` chose, so after a text subtitle
     * both the text and the image can be showing.
     */
    open fun hideSearchLoading() {
        findViewById<ImageView>(R.id.toolbar_subtitle_image)?.visibility = View.VISIBLE
    }


}
