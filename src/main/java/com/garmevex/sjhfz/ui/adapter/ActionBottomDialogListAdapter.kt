/*
 * Shows a list of strings as buttons in a RecyclerView hosted by a dialog. A tap reports the
 * position and text to the listener held by the ActionBottomDialog, then dismisses the dialog. A
 * null list yields zero rows.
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
import com.garmevex.sjhfz.ui.view.ActionBottomDialog

class ActionBottomDialogListAdapter(c: Context, list: List<String>?,
                                    private val actionBottomDialog: ActionBottomDialog, private val dialog: Dialog) :
        RecyclerView.Adapter<ActionBottomDialogListAdapter.MyViewHolder>() {

    private val context: Context = c
    private val mList: List<String>? = list

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (mList==null)return
        holder.btDialog.text = mList[position]
        // The listener is checked at bind time, so it must be set on the ActionBottomDialog before
        // rows bind, or those rows get no tap handler.
        if (actionBottomDialog.mOnClickItemListener != null) {
            holder.btDialog?.setOnClickListener {
                // The position is read when the tap happens, so it matches the row's current place
                // rather than the one captured at bind.
                val position = holder.layoutPosition
                actionBottomDialog.mOnClickItemListener!!.onItemClick(position, mList[position])
                dialog.dismiss()
            }
        }
    }

    override fun getItemCount(): Int = mList?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val mView = LayoutInflater.from(context).inflate(R.layout.item_rv_action_bottom_dialog, parent, false)
        return MyViewHolder(mView)
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var clickLayout: LinearLayout = view.findViewById(R.id.item_click_layout)
        var btDialog = view.findViewById<Button>(R.id.btDialog)

    }
}
