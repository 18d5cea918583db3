/*
 * Lists the Word, PPT and PDF files on shared storage and lets the user send the shown list on for
 * export. After storage permission is granted, initData fills three lists from MediaStore and
 * shows the one named by the "file" extra. The tab clicks swap which list the single adapter
 * shows. The download button compares the adapter's entry count with the server allowance in size,
 * which start() fetches. Within the allowance, or for members, upNum reports the count and then
 * opens DocumentCopyActivity. Otherwise it sends the user to the VIP page or customer chat,
 * depending on the build flavor.
 */
package com.garmevex.sjhfz.ui.activity.file

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.bean.FileInfo
import com.garmevex.sjhfz.bean.UploadVideoResponse
import com.garmevex.sjhfz.bean.UserDetailBean
import com.garmevex.sjhfz.chat.MyChatActivity
import com.garmevex.sjhfz.constant.ApiConfig
import com.garmevex.sjhfz.ui.activity.VipActivity
import com.garmevex.sjhfz.ui.activity.login.LoginActivity
import com.garmevex.sjhfz.ui.adapter.HomeAdapter
import com.garmevex.sjhfz.utils.APKVersionCodeUtils
import com.garmevex.sjhfz.utils.FileUtil
import com.garmevex.sjhfz.utils.Logger
import com.garmevex.sjhfz.utils.OkHttpUtils
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.utils.toast
import com.garmevex.sjhfz.utils.isNotNull
import com.garmevex.sjhfz.utils.click
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder

import java.io.File

import kotlinx.android.synthetic.main.activity_document.*

import org.json.JSONObject

class DocumentActivity :BaseActivity() {
        /**
         * Read from the "file" extra. "word", "ppt" and "pdf" choose the first tab shown and the
         * value passed on as the "map" extra; any other value leaves the adapter at its initial
         * content.
         */
        private var  fileType: String?=null
        /**
         * The three lists are filled by getDocumentData, which appends to them without clearing,
         * and they are shown through mAdapter.setList.
         */
        private  val wordData = ArrayList<FileInfo>()
        private val pptData = ArrayList<FileInfo>()
        private val pdfData = ArrayList<FileInfo>()
        /**
         * The request code that onRequestPermissionsResult compares against.
         */
        private var PERMISSION_STATUS = 0
        private var permissionFlag = true
        /**
         * One adapter serves all three tabs; only its list is swapped.
         */
        private var mAdapter = HomeAdapter();
        /**
         * The upload allowance (upfile_num) from the user detail response. It stays 0 until
         * start() gets a response with data.
         */
        private var size = 0
        /**
         * The index of the tab picked by a click: 0 for word, 1 for ppt, 2 for pdf.
         */
        private var state = 0


        override fun layoutId(): Int {
                return R.layout.activity_document
        }

        /**
         * Reads the file type, then asks for MANAGE_EXTERNAL_STORAGE. The lists are loaded and
         * shown only inside the grant callback.
         */
        override fun initData() {
                val intent = intent
                if (intent != null) {
                        fileType = intent.getStringExtra("file")
                }
                showLoading()
                XXPermissions.with(this).permission(Permission.MANAGE_EXTERNAL_STORAGE)
                        .request(object : OnPermissionCallback {
                                override fun onGranted(permissions: List<String>, all: Boolean) {
                                        // The lists are loaded only when every requested
                                        // permission is granted. A partial grant shows nothing.
                                        if ((all)) {
                                                // 1: word, 3: ppt, 4: pdf
                                                getDocumentData(1)
                                                getDocumentData(3)
                                                getDocumentData(4)
                                                // Each branch shows one list and makes its indicator
                                                // (allV, wxV, qqV) the only visible one, matching
                                                // the tab clicks set in initView.
                                                when(fileType){
                                                        "word"->{
                                                                mAdapter.setList(wordData)
                                                                findViewById<View>(R.id.allV).visibility =
                                                                        View.VISIBLE
                                                                findViewById<View>(R.id.wxV).visibility =
                                                                        View.INVISIBLE
                                                                findViewById<View>(R.id.qqV).visibility =
                                                                        View.INVISIBLE
                                                        }
                                                        "ppt"->{
                                                                mAdapter.setList(pptData)
                                                                findViewById<View>(R.id.allV).visibility =
                                                                        View.INVISIBLE
                                                                findViewById<View>(R.id.wxV).visibility =
                                                                        View.VISIBLE
                                                                findViewById<View>(R.id.qqV).visibility =
                                                                        View.INVISIBLE
                                                        }
                                                        "pdf"->{
                                                                mAdapter.setList(pdfData)
                                                                findViewById<View>(R.id.allV).visibility =
                                                                        View.INVISIBLE
                                                                findViewById<View>(R.id.wxV).visibility =
                                                                        View.INVISIBLE
                                                                findViewById<View>(R.id.qqV).visibility =
                                                                        View.VISIBLE
                                                        }
                                                }


                                        }
                                }

                                override fun onDenied(permissions: List<String>, never: Boolean) {
                                        // never is true when the user has denied the permission
                                        // permanently. The request can then only be granted from
                                        // the system settings page.
                                        if (never) {
                                                toast(this@DocumentActivity,"请打开存储权限")
                                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                                XXPermissions.startPermissionActivity(
                                                        this@DocumentActivity,
                                                        permissions
                                                )
                                        } else {
                                                toast(this@DocumentActivity,"请打开存储权限")
                                        }

                                }
                        })
                hideLoading()
        }

