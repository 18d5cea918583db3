/*
 * Finds video files on external storage, shows them in a three-column grid and, after a server
 * check, copies the chosen ones into a local folder and registers them with the media library.
 * initView requests storage permission. Once it is granted, scanFiles runs on the IO dispatcher
 * and picks its root folders from fileType; DirAndroid and dirOther walk those folders, append
 * matches to imageData and update maxSize. Message 2 on the handler then shows the list and drives
 * a popup countdown through messages 4 and 3. The upload count that start() fetches into size
 * decides whether downloadBt calls upNum, which does the copying.
 */
package com.garmevex.sjhfz.ui.activity.file

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager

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
import com.garmevex.sjhfz.ui.activity.PlayVideoActivity
import com.garmevex.sjhfz.ui.activity.VipActivity
import com.garmevex.sjhfz.ui.activity.login.LoginActivity
import com.garmevex.sjhfz.ui.adapter.ImgAdapter
import com.garmevex.sjhfz.utils.APKVersionCodeUtils
import com.garmevex.sjhfz.utils.BooleanUtil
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
import com.hyphenate.chat.Message as HMessage
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper
import com.mumu.dialog.MMAlertDialog

import java.io.File

import kotlinx.android.synthetic.main.activity_photo.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Screen state is spread across fields that the permission callback, the handler and the network
 * callbacks all read. setPopWindow must run in initView before handler message 2 or onDestroy
 * touches mPopupWindow.
 */
class VideoActivity : BaseActivity() {
    //微信下载路径
    var wxOldPath = "${Environment.getExternalStorageDirectory().path}/tencent/micromsg/download/"
    var wxPath = "${Environment.getExternalStorageDirectory().path}/Android/data/com.tencent.mm/MicroMsg/Download"
    //QQ路径
    var qqOldPath = "${Environment.getExternalStorageDirectory().path}/tencent/QQfile_recv"
    var qqPath = "${Environment.getExternalStorageDirectory().path}/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"
    //根目录路径
    val sdpath = Environment.getExternalStorageDirectory().absolutePath
    /**
     * Receives every match from the directory walkers, which run on the IO dispatcher. showFiles
     * reads it on the main thread only after the coroutine has sent message 2, so it sees the
     * finished scan; nothing in this class clears it.
     */
    private val imageData = ArrayList<FileInfo>()
    private val imageTypeData = ArrayList<FileInfo>()

    //图片列表
    private val FileList = ArrayList<FileInfo>()
    /**
     * Target folder for upNum; each copied video is written here under its own fileName.
     */
    private var path = Environment.getExternalStorageDirectory().path + "/mediabox/Video"
    private lateinit var intents: Intent
    private var imgAdapter = ImgAdapter()
    /**
     * Taken from the "file" extra. scanFiles and showFiles only act on "video", "wxVideo",
     * "qqVideo" and "ddVideo"; a null or other value scans nothing and leaves the adapter's list
     * unset.
     */
    private var fileType: String? = null
    /**
     * Server-side upvideo_num stored by start(); it stays 0 until a user-detail response with
     * non-null data arrives. downloadBt subtracts the number of chosen items from it to decide
     * whether the user may export.
     */
    private var size = 0
    private var permissionFlag = true
    /**
     * Request code tested in onRequestPermissionsResult; since it is 0, only results delivered
     * with request code 0 reach the grant check there.
     */
    private var PERMISSION_STATUS: Int = 0

    /*声明一个PopupWindow对象的引用*/
    private lateinit var mPopupWindow: PopupWindow

    /*PopupWindow布局文件里面的控件*/
    private lateinit var popview: View

    /**
     * Removing pending messages stops a delayed step 3 or 4 from touching popview or the layout
     * after the screen is gone. mPopupWindow is lateinit, so this relies on initView having run
     * setPopWindow first.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        mPopupWindow.dismiss()
    }

    /**
     * The photo layout is reused for videos; allTV, imgList, downloadBt, bottomLin, no_more and
     * toolbar all come from it through synthetic view access.
     */
    override fun layoutId(): Int {
        return R.layout.activity_photo
    }

