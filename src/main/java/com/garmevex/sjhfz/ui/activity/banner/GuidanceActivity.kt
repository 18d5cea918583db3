/*
 * Shows a static guide screen from the activity_guidance layout and styles its toolbar: it sets
 * the title text, a black title and back icon, and a white bar, then shows a back button that
 * closes the activity. All the work happens in initView, while start and initData do nothing.
 */
package com.garmevex.sjhfz.ui.activity.banner

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.utils.click

class GuidanceActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_guidance
    }

    override fun initView() {
        // Each lookup assumes the toolbar views exist in the layout from layoutId. Only the icon
        // call below uses a null check; the other calls would throw if a view were missing.
        findViewById<TextView>(R.id.toolbar_title).text = "新手指引"
        findViewById<TextView>(R.id.toolbar_title).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.black
            )
        )
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.black_back
            )
        )
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility = View.VISIBLE
        // Tapping back finishes this activity and returns to the screen that started it.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()
        }
    }

    override fun start() {
    }

    override fun initData() {
    }
}
