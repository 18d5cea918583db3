/*
 * Shows a list of drawable ids as icons, one per row, by handing each list entry to the row's
 * ImageView when it is bound. Callers fill or replace list directly, and the adapter sends no
 * change notifications for those edits itself.
 */
package com.garmevex.sjhfz.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.garmevex.sjhfz.R

class MyAdapter : RecyclerView.Adapter<MyAdapter.ViewHolder>() {

    var list: MutableList<Int> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_rvone, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The entry goes straight to setImageResource, so every value in list must be a valid
        // drawable resource id.
        holder.ivIcon.setImageResource(list.get(position))
    }

    /*** 获取数据数量* @return count*/
    override fun getItemCount(): Int {
        return list.size
    }

    /*** ViewHolder持有每个Item的的所有界面元素**/
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Looked up once per holder, so rebinding a recycled row reuses the same view reference.
         */
        var ivIcon: ImageView = itemView.findViewById(R.id.iv_item_icon)

    }
}
