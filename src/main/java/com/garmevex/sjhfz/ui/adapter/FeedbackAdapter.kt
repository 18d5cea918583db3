package com.garmevex.sjhfz.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garmevex.sjhfz.R

/**
 * The feedback's pictures, then, while there are fewer than max, a cell to add one: its
 * position is list.size.
 */
class FeedbackAdapter(private val context: Context, private val list: MutableList<String>, private val max: Int) :
    RecyclerView.Adapter<FeedbackAdapter.ViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View?, i: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val picture: ImageView = view.findViewById(R.id.picture)
    }

    fun addData(path: String) {
        if (list.size < max) {
            list.add(path)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feedback_picture, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position < list.size) {
            Glide.with(context).load(list[position]).into(holder.picture)
        } else {
            holder.picture.setImageResource(R.drawable.image_add)
        }
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(it, holder.layoutPosition) }
    }

    override fun getItemCount() = if (list.size < max) list.size + 1 else list.size
}
