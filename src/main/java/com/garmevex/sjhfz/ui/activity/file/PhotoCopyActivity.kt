/*
 * Lists the images under the "erd/Photo" folder of external storage in a three-column grid and
 * exports them to the system gallery. When the activity is started with a "file" extra, initData
 * decodes it from JSON into a list of FileInfo and copies each file into that folder. It then
 * walks the folder with DirAndroid, so the copies show up in the grid. The button passes each item
 * in the adapter's list to MediaStore and asks the media scanner to index it. A long press opens
 * PhotoShowActivity for the pressed item.
 */
package com.garmevex.sjhfz.ui.activity.file

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.bean.FileInfo
import com.garmevex.sjhfz.ui.adapter.ImgAdapter
import com.garmevex.sjhfz.utils.BooleanUtil
import com.garmevex.sjhfz.utils.FileUtil
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.utils.click
import com.garmevex.sjhfz.utils.toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

class PhotoCopyActivity : BaseActivity() {
    /**
     * Key from the "map" extra, which the button handler turns into a label.
     */
    private var mapStr: String? = null
    private lateinit var intents: Intent
    private var fileJson: String? = null

    private var PERMISSION_STATUS = 0

    /**
     * Filled by DirAndroid during initData and then handed to imgAdapter as its list.
     */
    private val imageData = ArrayList<FileInfo>()

    private var imgAdapter = ImgAdapter()
    private var permissionFlag = true

    /**
     * The same root folder is where setCopy writes and where DirAndroid scans.
     */
    private var path = Environment.getExternalStorageDirectory().path + "/erd/Photo"
    /**
     * Holds the decoded "file" extra for setCopy, and later the adapter's list when the button is
     * pressed.
     */
    private lateinit var imageTypeData: ArrayList<FileInfo>
    override fun layoutId(): Int {
        return R.layout.activity_photo
    }

    override fun initData() {
        intent?.let {
            mapStr = it.getStringExtra("map")
            fileJson = it.getStringExtra("file")

            // setCopy runs before DirAndroid, so files copied here are already in the folder when
            // the scan builds imageData.
            if(fileJson!=null){
                val type = object : TypeToken<ArrayList<FileInfo>>() {}.type
                imageTypeData = Gson().fromJson(fileJson, type)
                setCopy()
            }

            // upRemainNum runs only when memberNum is 7 and remainNum is positive; for example,
            // memberNum 7 with remainNum 0 skips it.
            if (SaveUtil.memberNum == 7) {
                if (SaveUtil.remainNum > 0) {
                    upRemainNum()
                }
            }
        }

        DirAndroid(File(path))//遍历本地文件目录以后数据被加载到imageData
        imgAdapter.setList(imageData)
        imgAdapter.setIsPhoto(true)
        imgAdapter.isMember(SaveUtil.member)
    }

    /**
     * Targets that already exist are skipped, so a file of the same name is never overwritten and
     * copyTo never hits an existing target. A failed copy (a missing source, an unwritable target)
     * is logged and the next file is copied.
     */
    private fun setCopy() {
        for (index in imageTypeData.indices) {
            // The target name is the source's fileName alone, so two sources with the same name
            // map to one target and only the first of them is copied.
            val storPath = "$path${File.separator}/${imageTypeData[index].fileName}"


            val filePath = imageTypeData[index].filePath
            if (!BooleanUtil.isFileExitFile(storPath)) {
                try {
                    File(filePath).copyTo(File(storPath))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    override fun initView() {
        setTop("已导出")
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_color))


        // Three columns per row.
        findViewById<RecyclerView>(R.id.imgList).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.imgList).adapter = imgAdapter
        findViewById<Button>(R.id.downloadBt).visibility = View.GONE
        findViewById<Button>(R.id.downloadBt).visibility = View.VISIBLE
        findViewById<Button>(R.id.downloadBt).text = "导出到相册"

        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, isPhoto: Boolean) {

            }

        })

        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                intents = Intent(this@PhotoCopyActivity, PhotoShowActivity::class.java)
                // The single FileInfo goes as JSON under "file", the key PhotoShowActivity decodes
                // with Gson.
                intents.putExtra("file", Gson().toJson(item))
                startActivity(intents)
            }

        })

        findViewById<Button>(R.id.downloadBt).click {
            // Export works on the adapter's current list; an empty list only shows the "choose
            // images" toast.
            imageTypeData = imgAdapter.list
            if (imageTypeData.size > 0) {

                var map = HashMap<String, String>()
                // The when has no else branch, so any other mapStr value, or null, leaves the map
                // empty.
                when (mapStr) {
                    "allimg" -> map["name"] = "所有照片—导出相册"
                    "img" -> map["name"] = "相册照片—导出相册"
                    "qqimg" -> map["name"] = "QQ照片—导出相册"
                    "wximg" -> map["name"] = "微信照片—导出相册"
                }

                // A failed insertImage is logged and the loop goes on. The scan broadcast still
                // runs once per item; the toast only for an image that was inserted.
                for (index in imageTypeData.indices) {
                    try {
                        val filePath = imageTypeData[index].filePath
                        if (MediaStore.Images.Media.insertImage(contentResolver, filePath, imageTypeData[index].fileName, null) != null) {
                            // A toast is shown for each inserted image, so exporting three images
                            // raises three toasts.
                            toast(this, "已导出到相册")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val filePath = imageTypeData[index].filePath
                    // The scan request uses the source path, not the entry that insertImage
                    // created.
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(filePath))))
                }
            } else {
                toast(this, "请选择图片")
            }


        }

    }





    override fun start() {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // permissionFlag is set only when the request code matches and at least five results are
        // all granted; for example, four results leave it unchanged.
        if (requestCode == PERMISSION_STATUS) {
            if (grantResults.size >= 5 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                permissionFlag = true
            }
        }

    }

    /**
     * Walks dirFile depth-first and appends a FileInfo for each file whose name ends with one of
     * the listed extensions. A missing directory, or a null result from listFiles, adds nothing.
     * endsWith is case-sensitive, so "a.JPG" is not matched.
     */
    fun DirAndroid(dirFile: File) {
        if (dirFile.exists()) {
            val files = dirFile.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isDirectory) {
                        DirAndroid(file)
                    } else {
                        val name = file.name
                        if (name.endsWith(".jpg") || name.endsWith(".jpeg") ||
                                name.endsWith(".bmp") || name.endsWith(".gif") || name.endsWith(".png") || name.endsWith(".icon") || name.endsWith(".emf") || name.endsWith(".tif")
                                || name.endsWith(".wmf")
                        ) {

                            // The path is rebuilt from dirFile.path and the name, with a separator
                            // added only when needed; for example, "/a/b" and "x.jpg" give
                            // "/a/b/x.jpg".
                            if (dirFile.path.endsWith(File.separator)) {

                                imageData.add(FileUtil.getFileInfoFromFile(File(dirFile.path + file.name)))
                            } else {
                                imageData.add(FileUtil.getFileInfoFromFile(File(dirFile.path + File.separator + file.name)))
                            }
                        }
                    }
                }
            }
        }
    }

}
