/*
 * Binds text entries into a selectable list and styles each row from its isSelected flag:
 * highlighted text on white with the indicator view shown, or black text on the list background
 * with the indicator gone. The adapter never changes the flag itself. A tap only reports position,
 * item and content to the optional callback, so the caller must update the flags and rebind to
 * move the highlight.
 */
package com.garmevex.sjhfz.ui.adapter

import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.bean.PublicBean

class ListAdapter() : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.layout_list),
    LoadMoreModule {
    var prePos: Int = 0
    private var mOnItemClickListener: OnItemClickListener? = null
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.setText(R.id.tvContent, item.content)
        if (item.isSelected) {
            holder.setTextColor(R.id.tvContent, ContextCompat.getColor(context, R.color.bt_color))
            holder.setBackgroundColor(R.id.layout, ContextCompat.getColor(context, R.color.white))
            holder.getView<View>(R.id.view).visibility = View.VISIBLE
        } else {
            holder.setTextColor(R.id.tvContent, ContextCompat.getColor(context, R.color.black))
            holder.setBackgroundColor(
                R.id.layout,
                ContextCompat.getColor(context, R.color.list_color)
            )
            holder.getView<View>(R.id.view).visibility = View.GONE
        }
        holder.getView<LinearLayout>(R.id.layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Read at tap time, so it reflects where the row sits now rather than where it was
                // bound.
                val layoutPosition = holder.layoutPosition
                if (mOnItemClickListener != null) {
                    mOnItemClickListener!!.onItemClick(layoutPosition, item, item.content)
                }
            }
        })
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, item: PublicBean, content: String)
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }
}
