/*
 * Binds file entries into selectable rows showing name, formatted size and time. A row tap first
 * notifies the optional item callback, then flips the item's isSelected flag and adds or removes
 * the same object in selectedItems, so the flag and the list change together. isPhoto, set before
 * binding, decides whether the cover loads the file path itself or a file-type icon.
 */
package com.garmevex.sjhfz.ui.adapter

import android.content.Intent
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

/**
 * Lists files with a click toggle for selection. Selected items are collected in selectedItems,
 * and the cover shows either the image or a file-type icon.
 */
class HomeAdapter : BaseQuickAdapter<FileInfo, BaseViewHolder>(R.layout.adapter_folder_data_rv_item),
    LoadMoreModule {
    /**
     * Holds the same FileInfo objects as the adapter data; ArrayList.remove locates an entry by
     * FileInfo equality.
     */
    private var selectedItems: ArrayList<FileInfo> = ArrayList()
    private var mOnItemClickListener: OnItemClickListener? = null
    private var mLongItemClickListener: LongItemClickListener? = null
    lateinit var intent: Intent
    var isPhoto: Boolean = false
    override fun convert(holder: BaseViewHolder, item: FileInfo) {
        holder.setText(R.id.tv_content, item.fileName);
        holder.setText(R.id.tv_size, FileUtil.FormetFileSize(item.fileSize));
        holder.setText(R.id.tv_time, item.time);
        if (isPhoto) {
            Glide.with(context).load(item.filePath).into(holder.getView<ImageView>(R.id.iv_cover));
        } else {
            Glide.with(context).load(FileUtil.getFileTypeImageId(context, item.filePath)).fitCenter().into(holder.getView<ImageView>(R.id.iv_cover));
        }
        // Both listeners are replaced on every bind so they capture the item currently shown in
        // this recycled row.
        holder.getView<RelativeLayout>(R.id.rl_main).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Runs before the toggle, so the callback sees the selection state the item
                    // had before this tap.
                    mOnItemClickListener?.onItemClick(holder.layoutPosition, item, isPhoto)
                    if (item.isSelected) {
                        selectedItems.remove(item)
                        item.isSelected = false
                    } else {
                        selectedItems.add(item)
                        item.isSelected = true
                    }
                    holder.getView<ImageView>(R.id.checkbox)
                        .setSelected(item.isSelected)
                }
            })
            setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    // setLongItemClickListener must be called before any long press because of the
                    // !!; returning false leaves the press unconsumed, so the normal click may
                    // also fire and toggle selection.
                    mLongItemClickListener!!.onItemLongClick(holder.layoutPosition, item)
                    return false
                }
            })
        }
        // Restores the checkbox from the model flag on each bind, so a recycled row does not show
        // another item's state.
        holder.getView<ImageView>(R.id.checkbox).setSelected(item.isSelected)
    }

    fun getList(): ArrayList<FileInfo> {
        return selectedItems
    }

    fun setIsPhoto(isPhoto: Boolean) {
        this.isPhoto = isPhoto
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, item: FileInfo, isPhoto: Boolean)
    }

    interface LongItemClickListener {
        fun onItemLongClick(pos: Int, item: FileInfo)
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener
    }

    fun setLongItemClickListener(mLongItemClickListener: LongItemClickListener) {
        this.mLongItemClickListener = mLongItemClickListener
    }
}
