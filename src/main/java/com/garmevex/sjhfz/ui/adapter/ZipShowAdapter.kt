/*
 * Lists FileInfo entries as file rows. Each row shows a type icon chosen by
 * FileUtil.getFileTypeImageId from the file path, the file name, the time, and the size formatted
 * by FileUtil.FormetFileSize. Taps on the row layout go to an OnLayoutListener and long presses go
 * to a LongItemClickListener. Each listener is set separately, and both receive the row's current
 * position and the bound item.
 */
package com.garmevex.sjhfz.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.bean.FileInfo
import com.garmevex.sjhfz.utils.FileUtil
import com.garmevex.sjhfz.utils.click

class ZipShowAdapter : BaseQuickAdapter<FileInfo, BaseViewHolder>(R.layout.item_zip_show),
    LoadMoreModule {
    private var mOnLayoutListener: OnLayoutListener? = null
    private var mLongItemClickListener: LongItemClickListener? = null
    fun setOnLayoutListener(mOnLayoutListener: OnLayoutListener) {
        this.mOnLayoutListener = mOnLayoutListener
    }

    fun setLongItemClickListener(mLongItemClickListener: LongItemClickListener) {
        this.mLongItemClickListener = mLongItemClickListener
    }

    override fun convert(holder: BaseViewHolder, item: FileInfo) {
        // fitCenter scales the type icon to fit inside the ImageView without cropping it.
        Glide.with(context).load(FileUtil.getFileTypeImageId(context, item.filePath)).fitCenter()
            .into(holder.getView<ImageView>(R.id.imageView))
        holder.setText(R.id.tvTitle, item.fileName)
        holder.setText(R.id.tvTime, item.time)
        holder.setText(R.id.tvSize, FileUtil.FormetFileSize(item.fileSize))
        // The tap handler is attached only if a listener exists at bind time, so
        // setOnLayoutListener should be called before rows are bound. Rows bound earlier get no
        // new tap handler until they are rebound.
        if (mOnLayoutListener != null) {
            holder.getView<RelativeLayout>(R.id.layoutView).click {
                // The position is read at tap time, while item is the FileInfo captured when the
                // row was bound, and both are reported together.
                val pos = holder.layoutPosition
                if (mOnLayoutListener != null) {
                    mOnLayoutListener!!.onItemClick(pos, holder.getView<View>(R.id.layoutView), item)
                }
            }
        }
        // Attached on every bind; with no listener set the long press does nothing. Returning
        // false leaves the long press unconsumed.
        holder.getView<RelativeLayout>(R.id.layoutView)
            .setOnLongClickListener(View.OnLongClickListener {
                // The safe call makes a long press a no-op until setLongItemClickListener has been
                // called, and the listener is looked up at press time, so one set after binding
                // still receives the press.
                mLongItemClickListener?.onItemLongClick(holder.layoutPosition, item)
                false
            })



    }

    interface OnLayoutListener {
        fun onItemClick(pos: Int, view: View, item: FileInfo)
    }

    interface LongItemClickListener {
        fun onItemLongClick(pos: Int, item: FileInfo)
    }
}
