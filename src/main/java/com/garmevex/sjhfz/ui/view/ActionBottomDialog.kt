/*
 * Shows a list of strings in a dialog pinned to the bottom of the screen, with a cancel button
 * that dismisses it. builder copies the list, creates a new Dialog, hands both the dialog and this
 * object to ActionBottomDialogListAdapter, then sizes the window. Call builder before show,
 * setCancelable or setCanceledOnTouchOutside, because dialog is lateinit and those calls throw
 * until it is assigned.
 */
package com.garmevex.sjhfz.ui.view

import android.app.Dialog
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.ui.adapter.ActionBottomDialogListAdapter
import com.garmevex.sjhfz.utils.click
import android.widget.Button

class ActionBottomDialog(private val activity: BaseActivity) {
    /**
     * The adapter gets this copy; builder clears and refills it instead of keeping the caller's
     * list.
     */
    private var mList: MutableList<String> = ArrayList()
    private lateinit var dialog: Dialog
    private var display: Display

    init {
        display = activity.window.windowManager.defaultDisplay
    }

    fun builder(list: List<String>): ActionBottomDialog {
        mList.clear()
        mList.addAll(list)
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.layout_dialog_bottom_public, null)
        // At least display width, so the rows span the screen.
        view.minimumWidth = display.width
        // Each builder call makes a fresh Dialog and replaces the earlier reference.
        dialog = Dialog(activity, R.style.ActionBottomSheetDialogStyle)
        val rvList = view.findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.rvList).adapter = ActionBottomDialogListAdapter(activity, mList, this, dialog)
        view.findViewById<Button>(R.id.btDialogCancel).click {
            dialog.dismiss()
        }
        // 将布局设置给Dialog
        dialog.setContentView(view)

        val dialogWindow = dialog.window
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        // Full width with the height wrapping the list; BOTTOM gravity puts it at the lower edge.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val lp = dialogWindow.attributes
        lp.x = 0
        lp.y = 0
        // Reassigning attributes applies the zero x and y offsets, keeping the window flush with
        // that edge.
        dialogWindow.attributes = lp
        return this
    }

    fun show() {
        dialog.show()
    }

    fun setCancelable(cancel: Boolean): ActionBottomDialog {
        dialog.setCancelable(cancel)
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): ActionBottomDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    interface OnClickItemListener {
        fun onItemClick(pos: Int, string: String)
    }

    /**
     * Stays null unless set, and may be set before or after builder.
     */
    var mOnClickItemListener: OnClickItemListener? = null
    fun setOnClickItemListener(mOnClickItemListener: OnClickItemListener): ActionBottomDialog {

        this.mOnClickItemListener = mOnClickItemListener
        return this
    }


}
