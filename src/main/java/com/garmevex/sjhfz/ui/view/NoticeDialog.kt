package com.garmevex.sjhfz.ui.view

/**
 * The dialog a NoticeDialogListAdapter lists its options in; it reports the tapped option.
 */
class NoticeDialog {
    var mOnClickItemListener: OnClickItemListener? = null

    fun interface OnClickItemListener {
        fun onItemClick(position: Int, text: String?)
    }
}
