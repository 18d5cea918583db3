/*
 * Binds download records into rows of a list that supports load-more paging, showing a file-type
 * icon picked from the record URL, a title, the creation time and a size in megabytes. Three
 * optional callbacks report a delete tap, a tap on the more icon and a tap on the row body, each
 * with a position and the record. The more-icon and row-body handlers are attached in convert only
 * if their listener is already set, so callers set listeners before data is bound.
 */
package com.garmevex.sjhfz.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.bean.DownloadListBean
import com.garmevex.sjhfz.utils.DateUtil
import com.garmevex.sjhfz.utils.FileUtil
import com.garmevex.sjhfz.utils.click
import com.garmevex.sjhfz.utils.isNotNull

class Home2Adapter : BaseQuickAdapter<DownloadListBean.DataBean, BaseViewHolder>(R.layout.item_rv_recoder),
    LoadMoreModule {
    private var mOnItemClickListener: OnItemClickListener? = null
    private var mOnLayoutListener: OnLayoutListener? = null
    private var mDeleteClickListener: OnDeleteClickLister? = null
    override fun convert(holder: BaseViewHolder, item: DownloadListBean.DataBean) {
        // FileUtil maps the record URL to a file-type image, which fitCenter scales to fit the
        // ImageView.
        Glide.with(context).load(FileUtil.getFileTypeImageId(context, item.url)).fitCenter().into(holder.getView<ImageView>(R.id.imageView));
        // A missing title falls back to a fixed placeholder, so a recycled row never keeps the
        // previous record's title.
        if (isNotNull(item.title)) {
            holder.setText(R.id.tvTitle, item.title)
        } else {
            holder.setText(R.id.tvTitle, "标题")
        }
        // create_time is scaled to milliseconds, e.g. 1700000000 becomes "1700000000000". Without
        // a value, tv_time is cleared.
        if (isNotNull(item.create_time)) {
            // create_time is in seconds
            holder.setText(R.id.tv_time, DateUtil.TimeYMDHM((item.create_time.toLong() * 1000L).toString()))
        } else {
            holder.setText(R.id.tv_time, "")
        }
        val view: View = holder.getView(R.id.tv_delete)
        // The tag is refreshed on every bind, but the click listener is attached only once per
        // view. The position reported on delete, and the record at it, are therefore read from
        // the tag at click time.
        view.tag = holder.layoutPosition
        if (!view.hasOnClickListeners()) {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (mDeleteClickListener != null) {
                        // The handler is created once and reused across rebinds, so it captures
                        // neither holder nor item; getItem looks up the record at the position
                        // stored in the tag.
                        mDeleteClickListener?.let { it.onDeleteClick(v, v.tag as Int, getItem(v.tag as Int)) }
                    }
                }
            })
        }
        // The number is followed by M, e.g. a size of 12 shows "12M"; with no size the row shows
        // "0M".
        if (isNotNull(item.size)) {
            holder.setText(R.id.tvSize, item.size.toString() + "M")
        } else {
            holder.setText(R.id.tvSize, "0M")
        }

        // The lambda reads holder.layoutPosition when tapped, so the position reflects the row's
        // current place while item is the one captured at bind.
        if (mOnItemClickListener != null) {
            click(holder.getView<ImageView>(R.id.ivMore)) {
                mOnItemClickListener?.let { it.onItemClick(holder.layoutPosition, holder.getView(R.id.ivMore), item) }
            }
        }
        if (mOnLayoutListener != null) {
            click(holder.getView<LinearLayout>(R.id.layoutView)) {
                mOnLayoutListener?.let { it.onItemClick(holder.layoutPosition, holder.getView(R.id.layoutView), item) }
            }
        }
    }

    /**
     * A new delete listener also applies to rows already bound, since the shared handler reads
     * mDeleteClickListener at tap time.
     */
    fun setOnDeleteClickListener(listener: OnDeleteClickLister) {
        mDeleteClickListener = listener
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    fun setOnLayoutListener(mOnLayoutListener: OnLayoutListener) {
        this.mOnLayoutListener = mOnLayoutListener
    }

    interface OnLayoutListener {
        fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean)
    }

    interface OnDeleteClickLister {
        fun onDeleteClick(view: View?, position: Int, item: DownloadListBean.DataBean)
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View, item: DownloadListBean.DataBean)
    }
}
