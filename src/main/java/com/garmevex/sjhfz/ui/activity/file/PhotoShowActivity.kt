/*
 * Previews one image that arrives as JSON in the "file" extra. Glide loads its filePath and falls
 * back to R.drawable.image if loading fails. A watermark showing the app name is added when the
 * "type" extra is true or absent. The export text view sends the image to PhotoCopyActivity, which
 * copies it into its folder.
 */
package com.garmevex.sjhfz.ui.activity.file

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.bean.FileInfo
import com.garmevex.sjhfz.ui.view.WaterMarkUtil
import com.garmevex.sjhfz.utils.APKVersionCodeUtils
import com.garmevex.sjhfz.utils.click
import com.google.gson.Gson

class PhotoShowActivity : BaseActivity() {

    private var backgroundBitmap: Bitmap? = null
    private var fileJson: String? = null
    private lateinit var fileInfo: FileInfo
    private var isPhoto: Boolean = true
    private var isFile: Boolean = true


    private var imageTypeData = ArrayList<FileInfo>()

    override fun layoutId(): Int {
        return R.layout.activity_photo_show
    }

    override fun initView() {
        setTop("图片预览")
        findViewById<TextView>(R.id.allTV).visibility = View.GONE
        findViewById<TextView>(R.id.allTV).text = "导出"
        findViewById<TextView>(R.id.allTV).click {

            // The click appends fileInfo and sends the whole list under "file", which
            // PhotoCopyActivity decodes as a list of FileInfo.
            imageTypeData.add(fileInfo)
            val intent = Intent(this, PhotoCopyActivity::class.java)
            intent.putExtra("file", Gson().toJson(imageTypeData))
            startActivity(intent)
        }

        intent?.let {
            fileJson = it.getStringExtra("file")
            isPhoto = it.getBooleanExtra("isPhoto", false)
            // "type" defaults to true, so a caller such as PhotoCopyActivity that passes no flag
            // gets the watermark.
            isFile = it.getBooleanExtra("type", true)

            // fileInfo is first set here, and the export click handler reads it.
            fileInfo = Gson().fromJson(fileJson, FileInfo::class.java)
            Glide.with(this).load(fileInfo.filePath).error(R.drawable.image).into(findViewById<ImageView>(R.id.img))

            isFile.let { data ->

                if (data) {
                    WaterMarkUtil.showWatermarkView(this, APKVersionCodeUtils.getAppName(this))


                }

            }

        }
    }

    override fun initData() {

    }

    override fun start() {

    }
}
