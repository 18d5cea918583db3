/*
 * Lists image files found on external storage in a three-column grid and lets a signed-in user
 * export them to the system gallery. initData reads the "file" extra into fileType and fetches the
 * user's image allowance through start. initView wires the grid and buttons, builds the scan
 * popup, and asks for all-files storage access. Once access is granted, scanFiles walks the chosen
 * folders on the IO dispatcher and fills imageData, then posts message 2 to the main-thread
 * handler, which shows the list and steps the popup through messages 4 and 3. The download button
 * reports the count to the server and, on status 1, inserts each listed file into MediaStore.
 */
package com.garmevex.sjhfz.ui.activity.file

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.bean.FileInfo
import com.garmevex.sjhfz.bean.LoginResponse
import com.garmevex.sjhfz.bean.UploadVideoResponse
import com.garmevex.sjhfz.bean.UserDetailBean
import com.garmevex.sjhfz.chat.MyChatActivity
import com.garmevex.sjhfz.constant.ApiConfig
import com.garmevex.sjhfz.ui.activity.VipActivity
import com.garmevex.sjhfz.ui.activity.login.LoginActivity
import com.garmevex.sjhfz.ui.adapter.ImgAdapter
import com.garmevex.sjhfz.utils.APKVersionCodeUtils
import com.garmevex.sjhfz.utils.FileUtil
import com.garmevex.sjhfz.utils.Logger
import com.garmevex.sjhfz.utils.OkHttpUtils
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.utils.click
import com.garmevex.sjhfz.utils.isNotNull
import com.garmevex.sjhfz.utils.toast
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message as EMMessage
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper
import com.mumu.dialog.MMAlertDialog
import com.white.progressview.HorizontalProgressView

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

// 图片选择界面
class PhotoActivity : BaseActivity() {

    /**
     * Key taken from the "file" extra. It picks both the scan roots in scanFiles and the branch in
     * showFiles.
     */
    private var fileType: String? = null
    /**
     * Remaining image allowance, taken from upimg_num in start. It stays -1 until that request
     * succeeds, so a non-member who taps download earlier fails the quota check (-1 - 0 = -1 < 0).
     */
    private var size = -1
    private var imgNum = -1
    private var qqNum = -1
    private var wxNum = -1
    private var num = -1
    private val FileList = ArrayList<FileInfo>()
    /**
     * Avatar URL stored by start from the user detail response.
     */
    private var imgStr = ""
    private var list = mutableListOf<String>(
        "1.工程师1对1远程协助服务",
        "2.数据越早恢复，效率越好",
        "3.若未能成功恢复且通过其他渠道成 功恢复，可凭相关凭证双倍赔付。"
    )


    val sdpath = Environment.getExternalStorageDirectory().absolutePath
    /**
     * Collects every accepted file from the walkers and getImages. Nothing in this class clears
     * it, so a second scan appends to the first. It is filled on the IO dispatcher and read on the
     * main thread only after withContext has returned.
     */
    private val imageData: ArrayList<FileInfo> = ArrayList()
    /**
     * Reused for whichever screen the latest click opens.
     */
    private lateinit var intents: Intent
    /**
     * Its list is what the grid shows, and the download button uses that list's size as the count
     * it checks and reports.
     */
    private var imgAdapter = ImgAdapter()
    /**
     * Number of images found. The handler's progress arithmetic reads it, so showFiles must set it
     * before message 2 does its sums.
     */
    private var maxSize = 0

