/*
 * Previews one file passed as a JSON FileInfo in the "file" extra. Glide loads its filePath into
 * the image view and falls back to R.drawable.image on failure, then a watermark with the app's
 * name is drawn over the screen. All of this work happens in initView, after the toolbar is
 * recolored; initData and start are empty.
 */
package com.garmevex.sjhfz.ui.activity.file

import android.content.Intent
import android.graphics.Bitmap
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.bean.FileInfo
import com.garmevex.sjhfz.ui.view.WaterMarkUtil
import com.garmevex.sjhfz.utils.APKVersionCodeUtils
import com.google.gson.Gson

class VideoShowActivity : BaseActivity() {
    private var backgroundBitmap: Bitmap? = null
    /**
     * Assigned only inside the intent check in initView, from the parsed extra.
     */
    private lateinit var fileInfo:FileInfo
    private var fileJson: String? = null
    private var isPhoto:Boolean = true
    private var isFile:Boolean = true
    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_photo_show
    }
    override fun initView() {
        setTop("视频预览")
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(
            ContextCompat.getDrawable(this,R.drawable.write_back2)
        )
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_color))
        findViewById<TextView>(R.id.toolbar_title).setTextColor(ContextCompat.getColor(this,R.color.white))
        val intent: Intent? = intent
        if (intent != null) {
            fileJson = intent.getStringExtra("file")
            // Defaults to false when the extra is absent, which replaces the field's initial true.
            isPhoto = intent.getBooleanExtra("isPhoto", false)
            fileInfo = Gson().fromJson(fileJson, FileInfo::class.java)
            Glide.with(this)
                .load(fileInfo.filePath)
                .error(R.drawable.image)
                .into(findViewById<ImageView>(R.id.img))


            val appName = APKVersionCodeUtils.getAppName(this@VideoShowActivity)
            // Added after the image load is started, using the label returned by
            // APKVersionCodeUtils for this activity.
            WaterMarkUtil.showWatermarkView(this@VideoShowActivity, appName)

        }
    }

    override fun initData() {

    }

}
