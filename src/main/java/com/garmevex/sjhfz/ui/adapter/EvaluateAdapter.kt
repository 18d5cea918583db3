/*
 * Renders each evaluation label as a single text of its content followed by its count in
 * parentheses with a plus sign. For example, content "Fast" and num 5 show "Fast(5+)".
 */
package com.garmevex.sjhfz.ui.adapter

import android.annotation.SuppressLint

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.bean.EngineerBean

class EvaluateAdapter :
    BaseQuickAdapter<EngineerBean.DataDean.SwitchDean.EngineerDean.EvaluateLabelDean, BaseViewHolder>(R.layout.item_engineer_evalute),
    LoadMoreModule {

    @SuppressLint("ResourceAsColor")
    override fun convert(
        holder: BaseViewHolder, item: EngineerBean.DataDean.SwitchDean.EngineerDean.EvaluateLabelDean
    ) {
        holder.setText(R.id.tv_content, item.content + "(" + item.num + "+)")

    }
}