    var dirAllStrArr = ArrayList<String>()
    private var state = 0
    private var imageTypeData = ArrayList<FileInfo>()
    private var permissionFlag = true
    /**
     * Request code that onRequestPermissionsResult compares against.
     */
    private var PERMISSION_STATUS = 0
    /**
     * Steps left in the popup countdown. Each message 4 adds ten percentage points until the shown
     * value reaches 100.
     */
    private var nums = 0
    /**
     * Built once by setPopWindow during initView. onDestroy dismisses it, so setPopWindow must
     * have run before the activity is destroyed or the lateinit access throws.
     */
    private lateinit var mPopupWindow: PopupWindow
    private lateinit var popview: View
    var wxOldPath = Environment.getExternalStorageDirectory().path.toString() + "/tencent/micromsg/download/"
    var wxPath = Environment.getExternalStorageDirectory().path.toString() + "/Android/data/com.tencent.mm/MicroMsg/Download"
    var qqOldPath = Environment.getExternalStorageDirectory().path.toString() + "/tencent/QQfile_recv"
    var qqPath = Environment.getExternalStorageDirectory().path.toString() + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping queued messages stops a pending 4 or 3 from touching the popup or showing a
        // dialog after the activity is gone.
        handler.removeCallbacksAndMessages(null)
        mPopupWindow.dismiss()
    }

    override fun layoutId(): Int {
        return R.layout.activity_photo
    }

    override fun initData() {
        val extras = intent
        if (extras != null) {
            // fileType is read only later, when the scan starts after access is granted, so it
            // must be set here first.
            fileType = extras.getStringExtra("file")
        }
        // Starts the asynchronous allowance fetch that fills size.
        start()
    }

    override fun initView() {
        setTop("图片选择")
        // This handler is attached but the view is hidden right below, so it never fires unless
        // something shows the view again.
        findViewById<TextView>(R.id.allTV).click {
                if (SaveUtil.token.isNotNull()) {
                    intents = Intent(this@PhotoActivity, PhotoCopyActivity::class.java)
                    startActivity(intents)
                } else {
                    startActivity(Intent(this@PhotoActivity, LoginActivity::class.java))
                }

        }
        findViewById<TextView>(R.id.allTV).visibility = View.GONE
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.white))

        // Three images per row.
        findViewById<RecyclerView>(R.id.imgList).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.imgList).adapter = imgAdapter
        // Membership is copied once here. start does not refresh it, so a change that happens
        // after this screen opens is not passed to the adapter.
        imgAdapter.isMember = SaveUtil.member
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            // Plain taps do nothing on this screen, and previews open on long press instead.
            override fun onItemClick(pos: Int,  item: FileInfo, isPhoto: Boolean) {
            }
        })
        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                if (SaveUtil.token.isNotNull()) {
                    intents = Intent(this@PhotoActivity, PhotoShowActivity::class.java)
                    // Only position 0 gets "type" = false. Other positions send no "type" extra,
                    // and the item always travels as Gson JSON under "file".
                    if (pos == 0) {
                        intents.putExtra("type", false)
                    }
                    intents.putExtra("file", Gson().toJson(item))
                    startActivity(intents)
                } else {
                    startActivity(Intent(this@PhotoActivity, LoginActivity::class.java))
                }

            }

        })
        //下载
        findViewById<Button>(R.id.downloadBt).click {
            if (isNotNull(SaveUtil.token)) {
                // The allowance passes when it covers the list or the user is a member. With size
                // 5 and 3 items, 5 - 3 = 2 >= 0 passes. With size 2 and 3 items, -1 fails unless
                // the user is a member. Because the empty-list toast sits inside this branch, a
                // non-member whose size is still -1 is routed below even with nothing listed.
                if (size - imgAdapter.list.size >= 0 || SaveUtil.member) {
                    if (imgAdapter.list.size > 0) {
                        upNum(imgAdapter.list.size)
                    } else {
                        toast(this@PhotoActivity, "请选择图片")
                    }
                } else {
                    // Users over their allowance are sent on by build flavor. One flavor opens
                    // VipActivity, another opens the support chat, and any other flavor leaves the
                    // tap without effect.
                    when (APKVersionCodeUtils.getFlavor()) {
                        "vivo" -> {
                            val intents = Intent(this, VipActivity::class.java)
                            startActivity(intents)
                        }
                        "huawei" -> {//客服
                            if (SaveUtil.token.isNotNull()) {
                                // The chat opens only when the chat client reports an earlier
                                // login. Otherwise the tap does nothing.
                                if (ChatClient.getInstance().isLoggedInBefore) {
                                    // Decides the nickname and avatar for each chat message row.
                                    // Received messages show the sender id, replaced by the agent
                                    // nickname when there is one. They start from the default
                                    // avatar, then load the official-account image and then the
                                    // agent avatar. Messages the user sent take the avatar from
                                    // the stored user bean.
                                    UIProvider.getInstance().setUserProfileProvider { context, message, image, nickView ->
                                            if (message.direct() == EMMessage.Direct.RECEIVE) {
                                                //设置客服的昵称和头像
                                                var agentInfo = MessageHelper.getAgentInfo(message);
                                                var officialAccount = message.getOfficialAccount()
                                                if (nickView != null) {
                                                    nickView.setText(message.from());
                                                    if (agentInfo != null && !TextUtils.isEmpty(agentInfo.getNickname())) {
                                                        nickView.setText(agentInfo.getNickname());
                                                    }
                                                }
                                                if (image != null) {
                                                    image.setImageResource(R.drawable.hd_default_avatar);
                                                    if (officialAccount != null && !TextUtils.isEmpty(
                                                            officialAccount.getImg()
                                                        )
                                                    ) {
                                                        var imageurl = officialAccount.getImg();
                                                        if (!TextUtils.isEmpty(imageurl)) {
                                                            if (!imageurl.startsWith("http")) {
                                                                imageurl = "http:" + imageurl;
                                                            }

                                                            Glide.with(context).load(imageurl)
                                                                .apply(
                                                                    RequestOptions
                                                                        .placeholderOf(R.drawable.hd_default_avatar)
                                                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                                )
                                                                .into(image);
                                                        }
                                                    }
                                                    // This load targets the same ImageView as the
                                                    // official-account image. When both exist, Glide's
                                                    // later request replaces the earlier one, so the
                                                    // circle-cropped agent avatar wins.
                                                    if (agentInfo != null && !TextUtils.isEmpty(agentInfo.getAvatar())) {
                                                        var avatar = agentInfo.getAvatar();
                                                        if (!TextUtils.isEmpty(avatar)) {
                                                            if (!avatar.startsWith("http")) {
                                                                avatar = "http:" + avatar;
                                                            }
                                                            Glide.with(context).load(avatar)
                                                                .apply(
                                                                    RequestOptions
                                                                        .placeholderOf(R.drawable.hd_default_avatar)
                                                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                                        .circleCrop()
                                                                ).into(image);
                                                        }
                                                    }
                                                }
                                            } else {
                                                //设置用户自己的头像
                                                var userBean = SaveUtil.userBean
                                                // Skipped when no user bean is stored. The
                                                // placeholder from the layout then stays in place.
                                                if (!(userBean == null || userBean.isEmpty())) {
                                                        val getBean = Gson().fromJson(
                                                            SaveUtil.userBean,
                                                            LoginResponse.UserBean::class.java
                                                        )
                                                        Glide.with(context)
                                                            .load(getBean.avatar)
                                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                            .placeholder(R.drawable.hd_default_avatar)
                                                            .into(image)
                                                }
                                            }
                                    }
                                    // Builds the chat screen intent with a fixed service channel
                                    // and title.
                                    val intent =
                                        IntentBuilder(this).setTargetClass(MyChatActivity::class.java)
                                            .setServiceIMNumber("kefuchannelimid_203156")
                                            .setTitleName("客服")
                                            .setShowUserNick(true)
                                            .build()
                                    startActivity(intent)
                                }
                            } else {
                                startActivity(Intent(this@PhotoActivity, LoginActivity::class.java))
                            }
                        }
                    }

                }
            } else {
                startActivity(Intent(this@PhotoActivity, LoginActivity::class.java))
            }
        }
        //  文件读写的权限
        setPopWindow()
        XXPermissions.with(this)
            .permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    if (all) {
                        showLoading("正在加载中")
                        // lifecycleScope cancels the scan if the activity is destroyed. The scan
                        // runs on the IO dispatcher, and the code after withContext resumes on the
                        // main thread only once every root has been walked.
                        lifecycleScope.launch {
                            withContext(Dispatchers.IO) {
                                // 获取指定文件夹下的图片文件
                                scanFiles()
                            }
                            // Message 2 hands off to the handler, which shows the list and starts
                            // the popup sequence.
                            val message = Message()
                            message.what = 2
                            handler.sendMessage(message)
                        }
                    }
                }
                override fun onDenied(permissions: List<String>, never: Boolean) {
                    // never means the user has denied access permanently. The settings screen is
                    // then the only way left to grant it.
                    if (never) {
                        toast(this@PhotoActivity, "请打开存储权限")
                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                        XXPermissions.startPermissionActivity(this@PhotoActivity, permissions)
                    } else {
                        toast(this@PhotoActivity, "请打开存储权限")
                    }
                }
            })
    }

    /**
     * The roots scanned depend on the "file" extra held in fileType. A null or unmatched value scans
     * nothing, so imageData stays empty and the popup ends in the empty state.
     */
    suspend fun scanFiles() {
        // Every root is walked with DirAndroid, which goes into all subfolders. Missing roots are
        // skipped by its exists check. "allimg" walks the whole external storage root, which can
        // take far longer than the fixed folder lists.
        when (fileType) {
            "img" -> {
                var camera = Environment.getExternalStorageDirectory().path.toString() + "/DCIM/Camera"
                var other = Environment.getExternalStorageDirectory().path.toString() + "/Pictures"
                var other2 = Environment.getExternalStorageDirectory().path.toString() + "/Photo"
                var other3 = Environment.getExternalStorageDirectory().path.toString() + "/image"
                var other4 = Environment.getExternalStorageDirectory().path.toString() + "/Android/data/com.afa.recovery"
                DirAndroid(File(camera))
                DirAndroid(File(other))
                DirAndroid(File(other2))
                DirAndroid(File(other3))
                DirAndroid(File(other4))
            }
            "allimg" -> {
                DirAndroid(File(Environment.getExternalStorageDirectory().absolutePath))
            }
            "qqimg" -> {
                // Scans the app-specific folder under Android/data and the shared folders used by
                // that app.
                var path = Environment.getExternalStorageDirectory().path.toString() + "/Android/data/com.tencent.mobileqq/Tencent"
                var qq2 = Environment.getExternalStorageDirectory().path.toString() + "/Pictures/QQ"
                var qq3 = Environment.getExternalStorageDirectory().path.toString() + "/tencent/MobileQQ"
                var qqOld = Environment.getExternalStorageDirectory().path.toString() + "/tencent/QQ_Images"
                DirAndroid(File(path))
                DirAndroid(File(qq2))
                DirAndroid(File(qq3))
                DirAndroid(File(qqOld))
            }
            "wximg" -> {
                // Like the branch above, this covers the current app-specific folder and the older
                // shared-storage locations.
                var path = Environment.getExternalStorageDirectory().path.toString() + "/Android/data/com.tencent.mm/MicroMsg"
                var other = Environment.getExternalStorageDirectory().path.toString() + "/Pictures/WeiXin"
                var oldPath = Environment.getExternalStorageDirectory().path.toString() + "/tencent/MicroMsg"
                DirAndroid(File(path))
                DirAndroid(File(other))
                DirAndroid(File(oldPath))
            }
        }
    }

    /**
     * Every known type binds imageData the same way and hides the loading view. For any other
     * value the adapter keeps its old list, but maxSize is still updated.
     */
    fun showFiles() {
        when (fileType) {
            "img" -> {
                imgAdapter.list = imageData
                imgAdapter.setIsPhoto(true)
                hideLoadings()
            }
            "allimg" -> {
                imgAdapter.list = imageData
                imgAdapter.setIsPhoto(true)
                hideLoadings()
            }
            "qqimg" -> {
                imgAdapter.list = imageData
                imgAdapter.setIsPhoto(true)
                hideLoadings()
            }
            "wximg" -> {
                imgAdapter.list = imageData
                imgAdapter.setIsPhoto(true)
                hideLoadings()
            }
        }
        // Final count, read by the popup arithmetic in message 2 right after this returns.
        maxSize = imageData.size
    }

    /**
     * Created on the activity's thread, so messages sent from the coroutine or delayed by
     * sendMessageDelayed run on the main thread. Message 2 starts the popup, message 4 advances
     * it, and message 3 closes it with a summary.
     */
    val handler: Handler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    showFiles()
                }
                2 -> {
                    // Hides the loading view before the popup takes its place.
                    hideLoading()
                    // 加载图片到图片列表中显示
                    showFiles()
                    // Dims the activity behind the popup. Message 3, the empty-result branch and
                    // the popup's dismiss listener each restore it to full alpha.
                    bgAlpha(0.5f)
                    mPopupWindow.showAtLocation(popview, Gravity.CENTER, 0, 0)
                    // Progress numbers for the scan popup. With maxSize = 1200: nums = 1200/500 +
                    // 1 = 3, nowNum = 100 - 3*10 = 70%, and nowSize = (1200/100)*70 = 840, using
                    // integer division throughout. nums is capped at 10, so from 4500 images on
                    // the popup starts at 0%.
                    nums = minOf(maxSize / 500 + 1, 10)
                    var nowNum = (100 - (nums * 10))
                    var nowSize = (maxSize / 100) * nowNum
                    // Decrementing here makes the first message 4 show the next step. With maxSize
                    // 1200, nums drops from 3 to 2, and the next steps show 80%/960, 90%/1080,
                    // then 100%.
                    nums--
                    var num = popview.findViewById<TextView>(R.id.numTV)
                    num.text = "$nowNum%"
                    popview.findViewById<HorizontalProgressView>(R.id.progress_circular)
                        .setProgressInTime(100, 1000L * nums)
                    popview.findViewById<TextView>(R.id.content).text = "已扫描到${nowSize}张图片"
                    val msg = Message()
                    msg.what = 4
                    // Each step waits 1.5 s.
                    sendMessageDelayed(msg, 1500)
                }
                // Last step: restores the background, closes the popup and reports the real
                // imageData size in a dialog that only has a confirm button.
                3 -> {
                    bgAlpha(1f)
                    mPopupWindow.dismiss()
                    MMAlertDialog.showDialog(
                        this@PhotoActivity, "提示", "已为你扫描到${imageData.size}张图片",
                        null, "确定", false, null, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                dialog.dismiss()
                            }
                        }
                    )
                }
                4 -> {
                    // Same formula as message 2, using the already decremented nums.
                    var nowNum = (100 - (nums * 10))
                    var nowSize = (maxSize / 100) * nowNum
                    var num = popview.findViewById<TextView>(R.id.numTV)
                    num.text = "$nowNum%"
                    // 100% is reached once nums is 0.
                    if (nowNum == 100) {
                        // With no images, nums = 0/500 + 1 = 1, so message 2 shows 90%. The first
                        // step then reaches 100% and lands in the else branch, which hides the
                        // bottom bar, shows the empty view and skips the dialog.
                        if (maxSize != 0) {
                            popview.findViewById<TextView>(R.id.content).text = "已扫描到${maxSize}张图片"
                            val msg = Message()
                            msg.what = 3
                            // The final count stays visible for 2 s before message 3 runs.
                            sendMessageDelayed(msg, 2000)
                        } else {
                            bgAlpha(1f)
                            mPopupWindow.dismiss()
                            findViewById<LinearLayout>(R.id.bottomLin).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.no_more).visibility = View.VISIBLE

                        }

                    } else {
                        // Counts down toward 0 and schedules the next step below.
                        nums--
                        popview.findViewById<TextView>(R.id.content).text = "已扫描到${nowSize}张图片"
                        val msg = Message()
                        msg.what = 4
                        sendMessageDelayed(msg, 1500)
                    }
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    private fun setPopWindow() {
        // Inflated with no parent, so the popup gives it its own size.
        popview = LayoutInflater.from(this).inflate(R.layout.layout_photo_dialog, null)
        mPopupWindow = PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mPopupWindow.isFocusable = true // 设置PopupWindow可获得焦点
        // 80% of the display width, for example 1080 px gives 864 px.
        mPopupWindow.width = windowManager.defaultDisplay.width * 8 / 10
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // The popup takes no touches and cannot be closed from outside. Only the handler sequence
        // or onDestroy closes it.
        mPopupWindow.isTouchable = false // 设置PopupWindow可触摸（false 则不可触摸）
        mPopupWindow.isOutsideTouchable = false // 设置非PopupWindow区域不可触摸
        mPopupWindow.animationStyle = R.style.PopAnimation // 设置PopupWindow弹出窗体动画效果
        // Restores the background for every kind of dismissal, including the one in onDestroy.
        mPopupWindow.setOnDismissListener(
            PopupWindow.OnDismissListener {
                bgAlpha(1f)
            }
        )
        if (mPopupWindow.isShowing) {
            mPopupWindow.dismiss()
        }
    }

    /**
     * Runs only when a token is stored. On success it refreshes the avatar and the allowance. If
     * data is null, or the request fails, size keeps its previous value, because onError only
     * logs.
     */
    override fun start() {
            if (isNotNull(SaveUtil.token)) {
                val json = JSONObject()
                json.put("token", SaveUtil.token)
                Logger.d("test", "用户详情 json")
                OkHttpUtils.instance.postJson(
                    ApiConfig.requestUserDetail,
                    json.toString(),
                    object : OkHttpUtils.HttpCallBack {
                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(data: JSONObject) {
                            Logger.d("test", "用户详情 data:$data")
                            val userDetailBean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                            if (userDetailBean.data != null) {
                                imgStr = userDetailBean.data.avatar
                                // This becomes the allowance the download button checks.
                                size = userDetailBean.data.upimg_num
                            }
                        }

                        override fun onError(meg: String?) {
                            Logger.d("test", "用户详情 meg:$meg")
                        }
                    }
                )
            }
    }

    override fun onRestart() {
        super.onRestart()
        // Refreshes the allowance when the user returns from another screen, such as VipActivity.
        start()
    }

    /**
     * Reports num selected images to the server. Files are exported only when the reply has status
     * 1, and a failed request only logs.
     */
    fun upNum(num: Int) {
            if (isNotNull(SaveUtil.token)) {
                val json = JSONObject()
                json.put("token", SaveUtil.token)
                json.put("upimg_num", num)
                Logger.d("test", "upvideo_num json: upimg_num=$num")

                OkHttpUtils.instance.postJson(
                    ApiConfig.upNum,
                    json.toString(),
                    object : OkHttpUtils.HttpCallBack {
                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(data: JSONObject) {
                            Logger.d("test", "upvideo_num data:$data")
                            val uploadVideoResponse = Gson().fromJson(data.toString(), UploadVideoResponse::class.java)
                            if (uploadVideoResponse.status == 1) {
                                // Keeps a reference to the adapter's current list.
                                imageTypeData = imgAdapter.list
                                for (i in imgAdapter.list.indices) {
                                    // A failed MediaStore insert is caught per file, so the rest
                                    // of the selection is still exported and scanned. Only a
                                    // successful insert tells the user it was exported.
                                    try {
                                        if (MediaStore.Images.Media.insertImage(
                                            contentResolver, imgAdapter.list[i].filePath,
                                            imgAdapter.list[i].fileName, null
                                        ) != null) toast(this@PhotoActivity, "已导出到相册")
                                    }catch (e: java.lang.Exception) {
                                        e.printStackTrace()
                                    }

                                    // The scanner broadcast goes out for each file whether or not
                                    // the insert above succeeded.
                                    var uri = Uri.fromFile(File(imgAdapter.list[i].filePath))
                                    sendBroadcast(
                                        Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            uri
                                        )
                                    )
                                }
                            }
                        }

                        override fun onError(meg: String?) {
                            Logger.d("test", "用户详情 meg:$meg")
                        }
                    }
                )
            }
    }

    /**
     * 递归遍历目录（跳过名称以Android结尾的目录），收集大于1KB的图片文件
     *
     * @param dirFile
     */
    fun DirAll(dirFile: File) {

        // 如果dir对应的文件不存在，则退出
        if (!dirFile.exists()) {
            return
        }

        val files = dirFile.listFiles() ?: return
        for (file in files) {
            if (file.isDirectory) {
                // Any folder whose name ends with "Android" is skipped at every depth, so
                // "Android" and "MyAndroid" are both left out.
                if (!file.name.endsWith("Android")) {
                    // 递归遍历子目录
                    DirAll(file)

                }
            } else {
                // The suffix match is case-sensitive, so "IMG.JPG" is not collected.
                if (file.name.endsWith(".jpg")
                    || file.name.endsWith(".jpeg")
                    || file.name.endsWith(".bmp")
                    || file.name.endsWith(".gif")
                    || file.name.endsWith(".png")
                    || file.name.endsWith(".icon")
                    || file.name.endsWith(".emf")
                    || file.name.endsWith(".tif")
                    || file.name.endsWith(".wmf")
                ) {
                    // Avoids a doubled separator when the folder path already ends with one. For
                    // the root "/" this gives "/a.jpg" rather than "//a.jpg".
                    if (dirFile.path.endsWith(File.separator)) {
                        // 保证filePath绝对路径的获取
                        var fileInfo = FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                        // Only files larger than 1024 bytes are kept, so a file of exactly 1024
                        // bytes is dropped.
                        if (fileInfo.fileSize>1024){
                            imageData.add(fileInfo)
                        }

                    } else {
                        var fileInfo =FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                        if (fileInfo.fileSize>1024){
                        imageData.add(fileInfo)}
                    }
                }
            }
        }
    }

    /**
     * Works like DirAll but goes into every subfolder without excluding any names. scanFiles uses
     * it for every root, and it adds matches to imageData in the order they are listed. The
     * recursion goes as deep as the folder tree.
     */
    fun DirAndroid(dirFile: File) {

        // 如果dir对应的文件不存在，则退出
        if (!dirFile.exists()) {
            return
        }

        var files = dirFile.listFiles()
        if (files != null) {
            for (file in files) {
                if (file.isDirectory) {
                        DirAndroid(file)
                } else {
                    // Same case-sensitive extension list as DirAll.
                    if (file.name.endsWith(".jpg")
                        || file.name.endsWith(".jpeg")
                        || file.name.endsWith(".bmp")
                        || file.name.endsWith(".gif")
                        || file.name.endsWith(".png")
                        || file.name.endsWith(".icon")
                        || file.name.endsWith(".emf")
                        || file.name.endsWith(".tif")
                        || file.name.endsWith(".wmf")
                    ) {
                        if (dirFile.path.endsWith(File.separator)) {
// 保证filePath绝对路径的获取
                            var fileInfo = FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                            // Same size floor of more than 1024 bytes.
                            if (fileInfo.fileSize>1024){
                                imageData.add(fileInfo)
                            }

                        } else {
                            var fileInfo = FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                            if (fileInfo.fileSize>1024){
                            imageData.add(fileInfo)}
                        }

                    }
                }
            }
            // This is updated after every listed directory. showFiles sets it again once the whole
            // walk is done.
            maxSize = imageData.size
        }


    }

    /**
     * Checks files that sit directly in dirFile here and passes its subfolders to DirAndroid.
     */
    fun dirOther(dirFile: File) {

        // 如果dir对应的文件不存在，则退出
        if (!dirFile.exists()) {
            return
        }

        // listFiles returns null for unreadable folders, and such a folder is then skipped.
        val files = dirFile.listFiles()
        if (files != null) {
            for (file in files) {
                if (file.isDirectory) {
                    if (!file.name.endsWith("/DCIM/Camera") ||
                        !file.name.endsWith("/Pictures") ||
                        !file.name.endsWith("Photo") ||
                        !file.name.endsWith("/image")
                    ) {
                        // 递归遍历子目录
                        DirAndroid(file)

                    }
                } else {
                    if (file.name.endsWith(".jpg")
                        || file.name.endsWith(".jpeg")
                        || file.name.endsWith(".bmp")
                        || file.name.endsWith(".gif")
                        || file.name.endsWith(".png")
                        || file.name.endsWith(".icon")
                        || file.name.endsWith(".emf")
                        || file.name.endsWith(".tif")
                        || file.name.endsWith(".wmf")
                    ) {
                        if (dirFile.path.endsWith(File.separator)) {
// 保证filePath绝对路径的获取
                            var fileInfo =  FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                            // Same size floor as the other walkers.
                            if (fileInfo.fileSize > 1024) {
                                imageData.add(fileInfo)
                            }
                        } else {
                            var fileInfo = FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                            if (fileInfo.fileSize > 1024) {
                                imageData.add(fileInfo)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for the request code held in PERMISSION_STATUS are checked. permissionFlag
        // is set when these grant entries are all granted.
        if (requestCode == PERMISSION_STATUS) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                grantResults[2] == PackageManager.PERMISSION_GRANTED &&
                grantResults[3] == PackageManager.PERMISSION_GRANTED &&
                grantResults[4] == PackageManager.PERMISSION_GRANTED
            ) {
                permissionFlag = true
            }
        }
    }

    /**
     * Reads image paths from MediaStore instead of walking folders, newest first by modification
     * date. It adds to the same imageData as the walkers.
     */
    fun getImages() {
        val proj = arrayOf(
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME
        )
        var cursor1 = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            proj, null, null,
            MediaStore.Images.Media.DATE_MODIFIED + "  desc"
        )
        var cursor2 = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            proj, null, null,
            MediaStore.Images.Media.DATE_MODIFIED + "  desc"
        )
        while (cursor1!!.moveToNext()) {
            // The DATA column holds the file path, and FileUtil turns that path into a FileInfo.
            var imgPath = cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media.DATA))
            var fileInfo =  FileUtil.getFileInfoFromFile(File(imgPath))
            // Keeps the same rule as the walkers: only files over 1024 bytes are added.
            if (fileInfo.fileSize>1024){
                imageData.add(fileInfo)
            }
        }
        cursor1.close()
        while (cursor2!!.moveToNext()) {
            var imgPath = cursor2.getString(cursor2.getColumnIndex(MediaStore.Images.Media.DATA))
            var fileInfo =  FileUtil.getFileInfoFromFile(File(imgPath))
            if (fileInfo.fileSize>1024){
                imageData.add(fileInfo)
            }
        }
        cursor2.close()
    }
}
