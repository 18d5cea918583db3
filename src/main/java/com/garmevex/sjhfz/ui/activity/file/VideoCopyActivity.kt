/*
 * Takes a JSON list of FileInfo from the "file" extra and copies each file into an export folder
 * on external storage. It then walks that folder recursively for video files and shows them in a
 * three-column grid. The button registers every listed file with MediaStore's video table and asks
 * the media scanner to scan it. initData copies before it scans, so files copied from the extra
 * already appear in the grid. A long press plays a file in PlayVideoActivity.
 */
package com.garmevex.sjhfz.ui.activity.file

import android.content.ContentValues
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
import com.garmevex.sjhfz.ui.activity.PlayVideoActivity
import com.garmevex.sjhfz.ui.adapter.ImgAdapter
import com.garmevex.sjhfz.utils.BooleanUtil
import com.garmevex.sjhfz.utils.FileUtil
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.utils.click
import com.garmevex.sjhfz.utils.toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

class VideoCopyActivity : BaseActivity() {
    private var PERMISSION_STATUS = 0
    private var intents: Intent? = null
    private var fileJson: String? = null
    /**
     * Filled only by DirAndroid, which appends to it; nothing here clears it, and initData hands
     * it to the adapter.
     */
    private val imageData: ArrayList<FileInfo> = ArrayList()
    /**
     * Holds the incoming list from the extra while setCopy runs, and is later reassigned to the
     * adapter's list when the button is pressed.
     */
    private lateinit var imageTypeData: ArrayList<FileInfo>
    private var imgAdapter: ImgAdapter = ImgAdapter()
    private var permissionFlag = true
    /**
     * Export folder that setCopy writes into and DirAndroid scans, so the grid reflects what is on
     * disk rather than the extra's list.
     */
    private var path: String = Environment.getExternalStorageDirectory().path + "/erd/Video"
    override fun layoutId(): Int {
        return R.layout.activity_photo
    }

