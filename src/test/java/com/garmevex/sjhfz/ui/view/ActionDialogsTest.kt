/*
 * Opens the app's action dialogs over a HelpShowActivity and checks what their listeners receive.
 * Each test shows a dialog, fetches it with latestDialog, taps a button inside it, then checks
 * both the value handed back and that the dialog closed. The activity is built lazily on first
 * use, once per test instance.
 */
package com.garmevex.sjhfz.ui.view

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.latestDialog
import com.garmevex.sjhfz.ui.activity.HelpShowActivity
import com.garmevex.sjhfz.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActionDialogsTest {

    private val activity by lazy { Robolectric.buildActivity(HelpShowActivity::class.java).setup().get() }

    @Test
    fun bottomDialogReportsTheTappedActionAndCloses() {
        var picked: Pair<Int, String>? = null
        ActionBottomDialog(activity).builder(listOf("拍照", "相册")).setOnClickItemListener(object : ActionBottomDialog.OnClickItemListener {
            override fun onItemClick(pos: Int, string: String) {
                picked = pos to string
            }
        }).show()
        val dialog = latestDialog()!!
        val rv = dialog.findViewById<RecyclerView>(R.id.rvList)
        // The list's rows are bound only after the dialog lays out, so the test waits for row 1
        // before tapping it.
        waitFor { rv.findViewHolderForAdapterPosition(1) != null }
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.btDialog).performClick()
        // The second action gives position 1 with its own text.
        assertEquals(1 to "相册", picked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun editTextDialogHandsBackTheTextOrTheCancel() {
        var text: String? = null
        var cancelled = false
        val listener = object : ActionConfirmEditTextDialog.OnClickListener {
            override fun onClick(etContent: EditText) {
                text = etContent.text.toString()
            }
        }
        // Nothing is typed, so confirm hands back the content set through setContentText.
        ActionConfirmEditTextDialog(activity).setTitle("邀请码").setContentText("WELCOME").setOnClickListener(listener).show()
        val dialog = latestDialog()!!
        assertEquals("邀请码", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        dialog.findViewById<TextView>(R.id.tvConfirm).performClick()
        assertEquals("WELCOME", text)
        assertFalse(dialog.isShowing)

        // A second dialog covers the cancel path; from here on latestDialog returns this new one.
        ActionConfirmEditTextDialog(activity).setOnCancelListener(object : ActionConfirmEditTextDialog.OnCancelListener {
            override fun onCancel() {
                cancelled = true
            }
        }).show()
        latestDialog()!!.findViewById<TextView>(R.id.tvCancel).performClick()
        assertEquals(true, cancelled)
        assertFalse(latestDialog()!!.isShowing)
    }
}
