/*
 * Static help screen. initView gives it a white toolbar with a black title and a dark back arrow,
 * and makes the back arrow call onBackPressed; start and initData do no work.
 */
package com.garmevex.sjhfz.ui.activity

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.utils.click

class HelpShowActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_help_show
    }

    override fun start() {

    }

    override fun initView() {
        // The white background needs the dark back icon and the black title color set below to
        // stay visible.
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(this.let { ContextCompat.getDrawable(it, R.drawable.black_back2) })
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(this.let { ContextCompat.getColor(it, R.color.white) })
        findViewById<TextView>(R.id.toolbar_title)?.text = "使用帮助"
        findViewById<TextView>(R.id.toolbar_title)?.setTextColor(this.let { ContextCompat.getColor(it, R.color.black) })
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.visibility = View.VISIBLE
        // Uses the same back behavior as the system back button.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click { onBackPressed() }

    }

    override fun initData() {

    }
}
