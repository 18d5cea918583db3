/*
 * Lists evaluations of an engineer, with each row showing the user's mobile field, the date and
 * the content text unchanged, with no formatting. The items are EvaluateUserDean entries nested in
 * EngineerBean. BaseQuickAdapter and LoadMoreModule handle holder creation and paging.
 */
package com.garmevex.sjhfz.ui.adapter

import android.annotation.SuppressLint

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.bean.EngineerBean

class WordsAdapter :
    BaseQuickAdapter<EngineerBean.DataDean.SwitchDean.EngineerDean.EvaluateUserDean, BaseViewHolder>(
        R.layout.item_engineer_words
    ),
    LoadMoreModule {
    @SuppressLint("ResourceAsColor")
    override fun convert(
        holder: BaseViewHolder,
        item: EngineerBean.DataDean.SwitchDean.EngineerDean.EvaluateUserDean
    ) {

        holder.setText(R.id.tv_user, item.mobile)
        holder.setText(R.id.tv_time, item.date)
        holder.setText(R.id.tv_content, item.content)
    }
}
