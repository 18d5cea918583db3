/*
 * Gives fragments a shared skeleton: the view is inflated from layoutId(), and once the host
 * activity exists initData() then initView() run. Toolbar helpers toggle views looked up in the
 * host activity. One loading dialog and one toast are kept in fields, and each show call replaces
 * the previous one after dismissing or cancelling it.
 */
package com.garmevex.sjhfz.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.utils.ObjectOperateLock
import com.mumu.dialog.MMLoading
import com.mumu.dialog.MMToast

abstract class BaseFragment: Fragment() {

    val TAG: String = this::class.java.simpleName

    /**
     * Built on first access by FragmentOperateLockFactory, so each fragment instance gets its own
     * lock.
     */
    val operateLock by lazy(FragmentOperateLockFactory)

    private var mmLoading : MMLoading? = null
    private var mmToast : MMToast? =null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so layout params on the layout's root are not resolved against
        // the container.
        return  inflater.inflate(layoutId(),null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Subclasses can rely on initData having run before initView.
        initData()
        initView()
    }

    abstract fun layoutId(): Int

    abstract fun initData()

    abstract fun initView()

    abstract fun start()

    open fun showLoading1(){
        // Each lookup yields null when the fragment is detached or the id is missing from the
        // activity's layout, and the call then does nothing.
        activity?.findViewById<TextView>(R.id.toolbar_title)?.visibility=View.GONE
        activity?.findViewById<ImageView>(R.id.toolbar_loading)?.visibility=View.VISIBLE

    }
    open fun hideLoading1(){
        activity?.findViewById<TextView>(R.id.toolbar_title)?.visibility=View.VISIBLE
        activity?.findViewById<ImageView>(R.id.toolbar_loading)?.visibility=View.GONE
        activity?.findViewById<ImageView>(R.id.toolbar_loading)?.clearAnimation()
    }

    open fun isLoading() : Boolean {
        var isLoading:Boolean=false
        // Reflects the toolbar loading image, not the mmLoading dialog; returns false when the
        // activity or the view is missing.
        if(activity?.findViewById<ImageView>(R.id.toolbar_loading)?.visibility==View.VISIBLE){
            isLoading=true
        }
        return isLoading
    }

    open fun showSearchLoading(){
        activity?.findViewById<ImageView>(R.id.toolbar_subtitle_image)?.visibility=View.GONE

    }
    open fun hideSearchLoading(){
        activity?.findViewById<ImageView>(R.id.toolbar_subtitle_image)?.visibility=View.VISIBLE
    }
    open fun showLoading(context: Context?) {
        if (mmLoading == null){
            // Cannot be closed by back press or an outside touch, so it stays until code dismisses
            // it, as hideLoading does.
            mmLoading = MMLoading.Builder(context)
                    .setMessage("加载中...")
                    .setCancelable(false)
                    .setCancelOutside(false)
                    .create()
        }else{
            // A dialog that is already up is dismissed before the new one is built, so at most one
            // is on screen, and the newest context is used.
            mmLoading!!.dismiss()
            mmLoading = MMLoading.Builder(context)
                    .setMessage("加载中...")
                    .setCancelable(false)
                    .setCancelOutside(false)
                    .create()
        }
        mmLoading!!.show()
    }
    /**
     * Same flow as the single-argument overload, but it shows the caller's message.
     */
    open fun showLoading(context: Context?,msg:String?) {
        if (mmLoading == null){
            mmLoading = MMLoading.Builder(context)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setCancelOutside(false)
                    .create()
        }else{
            mmLoading!!.dismiss()
            mmLoading = MMLoading.Builder(context)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setCancelOutside(false)
                    .create()
        }
        mmLoading!!.show()
    }

    open fun hideLoading() {

        if (mmLoading != null){
            if (mmLoading!!.isShowing){
                mmLoading!!.dismiss()
            }
        }
    }

    open fun showToastSuccess(context: Context?,msg:String?) {
        if (mmToast == null){
            mmToast = MMToast.Builder(context)
                    .setMessage(msg)
                    .setSuccess(true)
                    .create()
        }else{
            // Success and failure toasts share this one field, so a new toast of either kind
            // cancels the previous one.
            mmToast!!.cancel()
            mmToast = MMToast.Builder(context)
                    .setMessage(msg)
                    .setSuccess(true)
                    .create()
        }
        mmToast?.show()
    }

    open fun showToastFailure(context: Context?,msg:String?) {
        if (mmToast == null){
            mmToast = MMToast.Builder(context)
                    .setMessage(msg)
                    .setSuccess(false)
                    .create()
        }else{
            mmToast!!.cancel()
            mmToast = MMToast.Builder(context)
                    .setMessage(msg)
                    .setSuccess(false)
                    .create()
        }
        mmToast?.show()
    }


}
