/*
 * Shows a customer-service contact address and lets the user copy it. start calls requestService,
 * which sends a GET to ApiConfig.requestService with no parameters. On success it writes the first
 * entry's email into tvContent1, or a fixed fallback address when there are no entries. initView
 * sets up the toolbar and the copy button. The copy button reads tvContent1 when it is clicked, so
 * a copy made before the reply arrives gets the layout's initial text.
 */
package com.garmevex.sjhfz.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.bean.ServiceBean
import com.garmevex.sjhfz.constant.ApiConfig
import com.garmevex.sjhfz.utils.Logger
import com.garmevex.sjhfz.utils.OkHttpUtils
import com.garmevex.sjhfz.utils.click
import com.garmevex.sjhfz.utils.toast
import com.google.gson.Gson
import org.json.JSONObject
import java.util.HashMap

class CustomerServiceActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_customer_service
    }

    override fun start() {
        requestService()
    }

    override fun initView() {
        setTop("客服")
        // Shows the dark back arrow on a white toolbar, which matches the title set above.
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(this.let { ContextCompat.getDrawable(it, R.drawable.black_back2) })
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(this.let { ContextCompat.getColor(it, R.color.white) })
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            onBackPressed()
        }
        // Reads the text when clicked, so it copies whatever requestService last wrote.
        findViewById<ImageView>(R.id.ivCopy1).click {
            val content: String = findViewById<TextView>(R.id.tvContent1).text.toString()
            val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Replaces the whole clipboard with one plain-text item; "Label" is only a
            // user-visible description of the clip.
            cmb.primaryClip = ClipData.newPlainText("Label", content)
            toast(this, "复制成功")
        }
    }

    override fun initData() {

    }

    private fun requestService() {
        val jsonParams: HashMap<String, String> = HashMap()
        // Sends an empty parameter map, so the endpoint gets no query values.
        OkHttpUtils.getInstance().getJson(ApiConfig.requestService, jsonParams, object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "判断会员+++++ data:$data")
                val bean = Gson().fromJson(data.toString(), ServiceBean::class.java)
                // A null or empty data list falls back to the fixed address.
                if (!bean.data.isNullOrEmpty()) {
                    // Only the first entry is shown; any other entries are ignored.
                    findViewById<TextView>(R.id.tvContent1).text = bean.data!![0].email
                } else {
                    findViewById<TextView>(R.id.tvContent1).text = "support@service.example"
                }
            }

            // Errors are ignored, so tvContent1 keeps its layout text.
            override fun onError(meg: String?) {
            }
        })
    }
}
