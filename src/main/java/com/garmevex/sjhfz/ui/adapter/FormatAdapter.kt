/*
 * Lists FormatBean names as selectable rows. The row whose name equals the value from setName is
 * collapsed, and each row's selected state mirrors item.isCheck. Taps pass the position and row
 * view to the listener from setBtnClickListener.
 */
package com.garmevex.sjhfz.ui.adapter

import android.view.View
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.bean.FormatBean
import com.garmevex.sjhfz.utils.click

class FormatAdapter : BaseQuickAdapter<FormatBean, BaseViewHolder>(R.layout.item_format), LoadMoreModule {

    private var mOnItemClickListener: OnItemClickListener? = null
    /**
     * The row whose name equals this value is hidden by setting it to GONE; the others are shown.
     */
    private var name = ""
    /**
     * This only stores the value; rows already bound keep their old visibility until they are
     * bound again.
     */
    fun setName(name: String) {
        this.name = name
    }

    override fun convert(holder: BaseViewHolder, item: FormatBean) {
        holder.setText(R.id.text, item.name)
        // Both branches set visibility because row views are recycled; a reused view that was
        // hidden would otherwise stay GONE.
        if (item.name == name) {
            holder.getView<LinearLayout>(R.id.item).visibility = View.GONE
        } else {
            holder.getView<LinearLayout>(R.id.item).visibility = View.VISIBLE
        }
        // The check runs at bind time, so setBtnClickListener must be called before rows bind;
        // earlier rows get no tap handler until rebound.
        if (mOnItemClickListener != null) {
            holder.getView<LinearLayout>(R.id.item).click {
                val pos = holder.layoutPosition
                mOnItemClickListener?.onItemClick(pos, holder.getView(R.id.item))
            }
        }
        // This is set on every bind so a recycled view never keeps a previous item's selected
        // state.
        holder.getView<LinearLayout>(R.id.item).isSelected = item.isCheck
    }

    fun setBtnClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }


    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View)
    }
}
