/*
 * Screen for a message with up to four screenshots, worded as feedback or as a refund appeal
 * depending on SaveUtil.examine. picture is shared with FeedbackAdapter: tapping the slot right
 * after the last picture asks for storage and camera permissions, then opens a picker limited to
 * the free slots. Compressed paths from the picker are added through the adapter. On submit, the
 * button checks that the message and phone fields are filled in, shows a toast that depends on the
 * same flag, and closes the screen.
 */
package com.garmevex.sjhfz.ui.activity

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.ui.activity.carw.GlideImageLoader
import com.garmevex.sjhfz.ui.activity.carw.myPhotoPickConfig
import com.garmevex.sjhfz.ui.adapter.FeedbackAdapter
import com.garmevex.sjhfz.utils.MyLayoutManager
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.utils.click
import com.garmevex.sjhfz.utils.toast
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.rain.crow.bean.MediaData
import com.rain.crow.controller.PhotoPickConfig
import com.rain.crow.impl.PhotoSelectCallback

class FeedbackActivity : BaseActivity() {
    /**
     * Given to FeedbackAdapter; its size is read here to find the add slot and to work out how
     * many more pictures may be picked.
     */
    val picture = mutableListOf<String>()
    private var type = ""
    var feedbackAdapter: FeedbackAdapter? = null
    override fun layoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun start() {

    }

    override fun initView() {
        // When true, uses feedback wording and hides serviceTV; when false, uses refund-appeal
        // wording and shows the processing-time note in serviceTV.
        if (SaveUtil.examine) {
            setTop("意见反馈")
            findViewById<TextView>(R.id.imgTV).text = "添加图片更方便我们处理您的问题哦(选填)"
            findViewById<EditText>(R.id.editText).hint = "请输入您的反馈意见(字数500以内)！"
            findViewById<TextView>(R.id.serviceTV).visibility = View.GONE
        } else {
            setTop("申诉退款")
            findViewById<TextView>(R.id.imgTV).text = "申请退款上传支付截图或订单截图更方便我们处理您的问题哦(选填)"
            findViewById<EditText>(R.id.editText).hint = "请输入您的申诉问题(字数500以内)！"
            findViewById<TextView>(R.id.serviceTV).text = "客服会在3-7个工作日,处理您的问题"
            findViewById<TextView>(R.id.serviceTV).visibility = View.VISIBLE
        }
        val manager = MyLayoutManager()
        // Lets the RecyclerView size itself to its content as pictures are added.
        manager.isAutoMeasureEnabled = true
        findViewById<RecyclerView>(R.id.pictureList).layoutManager = manager
        // The 4 is passed to the adapter; the same 4 caps maxPickSize below.
        feedbackAdapter = FeedbackAdapter(this, picture, 4)
        feedbackAdapter!!.onItemClickListener = object : FeedbackAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, i: Int) {
                XXPermissions.with(this@FeedbackActivity)
                    .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                    .permission(Permission.CAMERA)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                            // Does nothing unless every requested permission was granted; a
                            // partial grant is silently dropped.
                            if (!all) {
                                return
                            }
                            // Only the slot at index picture.size opens the picker. For example,
                            // with 2 pictures, index 2 opens it and indexes 0 and 1 do nothing
                            // here.
                            if (picture.size == i) {
                                myPhotoPickConfig.Builder(this@FeedbackActivity)
                                    .imageLoader(GlideImageLoader())
                                    .spanCount(PhotoPickConfig.GRID_SPAN_COUNT)
                                    .pickMode(PhotoPickConfig.MODE_PICK_MORE)
                                    .maxPickSize(4 - picture.size) // 最多可选照片数
                                    .setMimeType(1)
                                    .showCamera(false)  // 拍照
                                    .clipCircle(false)
                                    .showOriginal(false)  // 原图
                                    .startCompression(true)  // 启动压缩
                                    .setCallback(object : PhotoSelectCallback {
                                        override fun selectResult(paths: ArrayList<MediaData>) {
                                            // This loop variable hides the clicked index i; each
                                            // compressed path is added through the adapter in the
                                            // order the picker returned them.
                                            for (i in 0 until paths.size) {
                                                feedbackAdapter!!.addData(paths[i].compressionPath)
                                            }
                                        }
                                    }).build()
                            }
                        }

                        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                            // never is true when the user has denied permanently; only then does
                            // it open the app's system permission settings after the toast.
                            if (never) {
                                toast(this@FeedbackActivity, "请打开存储和相机权限")
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.startPermissionActivity(this@FeedbackActivity, permissions)
                            } else {
                                toast(this@FeedbackActivity, "请打开存储和相机权限")
                            }
                        }
                    })
            }

        }
        findViewById<RecyclerView>(R.id.pictureList).adapter = feedbackAdapter
        findViewById<Button>(R.id.download).click {
            // isNullOrEmpty only catches empty text, so text made only of spaces passes this
            // check.
            if (findViewById<EditText>(R.id.editText).editableText.isNullOrEmpty()) {
                toast(this, "请输入反馈内容")
            } else if (findViewById<EditText>(R.id.phone_edit).editableText.isNullOrEmpty()) {
                toast(this, "请输入手机号")
            } else {
                // The same flag used in the layout setup chooses between the thank-you toast and
                // the appeal-submitted toast.
                if (SaveUtil.examine) {
                    toast(this, "谢谢你的反馈")
                } else {
                    toast(this, "申诉成功")
                }
                finish()
            }
        }
    }

    override fun initData() {
    }
}