    override fun initView() {
        setTop("已导出")
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.toolbar_color
            )
        )

        val recyclerView: RecyclerView = findViewById(R.id.imgList)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = imgAdapter

        val  downloadBt: Button = findViewById(R.id.downloadBt)
        downloadBt.visibility = View.GONE
        downloadBt.visibility = View.VISIBLE
        downloadBt.text = "导出到相册"
        // A short tap does nothing; only the long-press listener below opens playback.
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, fileInfo: FileInfo, isPhoto: Boolean) {

            }
        })
        imgAdapter.setLongItemClickListener(object : ImgAdapter.LongItemClickListener {
            override fun onItemLongClick(position: Int, fileInfo: FileInfo) {
                val intent = Intent(this@VideoCopyActivity, PlayVideoActivity::class.java)
                // The local path is passed under the "url" key, which is the key PlayVideoActivity
                // is started with here and in ZipShowActivity.
                intent.putExtra("url", fileInfo.filePath)
                startActivity(intent)
            }
        })
        downloadBt.click {
            //取适配器中的文件列表导出到相册
            imageTypeData = imgAdapter.getList()
            // With an empty adapter list, nothing is inserted or scanned and only the "请选择视频"
            // toast appears.
            if (imgAdapter.getList().size > 0) {
                for (i in imgAdapter.getList().indices) {
                    try {
                        val values = ContentValues()
                        // The row records only the existing path and display name, and no bytes
                        // are written through the resolver, so the file stays where setCopy put
                        // it.
                        values.put(MediaStore.Video.Media.DATA, imgAdapter.getList()[i].filePath)
                        values.put(MediaStore.Video.Media.DISPLAY_NAME, imgAdapter.getList()[i].fileName)
                        // Each successful insert shows its own toast, so exporting three files can
                        // show the same message up to three times.
                        if (contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) != null) {
                            toast(this, "已导出到相册")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The scan broadcast runs for every file, even when the insert failed. The
                    // toast shows only for an insert that succeeded.
                    val uri: Uri = Uri
                        .fromFile(File(imgAdapter.getList()[i].filePath));
                    sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            uri
                        )
                    );
                }
            } else {
                toast(this, "请选择视频")
            }


        }
    }

    /**
     * permissionFlag is set only when the request code equals PERMISSION_STATUS and the first five
     * grant results are all granted. In every other case the flag keeps its current value, which
     * starts as true.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_STATUS) {
            if ((grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                && (grantResults[1] == PackageManager.PERMISSION_GRANTED)
                && (grantResults[2] == PackageManager.PERMISSION_GRANTED)
                && (grantResults[3] == PackageManager.PERMISSION_GRANTED)
                && (grantResults[4] == PackageManager.PERMISSION_GRANTED)
            ) {
                permissionFlag = true;
            }
        }
    }

    override fun initData() {
        val intent = intent
        if (intent != null) {
            fileJson = intent.getStringExtra("file")
            if (fileJson != null) {
                val type = object : TypeToken<ArrayList<FileInfo>>() {}.type
                imageTypeData = Gson().fromJson<ArrayList<FileInfo>>(fileJson, type)
                setCopy()
            }
            if (SaveUtil.memberNum == 7 && SaveUtil.remainNum > 0) {
                upRemainNum()
            }
        }
        // Runs after setCopy, so the files just copied are found by the scan and shown together
        // with earlier exports.
        DirAndroid(File(path))
        imgAdapter.setList(imageData)
        imgAdapter.setIsPhoto(true)
        imgAdapter.isMember(SaveUtil.member)
    }

    //把传入的文件复制到导出目录，已存在的跳过
    private fun setCopy() {
        for (i in imageTypeData.indices) {
            // For a file named a.mp4, this builds path + "/" + "/" + "a.mp4", that is
            // ".../erd/Video//a.mp4". The name comes from fileName, so two sources with the same
            // name map to one target.
            val toFileName = "$path" + File.separator + "/" + imageTypeData[i].fileName
            if (!BooleanUtil.isFileExitFile(toFileName)) {
                val fromFile = imageTypeData[i].filePath
                // copyTo without overwrite throws if the target exists. The existence check above
                // is what prevents that for files already exported. A missing source or an
                // unwritable target is logged and skipped.
                try {
                    File(fromFile).copyTo(File(toFileName))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun start() {

    }


    /**
     * Depth-first walk: subfolders are recursed into, and files whose names end with one of the
     * listed video suffixes are added to imageData. The match is case-sensitive, so "clip.MP4" is
     * skipped. A missing folder, or a null listFiles result, adds nothing.
     */
    fun DirAndroid(dirFile: File) {
        if (dirFile.exists()) {
            val files = dirFile.listFiles()
            if (files != null) {
                for (f in files) {
                    if (f.isDirectory) {
                        DirAndroid(f)
                    } else {
                        //循环遍历得到文件路径，获取后缀名为.mp4,.wmv..的视频文件
                        val fileName = f.name
                        if (fileName.endsWith(".mp4") || (fileName.endsWith(".wmv")
                                    ) || (fileName.endsWith(".avi")
                                    ) || (fileName.endsWith(".mov")
                                    ) || (fileName.endsWith(".flv")
                                    ) || fileName.endsWith(".mkv") || (fileName.endsWith(".m4v")
                                    )
                        ) {
                            // A separator is added only when the parent path does not already end
                            // with one; for example, "/x/Video" plus "a.mp4" gives
                            // "/x/Video/a.mp4" either way.
                            if (dirFile.path.endsWith(File.separator)) {
                                val fileInfo =
                                    FileUtil.getFileInfoFromFile(File(dirFile.path + f.name))
                                imageData.add(fileInfo)
                            } else {
                                val fileInfo = FileUtil.getFileInfoFromFile(
                                    File(
                                        dirFile
                                            .path + File.separator + f.name
                                    )
                                )
                                imageData.add(fileInfo)
                            }

                        }
                    }
                }
            }
        }
    }

}
