/*
 * Copies the files handed over in the "file" extra into a fixed folder on external storage, then
 * lists everything in that folder. initData parses the extra with Gson into a list of FileInfo.
 * initView attaches the adapter and launches setCopy in lifecycleScope, which copies each file not
 * yet present and then calls setList to rebuild the shown list from the folder. Tapping a row
 * opens that file and a long press shares it, both by its filePath.
 */
package com.garmevex.sjhfz.ui.activity.file

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.bean.FileInfo
import com.garmevex.sjhfz.ui.adapter.ZipShowAdapter
import com.garmevex.sjhfz.utils.BooleanUtil
import com.garmevex.sjhfz.utils.FileUtil
import com.garmevex.sjhfz.utils.SaveUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_document_copy.*
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * desc: 复制文件至文件夹
 */
class DocumentCopyActivity : BaseActivity() {
    /**
     * Both setCopy and setList use this folder, so the list shows every file already in it, not
     * only the ones copied in this visit.
     */
    private var path = Environment.getExternalStorageDirectory().getPath() + "/BaiSai/File"
    private var fileJson: String? = null
    private var mapStr: String? = null
    /**
     * fileData holds the files to copy as parsed from the extra; fileList holds what the adapter
     * shows and is rebuilt by setList.
     */
    private var fileData=ArrayList<FileInfo>()
    private var fileList: ArrayList<FileInfo> = ArrayList()
    private var mAdapter = ZipShowAdapter()
    private var state = 0
    private var PERMISSION_STATUS: Int = 0
    private var permissionFlag = true

    override fun initData() {
        var  intent: Intent? = getIntent()
        if(intent != null){
            fileJson = intent.getStringExtra("file")
            mapStr = intent.getStringExtra("map")
            // A TypeToken is needed because generic types are erased at runtime; without it Gson
            // would not know to build FileInfo objects for the list items.
            val type = object : TypeToken<ArrayList<FileInfo>>() {}.type
            fileData=Gson().fromJson(fileJson,type)

            if (SaveUtil.getMemberNum()==7 && SaveUtil.getRemainNum()>0){
                upRemainNum()
            }
        }

    }

    override fun layoutId(): Int {
        return R.layout.activity_document_copy
    }
    override fun start() {
    }
    override fun initView() {
        setTop("导出列表")

        recycler.layoutManager = LinearLayoutManager(this)
        recycler!!.adapter = mAdapter
        // Called after the adapter is attached so the list built by setList reaches the visible
        // adapter. The copies run off the main thread, and setList back on it.
        lifecycleScope.launch { setCopy() }
        mAdapter.setOnLayoutListener(object :
            ZipShowAdapter.OnLayoutListener {
            // Opening and sharing both go through the item's filePath, which for listed rows is
            // the copy in the target folder built by setList.
            override fun onItemClick(pos: Int, view: View, item: FileInfo) {
                FileUtil.openFileByPath(this@DocumentCopyActivity,item.filePath)
            }
        })
        mAdapter.setLongItemClickListener(object :
            ZipShowAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) {
                FileUtil.shareFile(this@DocumentCopyActivity,item.filePath)
            }

        })


    }





    /**
     * Runs on the main thread inside lifecycleScope and switches to the IO dispatcher one copy at
     * a time, so files are copied in order. If the activity is destroyed the scope is cancelled
     * and setList is not reached.
     */
    private suspend fun setCopy() {
        for (i in 0 until fileData.size){
            // The target keeps only the source fileName, so two sources with the same name map to
            // one target: the first is copied and the second is skipped as already existing.
            val name = (path+File.separator+"/"+fileData.get(i).fileName)

            // Existing targets are skipped. copyTo without overwrite throws if the target already
            // exists. A missing source or an unwritable target is logged and skipped.
            if(!BooleanUtil.isFileExitFile(name)){
                withContext(Dispatchers.IO) {
                    try {
                        File(fileData.get(i).filePath).copyTo(File(name))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // The list loads once, after the last copy, and also when fileData is empty.
        setList()
    }
    /**
     * Rebuilds fileList from the names returned for path, turning each into a FileInfo. An empty
     * or unreadable folder leaves the adapter with an empty list. The same fileList object is
     * handed to the adapter on every call.
     */
    private fun setList() {
        fileList.clear()
        if(BooleanUtil.getFilesAllName(path).size > 0){
            var list = BooleanUtil.getFilesAllName(path)
            if (list.isNotEmpty()){
                for (i in 0 until list.size){
                    fileList.add(FileUtil.getFileInfoFromFile(File(list[i])))
                }
            }
        }
        mAdapter.setList(fileList)
    }


    fun DirAndroid(dirFile: File) {
        if (dirFile.exists()) {
            val subFiles = dirFile.listFiles()
            if (subFiles != null) {
                //使用foreach循环遍历文件及目录
                for (subFile in subFiles) {
                    if (subFile.isDirectory) { //目录，则递归调用
                        DirAndroid(subFile)
                    } else {
                        var fileName = subFile.name
                        if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")
                            || fileName.endsWith(".bmp")
                            || fileName.endsWith(".gif") || fileName.endsWith(".png")
                            || fileName.endsWith(".icon") || fileName.endsWith(
                                ".emf"
                            )
                            || fileName.endsWith(".tif")
                            || fileName.endsWith(".wmf")
                        ) {
                            //图片文件：读取文件信息
                            if (dirFile.getPath().endsWith(File.separator)) {
                                var fileInfoTmp =
                                    FileUtil.getFileInfoFromFile(File(dirFile.getPath() + subFile.getName()))

                            } else {
                                var fileInfoTmp =
                                    FileUtil.getFileInfoFromFile(File(dirFile.getPath() + File.separator + subFile.getName()))

                            }
                        }
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_STATUS) {
            if(!(grantResults.size>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED
                        && grantResults[4] == PackageManager.PERMISSION_GRANTED)) {
                TAG
            } else {    //请求成功
                permissionFlag = true
            }
        }
    }
}
