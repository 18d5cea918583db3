package com.garmevex.sjhfz.utils

import android.app.Activity
import android.content.Context

object DensityUtil {
    fun dip2px(context: Context, dp: Int) = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * True in split-screen or a floating window, where the toolbar keeps its own height.
     */
    fun isSmallWindow(activity: Activity) = activity.isInMultiWindowMode
}
