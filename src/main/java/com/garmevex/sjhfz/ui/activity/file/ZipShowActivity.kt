/*
 * Lists the files that BooleanUtil.getFilesAllName returns for the "path" extra and wraps each one
 * as a FileInfo through FileUtil. The results are shown in a vertical list. A tap picks an action
 * from the file-name extension: every branch opens the file with FileUtil.openFileByPath, and
 * video extensions also start PlayVideoActivity with the path.
 */
package com.garmevex.sjhfz.ui.activity.file

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.documentfile.provider.DocumentFile
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.bean.FileInfo
import com.garmevex.sjhfz.ui.activity.PlayVideoActivity
import com.garmevex.sjhfz.ui.adapter.ZipShowAdapter
import com.garmevex.sjhfz.utils.BooleanUtil
import com.garmevex.sjhfz.utils.FileUtil
import java.io.File

class ZipShowActivity : BaseActivity() {
    private lateinit var path: String
    private var mAdapter: ZipShowAdapter
    private var fileList: ArrayList<FileInfo>
    override fun initView() {
        setTop("文件显示")
        val intent = intent
        if (intent != null) {
            // A missing extra becomes the text "null" rather than a null value, so path is
            // assigned whenever the intent is present.
            path = intent.getStringExtra("path").toString()
            val filePaths = BooleanUtil.getFilesAllName(path)
            // An empty result leaves fileList empty, and the list shows no rows.
            if (!filePaths.isEmpty()) {
                for (i in filePaths.indices) {
                    fileList.add(FileUtil.getFileInfoFromFile(File(filePaths[i])))
                }
            }
        }
        val recyclerView: RecyclerView = findViewById(R.id.recyList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        mAdapter.setList(fileList)
        recyclerView.adapter = mAdapter
        mAdapter.setOnLayoutListener(object : ZipShowAdapter.OnLayoutListener {
            override fun onItemClick(position: Int, view: View, item: FileInfo) {
                // The extension is the text after the last dot. For "clip.MP4" it is "MP4", which
                // matches no lowercase case and goes to else. A name with no dot gives lastIndexOf
                // -1, so substring(0) returns the whole name.
                val fileEnd = item.fileName
                    .substring(item.fileName.lastIndexOf(".") + 1)
                when (fileEnd) {
                    "dwg", "dxf", "dwf" -> {
                        FileUtil.openFileByPath(this@ZipShowActivity, item.filePath)
                    }
                    "wmv", "avi","mp4","mov","flv","mkv","m4v" -> {
                        // For videos, the external open runs first and the in-app player is then
                        // started on top of it.
                        FileUtil.openFileByPath(this@ZipShowActivity, item.filePath)
                        val intent = Intent(this@ZipShowActivity, PlayVideoActivity::class.java)
                        intent.putExtra("url", item.filePath)
                        startActivity(intent)
                    }
                    else -> {
                        FileUtil.openFileByPath(this@ZipShowActivity, item.filePath)
                    }
                }
            }
        })
    }

    /**
     * Lists only the direct children of a document tree URI through DocumentFile, with no
     * recursion. If fromTreeUri or listFiles yields null, the loop is skipped.
     */
    private fun forFile(uri: Uri) {
        val dir: DocumentFile? = DocumentFile.fromTreeUri(this, uri)
        val files = dir?.listFiles()
        if (files != null) {
            for (file in files) {
                TAG
                "forFile: +++++++++++++" + file.uri
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_zip_show
    }

    override fun initData() {}
    override fun start() {}

    /**
     * The init block runs before initView, so mAdapter and fileList exist when setList is called.
     */
    init {
        mAdapter = ZipShowAdapter()
        fileList = ArrayList()
    }
}
