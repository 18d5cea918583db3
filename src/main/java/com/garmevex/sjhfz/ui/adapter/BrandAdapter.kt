/*
 * Binds each PublicBean to a brand row. Glide loads the item's id into imageView, and content
 * fills tvContent.
 */
package com.garmevex.sjhfz.ui.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.bean.PublicBean

class BrandAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.layout_brand),
        LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        Glide.with(context).load(item.id).into(holder.getView(R.id.imageView))
        holder.setText(R.id.tvContent, item.content)

    }

}