    /**
     * When the extra is missing, fileType stays null, and both scanFiles and showFiles then match
     * no branch.
     */
    override fun initData() {
        val intent = intent
        if (intent != null) {
            fileType = intent.getStringExtra("file")
        }

    }

    /**
     * Sets up the grid, the popup, the item listeners and the export button, then asks for storage
     * permission. The file scan only starts from the permission callback.
     */
    override fun initView() {
        setTop("视频选择")

        // allTV is hidden right after this listener is set, so this handler only runs if something
        // makes allTV visible again.
        allTV.click {

            if (SaveUtil.token.isNotNull()) {
                intents = Intent(this, VideoCopyActivity::class.java)
                startActivity(intents)
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        allTV.visibility = View.GONE

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_color))
        // Three columns per row; imgAdapter receives its data only later, from showFiles.
        imgList.layoutManager = GridLayoutManager(this, 3)
        imgList.adapter = imgAdapter
        // The adapter reads the membership flag only at this point; a later change to
        // SaveUtil.member is not passed on by this class.
        imgAdapter.isMember(SaveUtil.member)
        // Must run before the permission callback can post message 2, because that message shows
        // mPopupWindow.
        setPopWindow()
        // Single taps are ignored; the code below treats imgAdapter.list as the chosen items.
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, isPhoto: Boolean) {
                //单击不做处理
            }


        })
        // A long press plays the item: a logged-in user gets PlayVideoActivity with the file path
        // as "url"; anyone else is sent to LoginActivity.
        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                if (SaveUtil.token.isNotNull()) {
                    val intent =
                        Intent(this@VideoActivity, PlayVideoActivity::class.java).apply {
                            putExtra("url", item.filePath)
                        }
                    startActivity(intent)
                } else {
                    startActivity(Intent(this@VideoActivity, LoginActivity::class.java))
                }
            }


        })



        // Compares the server allowance with the number of chosen items. For example, size 5 with
        // 7 chosen gives num -2, so a non-member is routed by flavor. Size 5 with 3 chosen, or any
        // member, goes to upNum(3).
        downloadBt.click {
            if (arrayOf(SaveUtil.token).isNotNull()) {
                val num = size - imgAdapter.list.size
                if (num < 0 && !SaveUtil.member) {
                    // One flavor opens VipActivity and another opens the help-desk chat; any other
                    // flavor matches no branch, so the tap does nothing.
                    when (APKVersionCodeUtils.getFlavor()) {
                        "vivo" -> {
                            startActivity(Intent(this, VipActivity::class.java))
                        }
                        "huawei" -> {
                            if (SaveUtil.token.isNotNull()) {
                                // The chat opens only when the help-desk client already has a
                                // login; otherwise this tap has no visible effect.
                                if (ChatClient.getInstance().isLoggedInBefore) {
                                    // Registers the nickname and avatar provider before the chat
                                    // opens, so the chat screen can draw received and sent
                                    // messages with the right names and pictures.
                                    UIProvider.getInstance()
                                        .setUserProfileProvider(object :
                                            UIProvider.UserProfileProvider {
                                            override fun setNickAndAvatar(
                                                context: Context,
                                                message: HMessage,
                                                avatarView: ImageView?,
                                                nickView: TextView?
                                            ) {
                                                // For received messages, the sender id is shown
                                                // first and is replaced by the agent nickname when
                                                // one exists. The avatar starts as the default
                                                // drawable, then gets the official-account image,
                                                // then the circle-cropped agent avatar. Each later
                                                // load replaces the earlier one in the same view.
                                                if (message.direct() == HMessage.Direct.RECEIVE) {
                                                    val agentInfo = MessageHelper.getAgentInfo(message)
                                                    val official = message.officialAccount
                                                    if (nickView != null) {
                                                        nickView.text = message.from()
                                                        if (agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)) {
                                                            nickView.text = agentInfo.nickname
                                                        }
                                                    }
                                                    if (avatarView != null) {
                                                        avatarView.setImageResource(R.drawable.hd_default_avatar)
                                                        if (official != null && !TextUtils.isEmpty(official.img)) {
                                                            var img = official.img
                                                            if (!TextUtils.isEmpty(img)) {
                                                                if (!img.startsWith("http")) {
                                                                    img = "http:$img"
                                                                }
                                                                Glide.with(context).load(img)
                                                                    .apply(
                                                                        RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                                            .diskCacheStrategy(
                                                                                DiskCacheStrategy.ALL
                                                                            )
                                                                    ).into(avatarView)
                                                            }
                                                        }
                                                        if (agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)) {
                                                            var img = agentInfo.avatar
                                                            if (!TextUtils.isEmpty(img)) {
                                                                if (!img.startsWith("http")) {
                                                                    img = "http:$img"
                                                                }
                                                                Glide.with(context).load(img)
                                                                    .apply(
                                                                        RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                                                            .diskCacheStrategy(
                                                                                DiskCacheStrategy.ALL
                                                                            ).circleCrop()
                                                                    ).into(avatarView)
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // For sent messages, the avatar comes from the user
                                                    // JSON stored in SaveUtil. When that string is null
                                                    // or empty, the provider leaves the view as it is.
                                                    if (!SaveUtil.userBean.isNullOrEmpty()) {
                                                        val userBean = Gson().fromJson<LoginResponse.UserBean>(
                                                            SaveUtil.userBean,
                                                            LoginResponse.UserBean::class.java
                                                        )
                                                        Glide.with(context).load(userBean.avatar)
                                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                            .placeholder(R.drawable.hd_default_avatar).into(avatarView!!)
                                                    }
                                                }
                                            }
                                        })
                                    // Builds the chat intent for MyChatActivity with a fixed
                                    // service number and title and with the user nickname shown.
                                    val intent = IntentBuilder(this)
                                        .setTargetClass(MyChatActivity::class.java)
                                        .setServiceIMNumber("YOUR_KEFU_IM_NUMBER").setTitleName("客服").setShowUserNick(true)
                                        .build()
                                    startActivity(intent)
                                }
                            } else {
                                startActivity(Intent(this, LoginActivity::class.java))
                            }
                        }
                    }
                } else {
                    // Reached by members and by anyone whose allowance covers the chosen count.
                    // upNum is only called when at least one item is chosen.
                    if (imgAdapter.list.size > 0) {
                        upNum(imgAdapter.list.size)
                    } else {
                        toast("请选择视频")
                    }
                }
            } else {
                startActivity(Intent(this, LoginActivity::class.java))

            }


        }

        // The scan starts only when every requested permission is granted (all is true); a partial
        // grant does nothing.
        XXPermissions.with(this).permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        showLoading("正在加载中")
                        // lifecycleScope cancels this coroutine when the activity is destroyed;
                        // the directory walk itself runs on the IO dispatcher.
                        lifecycleScope.launch {
                            withContext(Dispatchers.IO) {
                                scanFiles()
                            }
                            // Message 2 is sent only after scanFiles returns, so showFiles sees the
                            // full scan result.
                            val message = Message()
                            message.what = 2
                            handler.sendMessage(message)
                        }
                    }
                }

                // When never is true, the user has blocked the prompt, so the app settings page is
                // opened instead of asking again.
                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    if (never) {
                        toast("请打开存储权限")
                        XXPermissions.startPermissionActivity(this@VideoActivity, permissions);
                    } else {
                        toast("请打开存储权限")
                    }
                }

            })


    }

    /**
     * Marked suspend only so that it can be called inside withContext; it runs blocking file walks
     * in the fixed order listed for each type. Missing roots are skipped by the walkers' exists()
     * check, so each type collects whatever subset of its roots is present.
     */
    suspend fun scanFiles() {
        when (fileType) {
            "video" -> {
                // Walks the whole external storage root through dirOther, which skips three
                // top-level folders and hands every other folder to DirAndroid.
                dirOther(File(Environment.getExternalStorageDirectory().absolutePath))
            }
            "wxVideo" -> {
                //微信根目录路径
                val wxRoot = "${Environment.getExternalStorageDirectory().path}/Android/data/com.tencent.mm/MicroMsg"
                //微信视频路径
                val wxVideoOld = "${Environment.getExternalStorageDirectory().path}/Pictures/WeiXin"
                val wxVideoOld2 = "${Environment.getExternalStorageDirectory().path}/tencent/MicroMsg"
                val wxVideoOld3 = "${Environment.getExternalStorageDirectory().path}/Tencent/MicroMsg"
                DirAndroid(File(wxRoot))
                DirAndroid(File(wxVideoOld))
                DirAndroid(File(wxVideoOld2))
                DirAndroid(File(wxVideoOld3))
            }
            "qqVideo" -> {
                //qq根目录路径
                val qqRoot = "${Environment.getExternalStorageDirectory().path}/Android/data/com.tencent.mobileqq/Tencent"
                val qqRoot2 = "${Environment.getExternalStorageDirectory().path}/Pictures/QQ"
                val qqRoot3 = "${Environment.getExternalStorageDirectory().path}/tencent/MobileQQ"
                val qqRoot4 = "${Environment.getExternalStorageDirectory().path}/tencent/QQ_Images"
                //qq视频路径
                DirAndroid(File(qqRoot))
                DirAndroid(File(qqRoot2))
                DirAndroid(File(qqRoot3))
                DirAndroid(File(qqRoot4))
            }
            "ddVideo" -> {
                //钉钉根目录路径
                val qqRoot = "${Environment.getExternalStorageDirectory().path}/DingTalk"
                DirAndroid(File(qqRoot))
            }
        }
    }

    /**
     * All four branches hand the same imageData list to the adapter. The branches only differ from
     * an unmatched fileType, which leaves the adapter untouched while still updating maxSize.
     */
    fun showFiles() {
        when (fileType) {
            "video" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setIsPhoto(true)
            }
            "wxVideo" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setIsPhoto(true)
            }
            "qqVideo" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setIsPhoto(true)

            }
            "ddVideo" -> {
                imgAdapter.setList(imageData)
                imgAdapter.setIsPhoto(true)

            }
        }
        // Resets maxSize from the final list, so the popup countdown started by message 2 uses the
        // complete count rather than a walker's running total.
        maxSize = imageData.size
        Log.e(getTAG(), "onGranted: +++++++++++++++${imageData.size}")
    }

    /**
     * Fetches the user's details again whenever the screen comes back to the front, for example
     * after VipActivity or LoginActivity, so size holds the latest server value.
     */
    override fun onRestart() {
        super.onRestart()
        start()
    }

    /**
     * Posts the token and the chosen count to ApiConfig.upNum. Only response status 1 starts the
     * copy loop; other statuses do nothing, and errors are only logged.
     */
    fun upNum(video: Int) {
        if (arrayOf(SaveUtil.token).isNotNull()) {


            val param = JSONObject()
            param.put("token", SaveUtil.token)
            param.put("upvideo_num", video)
            Logger.d("test", "upvideo_num json:$param")
            OkHttpUtils.getInstance().postJson(ApiConfig.upNum, param.toString(), object : OkHttpUtils.HttpCallBack {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "upvideo_num data:$data")
                    val userBean = Gson().fromJson<UploadVideoResponse>(
                        data.toString(),
                        UploadVideoResponse::class.java
                    )

                    when (userBean.status) {
                        1 -> {

                            // 获取所有选中图片路径
                            for (i in imgAdapter.list.indices) {
                                // The local path shadows the field. With fileName "a.mp4" it
                                // becomes ".../mediabox/Video" + "/" + "/" + "a.mp4"; java.io.File
                                // reduces the doubled separator to one.
                                val path = path + File.separator + "/" + imgAdapter.list[i].fileName
                                // file is null when the target already exists. The !! below then
                                // throws inside the try, so that item is neither registered nor
                                // broadcast, but the toast still runs.
                                val file: File?
                                if (!BooleanUtil.isFileExitFile(path)) {
                                    // A source that is gone or a target that cannot be written
                                    // skips this file.
                                    file = try {
                                        // Kotlin's copyTo creates missing parent folders, so
                                        // mediabox/Video does not need to exist in advance. copyTo
                                        // throws if the target exists or the source is missing.
                                        File(imgAdapter.list[i].filePath).copyTo(File(path))
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        continue
                                    }


                                } else {
                                    file = null
                                }
                                try {
                                    // 把复制出的视频登记到系统媒体库的视频表：DATA是文件的绝对路径，DISPLAY_NAME是显示的文件名
                                    val values = ContentValues()
                                    values.put(MediaStore.Video.Media.DATA, file!!.path)
                                    values.put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
                                    contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                //file 要保存的文件
                                if (file != null) {
                                    // Asks the media scanner to index the new file, so galleries
                                    // can list it.
                                    sendBroadcast(
                                        Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.fromFile(file)
                                        )
                                    )
                                }
                                // This toast is shown once per selected item whose copy did not
                                // fail.
                                toast("已导出到相册")

                            }
                        }
                    }
                }

                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:$meg")
                }

            })
        }
    }

    /**
     * Posts the token to ApiConfig.requestUserDetail and stores upvideo_num into size. A response
     * with null data returns early and leaves size unchanged; errors are only logged.
     */
    override fun start() {
        if (arrayOf(SaveUtil.token).isNotNull()) {


            val param = JSONObject()
            param.put("token", SaveUtil.token)
            Logger.d("test", "用户详情 json:$param")
            OkHttpUtils.getInstance().postJson(
                ApiConfig.requestUserDetail,
                param.toString(),
                object : OkHttpUtils.HttpCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "用户详情 data:$data")
                        val userBean = Gson().fromJson<UserDetailBean>(
                            data.toString(),
                            UserDetailBean::class.java
                        )
                        when (userBean.data) {
                            null -> {
                                // This return leaves onSuccess only; size keeps its earlier value,
                                // which is 0 if no response has set it yet.
                                return
                            }
                            else -> {

                                size = userBean.data.upvideo_num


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

    //从媒体库查询图片
    fun getImages() {
        val proj = arrayOf("mime_type", "_size", "date_modified", "_id", "_data", "_display_name")
        val order = "date_modified  desc"
        val cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, order)
        val cursor2 = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, order)
        while (cursor!!.moveToNext()) {
            /**路径*/
            val path = cursor.getString(cursor.getColumnIndex("_data"))
            var fileInfo: FileInfo = FileUtil.getFileInfoFromFile(File(path))
            imageData.add(fileInfo)
        }
        cursor.close()
        while (cursor2!!.moveToNext()) {
            /**路径*/
            val path = cursor2.getString(cursor2.getColumnIndex("_data"))
            var fileInfo: FileInfo = FileUtil.getFileInfoFromFile(File(path))
            imageData.add(fileInfo)

        }

        cursor2.close()
    }

    //遍历所有文件
    fun DirAll(dirFile: File) {
        //如果dir对应的文件不存在，则退出
        if (!dirFile.exists()) {
            return
        }
        val files: Array<File?>? = dirFile.listFiles()
        //遍历该目录下的文件
        if (files != null) {
            for (file in files) {
                //如果是文件夹，递归
                if (file!!.isDirectory) {
                    if (!file.name.endsWith("Android"))
                        DirAll(file)
                } else {
                    //筛选视频文件
                    val name = file.name
                    if (
                        name.endsWith(".mp4")
                        || name.endsWith(".wmv")
                        || name.endsWith(".avi")
                        || name.endsWith(".mov")
                        || name.endsWith(".flv")
                        || name.endsWith(".mkv")
                        || name.endsWith(".m4v")
                    ) {
                        if (dirFile.path.endsWith(File.separator)) {
                            var fileInfo: FileInfo =
                                FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                            imageData.add(fileInfo)
                        } else {
                            var fileInfo: FileInfo =
                                FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                            imageData.add(fileInfo)
                        }
                    }

                }
            }
        }

    }

    //遍历所有文件
    fun DirAndroid(dirFile: File) {
        //如果dir对应的文件不存在，则退出
        if (!dirFile.exists()) {
            return
        }
        // listFiles returns null when the path is not a readable directory, which is why the array
        // and its elements are typed nullable.
        val files: Array<File?>? = dirFile.listFiles()
        //遍历该目录下的文件
        if (files != null) {
            for (file in files) {
                //如果是文件夹，递归
                if (file!!.isDirectory) {
                    DirAndroid(file)
                } else {
                    //筛选视频文件
                    val name = file.name
                    if (name.endsWith(".mp4")
                        || name.endsWith(".wmv")
                        || name.endsWith(".avi")
                        || name.endsWith(".mov")
                        || name.endsWith(".flv")
                        || name.endsWith(".mkv")
                        || name.endsWith(".m4v")
                    ) {
                        // Only the storage root keeps a trailing separator in its path. "/" plus
                        // "a.mp4" gives "/a.mp4", while "/sdcard/DCIM" plus separator plus "a.mp4"
                        // gives "/sdcard/DCIM/a.mp4".
                        if (dirFile.path.endsWith(File.separator)) {
                            var fileInfo: FileInfo =
                                FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                            imageData.add(fileInfo)
                        } else {
                            var fileInfo: FileInfo =
                                FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                            imageData.add(fileInfo)
                        }
                    }
                }
            }
            // Updated after each folder that can be listed, so during the walk maxSize holds a
            // running total; showFiles sets the final value.
            maxSize = imageData.size
        }
    }

    //遍历所有文件
    fun dirOther(dirFile: File) {
        //如果dir对应的文件不存在，则退出
        if (!dirFile.exists()) {
            return
        }
        val files: Array<File?>? = dirFile.listFiles()
        //遍历该目录下的文件
        if (files != null) {
            for (file in files) {
                //如果是文件夹，递归
                if (file!!.isDirectory) {
                    // Only direct children of dirFile are tested against these suffixes. Deeper
                    // folders are handled by DirAndroid, which applies no exclusions.
                    if (!file.path.endsWith("/DingTalk") && !file.path.endsWith("/Pictures/QQ") && !file.path.endsWith("/Pictures/WeiXin"))
                        DirAndroid(file)
                } else {
                    //筛选视频文件
                    val name = file.name
                    if (name.endsWith(".mp4")
                        || name.endsWith(".wmv")
                        || name.endsWith(".avi")
                        || name.endsWith(".mov")
                        || name.endsWith(".flv")
                        || name.endsWith(".mkv")
                        || name.endsWith(".m4v")
                    ) {
                        if (dirFile.path.endsWith(File.separator)) {
                            var fileInfo: FileInfo =
                                FileUtil.getFileInfoFromFile(File(dirFile.path + file.name))
                            imageData.add(fileInfo)
                        } else {
                            var fileInfo: FileInfo =
                                FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name))
                            imageData.add(fileInfo)
                        }
                    }
                }
            }
        }

    }

    var dirAllStrArr = ArrayList<String>()
    /**
     * Countdown of the 10-percent steps still left in the popup; message 2 sets it and each
     * message 4 lowers it by one until percent reaches 100.
     */
    private var nums = 0
    /**
     * Video count shown in the popup countdown; DirAndroid and showFiles write it.
     */
    private var maxSize = 0
    /**
     * Created during field initialisation on the main thread, so the no-argument constructor binds
     * to the main looper and every step below runs on the UI thread. Step 2 starts the popup; step
     * 4 repeats every 1500 ms; step 3 closes the popup and shows a dialog.
     */
    var handler: Handler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    showFiles()
                }
                2 -> {
                    // Hides the loading view that the permission callback showed before the scan.
                    hideLoading()
                    showFiles()
                    // Dims the screen behind the popup; the popup's dismiss listener and steps 3
                    // and 4 restore alpha 1.
                    bgAlpha(0.5f)
                    mPopupWindow.showAtLocation(
                        popview,
                        Gravity.CENTER,
                        0,
                        0
                    ) //显示PopupWindow
                    // Worked example: maxSize 1200 gives nums 3, percent 70 and scanned 12*70 = 840. Later
                    // steps show 80%/960 and 90%/1080, then 100% shows 1200. nums is capped at
                    // 10, so from 4500 videos on the popup starts at 0%.
                    nums = minOf(maxSize / 500 + 1, 10)
                    val percent = (100 - nums * 10)
                    // maxSize is divided by 100 first, so a total below 100 shows 0 scanned until
                    // the final step. For example, maxSize 150 with percent 90 gives 1 * 90 = 90.
                    val scanned = maxSize / 100 * percent
                    // Lowered here so that the first message 4 shows the next step up rather than
                    // repeating this one.
                    nums--
                    val numTv = popview.findViewById<TextView>(R.id.numTV)
                    numTv.text = "${percent}%"
                    val mProgress: ProgressBar = popview.findViewById(R.id.progress_circular)
                    mProgress.progress = percent
                    val tv = popview.findViewById<TextView>(R.id.content)
                    tv.text = "已扫描到${scanned}个视频"
                    val message = Message()
                    message.what = 4
                    // Each following step adds 10 percent every 1500 ms until percent reaches 100.
                    sendMessageDelayed(message, 1500)
                }
                3 -> {
                    bgAlpha(1f)
                    mPopupWindow.dismiss()
                    // The dialog reports imageData.size, which after showFiles equals maxSize; its
                    // only button just closes it.
                    MMAlertDialog.showDialog(this@VideoActivity, "提示", "已为你扫描到${imageData.size}个视频", null,
                        "确定", false, null, DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                        })


                }
                4 -> {
                    Log.e(getTAG(), "handleMessage: ++++++++++++++${nums}")
                    // Recomputed from nums on each message. With maxSize 0, message 2 set nums to
                    // 1 (90%) and then 0, so this first message 4 already yields 100.
                    val percent = (100 - nums * 10)
                    val scanned = maxSize / 100 * percent
                    val numTv = popview.findViewById<TextView>(R.id.numTV)
                    numTv.text = "${percent}%"
                    val mProgress: ProgressBar = popview.findViewById(R.id.progress_circular)
                    mProgress.progress = percent
                    if (percent == 100) {
                        // A non-empty result shows the full total and schedules step 3 after 2000
                        // ms. An empty result closes the popup at once, hides the bottom bar and
                        // shows the no_more view instead of the dialog.
                        if (maxSize != 0) {
                            val tv = popview.findViewById<TextView>(R.id.content)
                            tv.text = "已扫描到${maxSize}个视频"
                            val message = Message()
                            message.what = 3
                            sendMessageDelayed(message, 2000)
                        } else {
                            bgAlpha(1f)
                            mPopupWindow.dismiss()
                            bottomLin.visibility = View.GONE
                            no_more.visibility = View.VISIBLE
                        }
                    } else {
                        nums--
                        val tv = popview.findViewById<TextView>(R.id.content)
                        tv.text = "已扫描到${scanned}个视频"
                        val message = Message()
                        message.what = 4
                        sendMessageDelayed(message, 1500)
                    }
                }
            }

        }
    }

    /**
     * Builds the scan-progress popup once per activity. It is focusable but not touchable and
     * ignores outside touches, so it cannot be dismissed by tapping; only handler steps 3 and 4
     * and onDestroy close it.
     */
    @SuppressLint("WrongConstant")
    private fun setPopWindow() {
        //PopupWindow浮动下拉框布局
        val view = LayoutInflater.from(this@VideoActivity).inflate(R.layout.layout_photo_dialog, null)
        popview = view
        mPopupWindow = PopupWindow(
            popview,
            //这里是设置弹窗大小
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        mPopupWindow.isFocusable = true
        // 60 percent of the display width, using integer maths; for example, a 1080-pixel wide
        // display gives 1080 * 6 / 10 = 648.
        mPopupWindow.width = this.getWindowManager().getDefaultDisplay().getWidth() * 6 / 10
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        mPopupWindow.isTouchable = false
        mPopupWindow.isOutsideTouchable = false
        //设置PopupWindow的显示和隐藏动画
        mPopupWindow.animationStyle = R.style.PopAnimation //PopupWindow弹出窗体的动画效果
        //PopupWindow消失后，恢复成原来的透明度
        mPopupWindow.setOnDismissListener {
            bgAlpha(1f)
        }
        if (mPopupWindow.isShowing) {
            mPopupWindow.dismiss() //关闭
        }
    }

    /**
     * The storage request in initView reports through its OnPermissionCallback. This override only
     * acts on request code PERMISSION_STATUS and sets permissionFlag when the first five results
     * are all granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_STATUS -> {
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED
                    && grantResults[3] == PackageManager.PERMISSION_GRANTED
                    && grantResults[4] == PackageManager.PERMISSION_GRANTED
                ) {
                    permissionFlag = true
                }
            }
        }
    }
}
