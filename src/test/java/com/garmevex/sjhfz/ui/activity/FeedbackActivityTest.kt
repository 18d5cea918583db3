/*
 * Robolectric tests of FeedbackActivity in its two modes, set by the stored audit flag: 意见反馈 when
 * the flag is on, 申诉退款 when it is off. feedback() stores the flag and builds the screen. pick()
 * taps the grid's add cell and plays the photo picker's part with content URIs that can really be
 * opened. submit() fills both fields, taps send and returns the toast that names the outcome. The
 * tests cover the picture cap, the storage and camera permissions, empty input, and closing after
 * a send that is accepted.
 */
package com.garmevex.sjhfz.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.app
import com.garmevex.sjhfz.nextStarted
import com.garmevex.sjhfz.texts
import com.garmevex.sjhfz.utils.SaveUtil
import com.hjq.permissions.Permission
import com.rain.crow.PhotoPickActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {

    private fun feedback(audit: Boolean): FeedbackActivity {
        // Stored before the activity is built, so the screen it creates already shows the chosen
        // mode.
        SaveUtil.examine = audit
        return Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
    }

    private fun grid(screen: FeedbackActivity) =
        screen.findViewById<RecyclerView>(R.id.pictureList).apply { measure(0, 0); layout(0, 0, 1000, 1000) }

    private fun grant() = shadowOf(app).grantPermissions(Permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    /** Taps the grid's add cell, then plays the system picker's part, choosing `count` images. */
    private fun pick(screen: FeedbackActivity, count: Int) {
        // The last child is the add cell, which follows any pictures already chosen.
        grid(screen).let { it.getChildAt(it.childCount - 1) }.performClick()
        // Builds the picker from the intent the feedback screen started, as the system would.
        val picker = Robolectric.buildActivity(PhotoPickActivity::class.java, nextStarted(screen)).setup().get()
        val uris = (1..count).map { Uri.parse("content://gallery/images/${System.nanoTime()}") }
        // Each URI gets a three-byte stream, so the app can open every chosen picture.
        uris.forEach { shadowOf(app.contentResolver).registerInputStream(it, ByteArrayInputStream(byteArrayOf(1, 2, 3))) }
        // The first URI creates the ClipData and the others are added as items, which is how a
        // multi-select result arrives.
        val chosen = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        // Returns RESULT_OK with the chosen clips for the picker's own pending request, standing
        // in for the system gallery.
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().apply { clipData = chosen })
    }

    private fun submit(screen: FeedbackActivity, text: String, phone: String): String {
        screen.findViewById<EditText>(R.id.editText).setText(text)
        screen.findViewById<EditText>(R.id.phone_edit).setText(phone)
        screen.findViewById<View>(R.id.download).performClick()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun feedbackWithAPictureIsThankedAndCloses() {
        grant()
        val screen = feedback(audit = true)
        assertEquals("意见反馈", screen.findViewById<TextView>(R.id.toolbar_title).text)
        pick(screen, 1)
        assertEquals(1, screen.picture.size)
        // One picture plus the add cell gives two children.
        assertEquals(2, grid(screen).childCount)
        assertEquals("谢谢你的反馈", submit(screen, "照片找不到了", "13800050001"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun picturesStopAtFour() {
        grant()
        val screen = feedback(audit = true)
        pick(screen, 3)
        pick(screen, 2)
        // Three chosen, then two more, makes five, and only four are kept. Four children means the
        // add cell is gone once the cap is reached.
        assertEquals(4, screen.picture.size)
        assertEquals(4, grid(screen).childCount)
    }

    @Test
    fun withoutThePermissionsThePickerStaysShut() {
        val screen = feedback(audit = true)
        // With no pictures, child 0 is the add cell; no permissions were granted in this test.
        grid(screen).getChildAt(0).performClick()
        assertEquals("请打开存储和相机权限", ShadowToast.getTextOfLatestToast())
        // Checks only that the picker was not the activity started.
        assertNotEquals(PhotoPickActivity::class.java.name, nextStarted(screen)?.component?.className)
    }

    @Test
    fun anEmptyFeedbackOrPhoneIsRefused() {
        val screen = feedback(audit = true)
        assertEquals("请输入反馈内容", submit(screen, "", "13800050002"))
        // The first refusal left the screen open, so the second submit still reaches the phone
        // check.
        assertEquals("请输入手机号", submit(screen, "照片找不到了", ""))
        assertFalse(screen.isFinishing)
    }

    @Test
    fun withTheAuditFlagOffItIsARefundAppeal() {
        val screen = feedback(audit = false)
        // With the flag off, the title, the notice and the picture prompt all change to the refund
        // texts.
        assertTrue(texts(screen.window.decorView).containsAll(listOf("申诉退款", "客服会在3-7个工作日,处理您的问题",
            "申请退款上传支付截图或订单截图更方便我们处理您的问题哦(选填)")))
        assertEquals("请输入您的申诉问题(字数500以内)！", screen.findViewById<EditText>(R.id.editText).hint)
        assertEquals("申诉成功", submit(screen, "重复扣费", "13800050003"))
        assertTrue(screen.isFinishing)
    }
}
