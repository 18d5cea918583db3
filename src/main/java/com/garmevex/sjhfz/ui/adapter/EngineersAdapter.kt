/*
 * Binds engineer entries to cards showing avatar, name, position, major and a count sentence. The
 * button on each card passes its position and item to one listener set through
 * setOnItemClickListener.
 */
package com.garmevex.sjhfz.ui.adapter

import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.bean.EngineerBean
import com.garmevex.sjhfz.utils.click

class EngineersAdapter :
    BaseQuickAdapter<EngineerBean.DataDean.SwitchDean.EngineerDean, BaseViewHolder>(R.layout.layout_engineers),
    LoadMoreModule {

    private var mOnItemClickListener: OnItemClickListener? = null

    override fun convert(holder: BaseViewHolder, item: EngineerBean.DataDean.SwitchDean.EngineerDean) {
        Glide.with(context).load(item.avatar).into(holder.getView(R.id.engineers_avatar))
        holder.setText(R.id.engineers_name, item.name)
        holder.setText(R.id.engineers_level, item.position)
        holder.setText(R.id.engineers_content, "擅长：" + item.major)
        // For example, num 12 shows "TA以为12位用户成功恢复数".
        holder.setText(R.id.engineers_num, "TA以为" + item.num + "位用户成功恢复数")
        // The listener is looked up when the tap happens, so one set after binding still receives
        // taps; with none set, taps do nothing.
        holder.getView<TextView>(R.id.engineers_btn).click {
            val pos = holder.layoutPosition
            mOnItemClickListener?.onItemClick(pos, item)
        }
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, item: EngineerBean.DataDean.SwitchDean.EngineerDean)
    }


}
