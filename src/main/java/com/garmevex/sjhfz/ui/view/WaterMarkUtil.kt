package com.garmevex.sjhfz.ui.view

import android.app.Activity
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Lays a text, e.g. the app's name, over the whole window, repeated and slanted.
 */
object WaterMarkUtil {

    fun showWatermarkView(activity: Activity, text: String?) {
        val root = activity.findViewById<FrameLayout>(android.R.id.content)
        val layer = View(activity)
        layer.background = WaterMarkDrawable(text ?: "")
        layer.contentDescription = text
        root.addView(layer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private class WaterMarkDrawable(private val text: String) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0x33000000
            textSize = 40f
        }

        override fun draw(canvas: Canvas) {
            val width = bounds.width().toFloat()
            val height = bounds.height().toFloat()
            val step = paint.measureText(text) + 120f
            canvas.save()
            canvas.rotate(-30f, width / 2, height / 2)
            var y = -height / 2
            while (y < height * 1.5f) {
                var x = -width / 2
                while (x < width * 1.5f) {
                    canvas.drawText(text, x, y, paint)
                    x += step
                }
                y += 200f
            }
            canvas.restore()
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
