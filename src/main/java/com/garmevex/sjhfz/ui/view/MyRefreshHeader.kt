/*
 * Classic SmartRefreshLayout pull header recolored in its constructor: background and primary
 * color take colorPrimaryDark, and the accent color is white.
 */
package com.garmevex.sjhfz.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.garmevex.sjhfz.R
import com.scwang.smart.refresh.header.ClassicsHeader

/**
 * Remark: 刷新顶部样式
 */
class MyRefreshHeader : ClassicsHeader{

    /**
     * The default null attributeSet lets code create it with only a context.
     */
    constructor(context: Context,attributeSet: AttributeSet? = null):super(context,attributeSet){
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        setPrimaryColor(ContextCompat.getColor(context,R.color.colorPrimaryDark))
        setAccentColor(ContextCompat.getColor(context,R.color.white))
    }
}
