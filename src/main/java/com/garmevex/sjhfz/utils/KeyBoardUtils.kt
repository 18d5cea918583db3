package com.garmevex.sjhfz.utils

import android.app.Activity
import android.view.WindowManager

object KeyBoardUtils {
    fun isSoftInputShow(activity: Activity) =
        activity.window.attributes.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
}
