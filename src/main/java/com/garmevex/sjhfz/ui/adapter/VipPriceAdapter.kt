/*
 * Shows VIP price options, one row each, with the money formatted by StringUtil.ifMoney behind a
 * yuan sign, the day count and the avg remark. A tap on a row's purchase view is passed, with the
 * row's position, to the listener registered through setOnItemClickListener.
 */
package com.garmevex.sjhfz.ui.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.bean.VipListResponse
import com.garmevex.sjhfz.utils.StringUtil

class VipPriceAdapter : BaseQuickAdapter<VipListResponse.DataBean, BaseViewHolder>(R.layout.item_rv_vip_price),
    LoadMoreModule {
    private var mOnItemClickListener: OnItemClickListener? = null

    override fun convert(holder: BaseViewHolder, item: VipListResponse.DataBean) {
        holder.setText(R.id.tvPrice, "¥" + StringUtil.ifMoney(item.money))
        // For example, a day_time of 30 is shown as "30天".
        holder.setText(R.id.tvContent, "${item.day_time}天")
        holder.setText(R.id.tvRemark, item.avg)
        // The listener must be set before rows are bound, because rows bound earlier get no
        // purchase handler until they are rebound.
        if (mOnItemClickListener != null) {
            holder.getView<TextView>(R.id.purchase).setOnClickListener {
                // The position is read when the tap happens, so it reflects where the row is now
                // rather than where it was bound.
                val pos = holder.layoutPosition
                if (mOnItemClickListener != null) {
                    mOnItemClickListener!!.onItemClick(pos, holder.getView<View>(R.id.purchase))
                }
            }
        }
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }


    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View)
    }
}
