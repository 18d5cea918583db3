/*
 * Binds PublicBean items into item_rv_rights rows, putting content in tvContent and loading
 * item.id through Glide into imageView. BaseQuickAdapter supplies list storage and holder
 * creation, and LoadMoreModule adds load-more paging.
 */
package com.garmevex.sjhfz.ui.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.bean.PublicBean

class RightsAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_rv_rights),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.setText(R.id.tvContent, item.content)
        Glide.with(context).load(item.id).into(holder.getView<ImageView>(R.id.imageView))
    }
}