        /**
         * Wires the list, the three tabs and the download button. Tab "all" shows Word files, "wx"
         * shows PPT files and "qq" shows PDF files.
         */
        override fun initView() {
                setTop("文件选择")
                recycler.layoutManager = LinearLayoutManager(this)
                recycler.adapter = mAdapter
                // allTV is hidden, so its click handler only runs if the view is made visible
                // somewhere else.
                allTV.visibility=View.GONE
                allTV.click {
                        var intent = Intent(
                                this,
                                DocumentCopyActivity::class.java
                        )
                       startActivity(intent)
                }

                all.click {
                        mAdapter.setList(wordData)
                        state = 0
                        findViewById<View>(R.id.allV).visibility = View.VISIBLE
                        findViewById<View>(R.id.wxV).visibility = View.INVISIBLE
                        findViewById<View>(R.id.qqV).visibility = View.INVISIBLE
                }
                wx.click {
                        mAdapter.setList(pptData)
                        state = 1
                        findViewById<View>(R.id.allV).visibility = View.INVISIBLE
                        findViewById<View>(R.id.wxV).visibility = View.VISIBLE
                        findViewById<View>(R.id.qqV).visibility = View.INVISIBLE
                }
                qq.click {
                        mAdapter.setList(pdfData)
                        state = 2
                        findViewById<View>(R.id.allV).visibility = View.INVISIBLE
                        findViewById<View>(R.id.wxV).visibility = View.INVISIBLE
                        findViewById<View>(R.id.qqV).visibility = View.VISIBLE
                }

                // Users without a token go to login. Users with a token are checked against the
                // allowance.
                download.click {
                        if ((isNotNull(SaveUtil.token))) {
                                // The gate applies when the entry count exceeds the allowance for
                                // a non-member. For example, size 3 and 5 entries gives 3 - 5 = -2
                                // < 0, so the flavor branch runs; size 5 and 5 entries gives 0, so
                                // upNum(5) runs. Members always skip the gate.
                                if (size - mAdapter.getList().size < 0 && !SaveUtil.member) {
                                       // The result depends on the build flavor. vivo opens the
                                       // VIP page, huawei opens customer chat, and any other
                                       // flavor does nothing.
                                       when( APKVersionCodeUtils.getFlavor()){
                                               "vivo" -> {
                                                       startActivity(Intent(this@DocumentActivity, VipActivity::class.java))
                                               }

                                               "huawei" -> {
                                                       if (isNotNull(SaveUtil.token)) {
                                                               // The chat opens only if the chat client already has
                                                               // a saved login; otherwise the click does nothing.
                                                               if (ChatClient.getInstance().isLoggedInBefore()) {
                                                                       // The profile provider is registered before the chat
                                                                       // screen opens, so its message rows get nicknames
                                                                       // and avatars.
                                                                       UIProvider.getInstance().setUserProfileProvider(AgentProfileProvider)
                                                                       val intent = IntentBuilder(this@DocumentActivity)
                                                                               .setTargetClass(MyChatActivity::class.java)
                                                                               .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                                                                               .setTitleName("客服")
                                                                               .setShowUserNick(true)
                                                                               .build()
                                                                       startActivity(intent)
                                                               }
                                                       } else {
                                                               startActivity(Intent(this@DocumentActivity, LoginActivity::class.java))
                                                       }
                                               }
                                       }

                                } else {
                                        // An empty list only shows a prompt; no request is sent.
                                        if (mAdapter.getList().size > 0){
                                                upNum(mAdapter.getList().size);
                                        }else{
                                                toast(this@DocumentActivity, "请选择文件");
                                        }

                                }
                        } else {
                                startActivity(Intent(this, LoginActivity::class.java))
                        }
                }
                mAdapter.setOnItemClickListener(object : HomeAdapter.OnItemClickListener {
                        override fun onItemClick(pos: Int, item: FileInfo, isPhoto: Boolean) {

                        }

                })
                // A long press only shows a toast; there is no preview.
                mAdapter.setLongItemClickListener(object : HomeAdapter.LongItemClickListener {
                        override fun onItemLongClick(pos: Int, item: FileInfo) {
                                toast(this@DocumentActivity,"暂无实现预览效果")
                        }
                })
        }

