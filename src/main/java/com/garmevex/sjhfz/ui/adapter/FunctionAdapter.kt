/*
 * Binds PublicBean items to function tiles: Glide loads the item's id as the image and content
 * becomes the label. Tapping a tile sends its position, the item and its content to the listener
 * from setOnItemClickListener.
 */
package com.garmevex.sjhfz.ui.adapter

import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.bean.PublicBean
import com.garmevex.sjhfz.utils.click

class FunctionAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.layout_function),
        LoadMoreModule {
    lateinit var intent: Intent
    /**
     * lateinit: it is assigned through setActivity, and reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivity: Activity
    private var mOnItemClickListener: OnItemClickListener? = null
    var path: String = ""

    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        Glide.with(context).load(item.id).into(holder.getView(R.id.imageView))
        holder.setText(R.id.tvContent, item.content)
        holder.getView<LinearLayout>(R.id.item).click {
            // content must be non-null when a tile is tapped, because the !! throws otherwise.
            // With no listener set, the tap does nothing.
            mOnItemClickListener?.onItemClick(holder.layoutPosition, item, item.content!!)
        }

    }

    fun setActivity(activity: Activity) {
        mActivity = activity
    }


    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, item: PublicBean, content: String)
    }
}
