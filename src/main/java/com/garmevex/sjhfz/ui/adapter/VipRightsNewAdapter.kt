/*
 * Binds PublicBean items into item_rv_rights_new_vip rows, showing the remark in tvRemark next to
 * the content in tvContent and loading item.id through Glide into imageView. BaseQuickAdapter
 * supplies the list and holder creation.
 */
package com.garmevex.sjhfz.ui.adapter

import android.annotation.SuppressLint
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.bean.PublicBean

class VipRightsNewAdapter :
    BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_rv_rights_new_vip), LoadMoreModule {
    @SuppressLint("ResourceAsColor")
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.setText(R.id.tvContent, item.content)
        holder.setText(R.id.tvRemark, item.remark)
        // Glide.with(context) ties the asynchronous image load to the lifecycle of the adapter's
        // context.
        Glide.with(context).load(item.id).into(holder.getView<ImageView>(R.id.imageView))
    }
}
