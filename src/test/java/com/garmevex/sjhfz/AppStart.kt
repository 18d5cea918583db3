package com.garmevex.sjhfz

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.garmevex.sjhfz.ui.activity.guide.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host's part of a start (README, "Start"): the API stand-in, then SplashActivity as a
 * launcher starts it; after the splash delay it prints what the screen shows and saves it as
 * target/start.png. The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        println("API stand-in on ${api.baseUrl}")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor(30) { latestDialog()?.isShowing == true || splash.isFinishing }
        val screen = splash.window.decorView
        val dialog = latestDialog()?.takeIf { it.isShowing }?.window?.decorView
        println("window: " + texts(screen).joinToString(" | "))
        dialog?.let { println("dialog: " + texts(it).joinToString(" | ")) }

        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        dialog?.let { draw(canvas, it, screen) }
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/start.png")
    }

    /** The dialog's window, centred over the screen and dimmed behind, as the system shows it. */
    private fun draw(canvas: Canvas, dialog: View, screen: View) {
        canvas.drawARGB(0x99, 0, 0, 0)
        canvas.save()
        canvas.translate((screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f)
        dialog.draw(canvas)
        canvas.restore()
    }
}
