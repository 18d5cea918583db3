/*
 * A dialog button listener that only dismisses the dialog, whichever button fired it.
 */
package com.garmevex.sjhfz.ui.activity

import android.content.DialogInterface

object VipDismissListener:DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
