/*
 * Dialog button listener that closes the dialog whichever button was pressed, shared as one
 * instance.
 */
package com.garmevex.sjhfz.base

import android.content.DialogInterface

object DismissOnClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
