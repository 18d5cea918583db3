/*
 * Builds a consent dialog for the user agreement and privacy policy from a layout. Its explanatory
 * text is assembled from SpannableString pieces, and each bracketed title opens ClauseActivity or
 * PrivateActivity when tapped. build creates the Dialog, binds the three text views, assembles the
 * text and wires the confirm and cancel buttons; the chained setters then adjust cancel text,
 * cancelability and callbacks, and show displays it. build must run before show, setCancelText or
 * setCancelable, because dialog and the views are lateinit. Callbacks are read only at click time,
 * so they may be set before or after build.
 */
package com.garmevex.sjhfz.ui.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.ui.activity.agreement.ClauseActivity
import com.garmevex.sjhfz.ui.activity.agreement.PrivateActivity
import com.garmevex.sjhfz.utils.MyClickText

/**
 * Remark: 用户协议，隐私政策弹窗
 */
class ActionServicePrivateDialog {

    private lateinit var tvConfirm: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvExplain: TextView
    /**
     * Both callbacks are optional; with null, a button click only dismisses the dialog.
     */
    var mOnClickListener: OnClickListener? = null
    var mOnCancelListener: OnCancelListener? = null

    fun interface OnClickListener{
        fun onClick()
    }

    fun interface OnCancelListener{
        fun onClick()
    }

    private lateinit var dialog:Dialog

    /**
     * Returns this so setters and show can be chained; calling build again replaces the dialog and
     * views.
     */
    fun build(context: Context) : ActionServicePrivateDialog{
        dialog= Dialog(context, R.style.add_dialog)
        dialog.setContentView(R.layout.layout_dialog_service_private)
        tvConfirm=dialog.findViewById(R.id.tvConfirm)
        tvCancel=dialog.findViewById(R.id.tvCancel)
        tvExplain=dialog.findViewById(R.id.tvExplain)
        val sp1 = SpannableString("请您务必审慎阅读、充分理解")
        val sp2 = SpannableString("《用户协议》")
        // The context must be an Activity, or this cast throws; after it Kotlin treats context as
        // Activity for the later spans.
        sp2.setSpan(object : MyClickText(context as Activity) {
            override fun onClick(widget: View) {
                context.startActivity(Intent(context, ClauseActivity::class.java))
            }
        }, 0, sp2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val sp5 = SpannableString("和")
        val sp3 = SpannableString("《隐私政策》")
        sp3.setSpan(object : MyClickText(context){
            override fun onClick(widget: View) {
                context.startActivity(Intent(context,PrivateActivity::class.java))
            }
        }, 0, sp3.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The leading newline puts this paragraph on its own line, directly after the second
        // policy link.
        val sp4 =  SpannableString("\n。本应用在使用过程中需要连接网络，为了正常使用拍摄，录像,悬浮窗等功能,会向您申请相机，存储，录音，在其他应用之上显示内容等权限。针对收集敏感个人信息、向第三方共享您的信息，以及获取设备系统权限，我们都将单独征得您的同意。此外，您还可以访问、更正、删除您的个人信息，我们为您提供了注销、投诉等多种不同方式，更好地保护您的个人信息。若您点击“拒绝”，则您代表您无法接受该协议，会为您自动退出本App。\n您可阅读完整版")
        val sp6 = SpannableString("《用户协议》")
        sp6.setSpan(object : MyClickText(context) {
            override fun onClick(widget: View) {
                context.startActivity(Intent(context, ClauseActivity::class.java))
            }
        }, 0, sp6.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val sp7 = SpannableString("和")
        val sp8 = SpannableString("《隐私政策》")
        sp8.setSpan(object : MyClickText(context){
            override fun onClick(widget: View) {
                context.startActivity(Intent(context,PrivateActivity::class.java))
            }
        }, 0, sp8.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val sp9 = SpannableString("了解详细信息。如你同意，请点击“同意”开始接受我们的服务。")

        // Without LinkMovementMethod the TextView would not pass taps to the clickable spans, so
        // no link would open.
        tvExplain.movementMethod = LinkMovementMethod.getInstance()
        // The append order fixes the sentence order: intro, the two links, the body, the two links
        // again, and the closing line.
        tvExplain.append(sp1)
        tvExplain.append(sp2)
        tvExplain.append(sp5)
        tvExplain.append(sp3)
        tvExplain.append(sp4)
        tvExplain.append(sp6)
        tvExplain.append(sp7)
        tvExplain.append(sp8)
        tvExplain.append(sp9)

        tvConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (mOnClickListener != null) {
                    mOnClickListener?.onClick()
                }
                // Dismiss runs after the callback and whether or not a callback is set.
                dialog.dismiss()
            }
        })
        tvCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (mOnCancelListener != null) {
                    mOnCancelListener?.onClick()
                }
                dialog.dismiss()
            }
        })
        return this
    }

    fun show(){
        dialog.show()
    }

    /**
     * Needs build first, since tvCancel is set only there.
     */
    fun setCancelText(cancelText: String):ActionServicePrivateDialog{
        tvCancel.text = cancelText
        return this
    }

    fun setCancelable(b: Boolean):ActionServicePrivateDialog {
        dialog.setCancelable(b)
        return this
    }

    fun setOnClickListener(mOnClickListener: OnClickListener):ActionServicePrivateDialog {
        this.mOnClickListener = mOnClickListener
        return this
    }

    fun setOnCancelListener(mOnCancelListener: OnCancelListener):ActionServicePrivateDialog{
        this.mOnCancelListener = mOnCancelListener
        return this
    }
}
