/*
 * Shows an invitation-code guide screen that uses the same activity_guidance layout as
 * GuidanceActivity. It styles the toolbar the same way, with only a different title text. The back
 * button is made visible and closes the activity, and start and initData are empty.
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

class InvitationActivity : BaseActivity() {
    override fun layoutId(): Int {
        // Uses the same layout resource as GuidanceActivity, so the toolbar title set below is the
        // only visible difference between the two screens.
        return R.layout.activity_guidance
    }

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_title).text = "邀请码引导"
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
        // These two calls use the back button without a null check, so the layout must contain
        // toolbar_left_image_back as an ImageButton.
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()
        }
    }

    override fun start() {
    }

    override fun initData() {
    }
}
