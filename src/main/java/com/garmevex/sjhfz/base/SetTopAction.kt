/*
 * Sets up the activity's toolbar back button by giving it the black back icon and making a tap
 * call the activity's onBackPressed. Both steps are skipped when the layout has no such button.
 */
package com.garmevex.sjhfz.base

import android.widget.ImageButton

import androidx.core.content.ContextCompat

import com.garmevex.sjhfz.R

internal class SetTopAction(val activity: BasePayActivity) : () -> Unit {
    override fun invoke() {
        val imageButton = activity.findViewById<ImageButton>(R.id.toolbar_left_image_back)
        imageButton?.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.black_back))
        imageButton?.setOnClickListener {
            activity.onBackPressed()
        }
    }

}
