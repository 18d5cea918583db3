package com.garmevex.sjhfz.ui.view

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A PopupWindow made by its builder; showAtLocation returns it so callers can keep it.
 */
class CustomPopWindow private constructor(private val context: Context, private val popupWindow: PopupWindow) {

    /**
     * A parent not yet in a window (e.g. a layout inflated for the purpose) is replaced by the
     * activity's own window, which the popup needs to show in.
     */
    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int): CustomPopWindow {
        val anchor = if (parent.windowToken == null && context is Activity) context.window.decorView else parent
        popupWindow.showAtLocation(anchor, gravity, x, y)
        return this
    }

    fun dissmiss() = popupWindow.dismiss()

    class PopupWindowBuilder(private val context: Context) {
        private var view: View? = null
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT
        private var onDismissListener: PopupWindow.OnDismissListener? = null
        private var animationStyle = -1

        fun setView(view: View) = apply { this.view = view }

        fun size(width: Int, height: Int) = apply {
            this.width = width
            this.height = height
        }

        fun setOnDissmissListener(onDismissListener: PopupWindow.OnDismissListener) =
            apply { this.onDismissListener = onDismissListener }

        fun setAnimationStyle(animationStyle: Int) = apply { this.animationStyle = animationStyle }

        fun create(): CustomPopWindow {
            val popupWindow = PopupWindow(view, width, height, true)
            if (animationStyle != -1) popupWindow.animationStyle = animationStyle
            popupWindow.setOnDismissListener(onDismissListener)
            return CustomPopWindow(context, popupWindow)
        }
    }
}
