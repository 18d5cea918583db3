package com.garmevex.sjhfz.utils

import android.app.Activity
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * A link in a text: blue, without the underline; subclasses say what a tap does.
 */
abstract class MyClickText(activity: Activity) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.parseColor("#1E88E5")
        ds.isUnderlineText = false
    }
}
