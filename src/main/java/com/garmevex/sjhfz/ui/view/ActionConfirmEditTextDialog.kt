/*
 * Shows a text-entry dialog with a title, an input field and confirm and cancel buttons, all wired
 * in the constructor, while the chained setters adjust texts, visibility and allowed characters
 * before show. Confirm passes the EditText itself to mOnClickListener so the caller reads its
 * content, and cancel calls mOnCancelListener. Both buttons then close the keyboard through
 * KeybordS and dismiss the dialog, and a listener that was never set is skipped.
 */
package com.garmevex.sjhfz.ui.view

import android.app.Dialog
import android.content.Context
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.utils.KeybordS

class ActionConfirmEditTextDialog(context: Context) {
    private var dialog: Dialog = Dialog(context, R.style.add_dialog_whrite)
    private var tvConfirm: TextView
    private var tvCancel: TextView
    private var tvTitle: TextView
    private var etContent: EditText

    init {
        dialog.setContentView(R.layout.layout_dialog_confirm_edittext)

        tvConfirm = dialog.findViewById(R.id.tvConfirm)
        tvCancel = dialog.findViewById(R.id.tvCancel)
        tvTitle = dialog.findViewById(R.id.tvTitle)
        etContent = dialog.findViewById(R.id.etContent)

        // Keyboard and focus are requested at construction, before show is called.
        KeybordS.openKeybord(etContent, context)
        etContent.requestFocus()
        tvConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Runs before dismiss, so the field still holds what was typed when the listener
                // reads it.
                mOnClickListener?.onClick(etContent)
                KeybordS.closeKeybord(etContent, context)
                dialog.dismiss()
            }
        })
        tvCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mOnCancelListener?.onCancel()
                KeybordS.closeKeybord(etContent, context)
                dialog.dismiss()
            }
        })
    }

    fun show() {
        dialog.show()
    }


    fun setTitle(t: String): ActionConfirmEditTextDialog {
        tvTitle.text = t
        return this
    }

    fun setTitleVisibility(b: Boolean): ActionConfirmEditTextDialog {
        // Only ever shows the title; passing false leaves visibility unchanged, so hiding needs
        // setTitleGone.
        if (b) {
            tvTitle.visibility = View.VISIBLE
        }
        return this
    }

    fun setContentHint(t: String): ActionConfirmEditTextDialog {
        etContent.hint = t
        return this
    }

    fun setContentText(s: String): ActionConfirmEditTextDialog {
        etContent.setText(s)
        return this
    }

    fun setConfirmText(s: String): ActionConfirmEditTextDialog {
        tvConfirm.text = s
        return this
    }

    fun setCancelText(s: String): ActionConfirmEditTextDialog {
        tvCancel.text = s
        return this
    }

    fun setTitleGone(): ActionConfirmEditTextDialog {
        tvTitle.visibility = View.GONE
        return this
    }

    /**
     * Null until setOnClickListener is called; while null, confirm only closes the keyboard and
     * dismisses.
     */
    var mOnClickListener: OnClickListener? = null

    interface OnClickListener {
        fun onClick(etContent: EditText)
    }

    var mOnCancelListener: OnCancelListener? = null

    interface OnCancelListener {
        fun onCancel()
    }

    fun setOnClickListener(mOnClickListener: OnClickListener): ActionConfirmEditTextDialog {
        this.mOnClickListener = mOnClickListener
        return this
    }

    fun setOnCancelListener(mOnCancelListener: OnCancelListener): ActionConfirmEditTextDialog {
        this.mOnCancelListener = mOnCancelListener
        return this
    }

    fun setContentJustInputNumberInt(): ActionConfirmEditTextDialog {
        // Digits only, with no sign or decimal point: "12" can be typed but "-5" or "1.5" cannot.
        etContent.keyListener = DigitsKeyListener.getInstance("0123456789")
        etContent.inputType = InputType.TYPE_CLASS_NUMBER
        return this
    }

    fun setDigist(digist:String): ActionConfirmEditTextDialog {
        // Replaces the key listener so only characters in digist can be typed, for example
        // "0123456789." also allows a decimal point; inputType is left as it was.
        etContent.keyListener = DigitsKeyListener.getInstance(digist)
        return this
    }

}
