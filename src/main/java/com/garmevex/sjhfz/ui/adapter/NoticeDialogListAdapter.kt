/*
 * Shows string options as buttons inside a dialog. Tapping one reports its position and text to
 * the NoticeDialog's item listener and then dismisses the dialog. The list, the NoticeDialog and
 * the dialog are fixed in the init block at construction. A null list gives zero rows.
 */
package com.garmevex.sjhfz.ui.adapter

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.ui.view.NoticeDialog

class NoticeDialogListAdapter(
    c: Context,
    list: MutableList<String?>?,
    noticeDialog: NoticeDialog,
    dialog: Dialog
) :
    RecyclerView.Adapter<NoticeDialogListAdapter.MyViewHolder>() {
    private val noticeDialog: NoticeDialog
    private val mList: MutableList<String?>?
    private val dialog: Dialog
    private val context: Context

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var btDialog: Button
        var clickLayout: LinearLayout

        init {
            clickLayout = view.findViewById(R.id.item_click_layout)
            btDialog = view.findViewById(R.id.btDialog)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_rv_notice_dialog, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // getItemCount already returns 0 for a null list, so this bind path normally sees a
        // non-null list.
        if (null == mList) return
        holder.btDialog.text = mList[position]
        // The listener is checked at bind time, so if it is still null then, that row gets no new
        // click handler until it is rebound.
        if (noticeDialog.mOnClickItemListener != null) {
            holder.btDialog.setOnClickListener {
                // The holder's position is read at click time rather than bind time, so the
                // reported index and text follow the row's current place.
                val position = holder.layoutPosition
                noticeDialog.mOnClickItemListener!!.onItemClick(position, mList[position])
                // The dialog closes only after the listener has run.
                dialog.dismiss()
            }
        }
    }

    override fun getItemCount(): Int {
        return mList?.size ?: 0
    }

    /**
     * Copies the constructor arguments into the private fields before any binding happens.
     */
    init {
        context = c
        mList = list
        this.noticeDialog = noticeDialog
        this.dialog = dialog
    }
}