        /**
         * The allowance is fetched again whenever the activity comes back into view, for example
         * after returning from the VIP page, so the gate in the download handler uses a fresh
         * size.
         */
        override fun onRestart() {
                super.onRestart()
                start()
        }
        /**
         * Posts the token and the file count to ApiConfig.upNum. Only a response with status 1
         * moves on to DocumentCopyActivity; any other status does nothing, and request errors are
         * only logged.
         */
        fun upNum(num: Int) {
                if (isNotNull(SaveUtil.token)) {
                        val json = JSONObject()
                        json.put("token", SaveUtil.token)
                        json.put("upfile_num", num)
                        Logger.d("test", "upvideo_num json:$json")
                        OkHttpUtils.getInstance().postJson(
                            ApiConfig.upNum,
                            json.toString(),
                            object : OkHttpUtils.HttpCallBack {
                                    @SuppressLint("SetTextI18n")
                                    override fun onSuccess(data: JSONObject) {
                                            Logger.d("test", "upvideo_num data:$data")
                                            val uploadVideoResponse = Gson().fromJson(
                                                data.toString(),
                                                UploadVideoResponse::class.java
                                            )
                                            if (uploadVideoResponse.status == 1) {

                                                    val map = HashMap<String, String?>()
                                                    when(fileType){
                                                            "word" -> {
                                                                    map.put("name","word—立即导出")
                                                            }
                                                            "ppt" -> {
                                                                    map.put("name","ppt—立即导出")
                                                            }
                                                            "pdf" -> {
                                                                    map.put("name","pdf—立即导出")
                                                            }
                                                    }

                                                            // The adapter's current list is sent as JSON in
                                                            // "file", and the raw fileType string is sent in
                                                            // "map".
                                                            startActivity(
                                                                Intent(
                                                                    this@DocumentActivity,
                                                                    DocumentCopyActivity::class.java
                                                                ).putExtra("file",Gson().toJson(mAdapter.getList())

                                                                ).putExtra("map",fileType)
                                                            )
                                            }

                                    }

                                    override fun onError(meg: String?) {
                                            Logger.d("test", "用户详情 meg:$meg")
                                    }

                            })

                }
        }
        /**
         * Fetches the user detail and keeps only upfile_num in size. Nothing is sent without a
         * token, and errors are only logged, so size keeps its last value.
         */
        override fun start() {
                if (isNotNull(SaveUtil.token)) {
                        val json = JSONObject()
                        json.put("token", SaveUtil.token)
                        Logger.d("test", "用户详情 json:$json")
                        OkHttpUtils.getInstance().postJson(
                            ApiConfig.requestUserDetail,
                            json.toString(),
                            object : OkHttpUtils.HttpCallBack {
                                    @SuppressLint("SetTextI18n")
                                    override fun onSuccess(data: JSONObject) {
                                            Logger.d("test", "用户详情 data:$data")
                                            val userDetailBean =
                                                Gson().fromJson(
                                                    data.toString(),
                                                    UserDetailBean::class.java
                                                )
                                            // A response without a data object leaves size
                                            // unchanged.
                                            if (userDetailBean.data == null) return
                                            size = userDetailBean.data.upfile_num

                                    }

                                    override fun onError(meg: String?) {
                                            Logger.d("test", "用户详情 meg:$meg")
                                    }

                            })

                }
        }
        /**
         * Walks dirFile depth-first and calls FileUtil.getFileInfoFromFile for each file whose
         * name ends in one of the listed image extensions. The match is case-sensitive, so "A.JPG"
         * is skipped.
         */
        fun DirAndroid(dirFile: File) {
                //判断dir是否存在
                if (dirFile.exists()) {
                        val files = dirFile.listFiles()
                        if (files != null) {
                                for (file in files) {
                                        if (file.isDirectory) {
                                                DirAndroid(file)
                                        } else {
                                                val fileName = file.name
                                                if (fileName.endsWith(".jpg") ||
                                                    fileName.endsWith(".jpeg") ||
                                                    fileName.endsWith(".bmp") ||
                                                    fileName.endsWith(".gif") ||
                                                    fileName.endsWith(".png") ||
                                                    fileName.endsWith(".icon") ||
                                                    fileName.endsWith(".emf") ||
                                                    fileName.endsWith(".tif") ||
                                                    fileName.endsWith(".wmf")
                                                ) {
                                                        // The path is joined without doubling the separator:
                                                        // "/a/" + "x.png" and "/a" + "/" + "x.png" both give
                                                        // "/a/x.png".
                                                        if (dirFile.path.endsWith(File.separator)) {
                                                                FileUtil.getFileInfoFromFile(
                                                                    File(
                                                                        dirFile.path +
                                                                                file.name
                                                                    )
                                                                )
                                                        } else {
                                                                FileUtil.getFileInfoFromFile(
                                                                    File(
                                                                        dirFile.path + File.separator +
                                                                                file.name
                                                                    )
                                                                )
                                                        }
                                                }
                                        }
                                }
                        }
                }
        }

