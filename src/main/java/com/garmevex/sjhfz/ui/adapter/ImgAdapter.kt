/*
 * Binds file entries into grid cells with a formatted size, a cover and a checkbox, where a tap
 * notifies the optional item callback and then toggles selection. Each tap changes the item's
 * isSelected flag and selectedItems together, and the checkbox mirrors the flag. Because the list
 * property reads the selection but writes the displayed data, reading it back after an assignment
 * does not return what was assigned. isPhoto chooses between loading the file path as an image and
 * showing a file-type icon.
 */
package com.garmevex.sjhfz.ui.adapter

import android.content.Intent
import android.view.View
import android.widget.CheckBox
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
 * Grid cell showing size and cover with a checkbox. Clicks toggle selection into selectedItems,
 * which getList returns as the live list.
 */
class ImgAdapter() : BaseQuickAdapter<FileInfo, BaseViewHolder>(R.layout.adapter_folder_img),
    LoadMoreModule {
    private var selectedItems: ArrayList<FileInfo> = ArrayList()
    private var mOnItemClickListener: OnItemClickListener? = null
    private var mLongItemClickListener: LongItemClickListener? = null
    lateinit var intent: Intent
    var isPhoto: Boolean = false
    var isMember: Boolean = false
    override fun convert(holder: BaseViewHolder, item: FileInfo) {
        holder.setText(R.id.text, FileUtil.FormetFileSize(item.fileSize));
        if (isPhoto) {
            Glide.with(context).load(item.filePath).into(holder.getView<ImageView>(R.id.iv_cover));
        } else {
            Glide.with(context)
                .load(FileUtil.getFileTypeImageId(context, item.filePath))
                .fitCenter()
                .into(holder.getView<ImageView>(R.id.iv_cover));
        }
        // Clearing any checked-change listener first means setting isChecked from the model below
        // fires no callback while the cell is rebound.
        holder.getView<CheckBox>(R.id.checkbox).setOnCheckedChangeListener(null)
        holder.getView<CheckBox>(R.id.checkbox).isChecked = item.isSelected
        holder.getView<RelativeLayout>(R.id.rl_main).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (mOnItemClickListener != null) {
                        // Runs before the toggle, so the callback sees the selection state the
                        // item had before this tap.
                        mOnItemClickListener!!.onItemClick(holder.layoutPosition, item, isPhoto)
                    }
                    //如果集合里面有当前选中的数据就移除掉
                    if (item.isSelected) {
                        // ArrayList.remove finds the entry by FileInfo equality; the checkbox is
                        // updated directly because no notify call rebinds the cell.
                        selectedItems.remove(item)
                        item.isSelected = false
                        holder.getView<CheckBox>(R.id.checkbox).isChecked = item.isSelected
                    } else {
                        //如果集合里面没有有当前选中的数据就添加进集合
                        selectedItems.add(item)
                        item.isSelected = true
                        holder.getView<CheckBox>(R.id.checkbox).isChecked = item.isSelected
                    }
                }
            })
            setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    // Requires setLongItemClickListener before any long press because of the !!;
                    // returning false leaves the press unconsumed, so a normal click may follow.
                    mLongItemClickListener!!.onItemLongClick(holder.layoutPosition, item)
                    return false
                }
            })
        }
    }

    fun getList(): ArrayList<FileInfo> {
        return selectedItems
    }

    fun isMember(data: Boolean) {
        isMember = data
    }

    /**
     * Read: the selected items, as getList(). Assigned: the items the grid shows, as setList().
     */
    var list: ArrayList<FileInfo>
        /**
         * JvmName gives Java callers selectedList() and showList(...), since a plain getter would
         * clash with the existing getList() signature.
         */
        @JvmName("selectedList") get() = getList()
        @JvmName("showList") set(value) = setList(value)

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
