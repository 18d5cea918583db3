/*
 * Binds entries into rows, passing item.id to Glide as the image source and showing content as
 * text; this adapter attaches no click handling of its own.
 */
package com.garmevex.sjhfz.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.bean.PublicBean

class MineAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.layout_mine),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        Glide.with(context).load(item.id).into(holder.getView<ImageView>(R.id.imageView))
        holder.setText(R.id.tvContent, item.content)
    }

}
