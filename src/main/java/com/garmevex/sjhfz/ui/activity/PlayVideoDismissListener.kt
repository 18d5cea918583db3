/*
 * Cancel listener for the playback-limit dialog; it only dismisses it.
 */
package com.garmevex.sjhfz.ui.activity

import android.content.DialogInterface

object PlayVideoDismissListener: DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