        /**
         * Queries the external files table for paths ending in the extensions of the given type,
         * turns each path into a FileInfo and appends it to that type's list. Type 1 is Word, 3 is
         * PPT and 4 is PDF.
         */
        fun getDocumentData(selectType: Int) {
                val projection = arrayOf(
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.MIME_TYPE,
                        MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.DATE_MODIFIED,
                        MediaStore.Files.FileColumns.DATA
                )
                // 1: word, 3: ppt, 4: pdf
                val selectStr = when (selectType) {
                        // LIKE '%.doc' matches on the end of the stored path. SQLite's LIKE
                        // ignores ASCII case, so "Report.DOCX" also matches.
                        1 -> "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.doc' or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.docx')"
                        4 -> "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf')"
                        3 -> "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.ppt' or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.pptx')"
                        else -> ""
                }
                val cursor = contentResolver.query(
                        MediaStore.Files.getContentUri("external"),
                        projection, selectStr, null, null
                )
                // Only the DATA (file path) column is read; the other projected columns are not
                // used.
                val dataIndex = cursor!!.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                while (cursor.moveToNext()) {
                        val path = cursor.getString(dataIndex)
                        val file = File(path)
                        // Each matching row is turned into a FileInfo from its path on disk.
                        val info: FileInfo = FileUtil.getFileInfoFromFile(file)
                        when (selectType) {
                                1 -> wordData.add(info)
                                4 -> pdfData.add(info)

                                3 -> pptData.add(info)
                        }
                }
                // The cursor is closed only after every row has been read.
                cursor.close()
        }


        /**
         * Sets permissionFlag when the result for request code PERMISSION_STATUS reports grants.
         * permissionFlag is not read anywhere else in this class.
         */
        override fun onRequestPermissionsResult(
                requestCode: Int, permissions: Array<String>,
                grantResults: IntArray
        ) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                if (requestCode == PERMISSION_STATUS) {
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
