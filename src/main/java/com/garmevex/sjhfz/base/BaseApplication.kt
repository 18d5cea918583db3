/*
 * Keeps the application context in a companion field when the process starts, then sets up
 * Preferences and DemoHelper unless SaveUtil.`private` is true.
 */
package com.garmevex.sjhfz.base

import android.app.Application
import android.content.Context

import com.garmevex.sjhfz.chat.DemoHelper
import com.garmevex.sjhfz.chat.Preferences
import com.garmevex.sjhfz.utils.AppGlobals
import com.garmevex.sjhfz.utils.SaveUtil

import org.json.JSONException

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        mContext = applicationContext

        initChatSdk()
    }

    private fun initChatSdk() {

        // When the flag is true, neither helper is initialized, and the chat SDK is left untouched
        // for the whole process.
        if (!SaveUtil.`private`) {

            //初始化SDk
            Preferences.init(this)
            DemoHelper.getInstance().init(this)

        }
    }

    @Throws(JSONException::class)
    private fun initCacheData() {

        //登录账号
        AppGlobals.loginUserAccount()

    }



    companion object {

        // simple name of the companion class
        var TAG = javaClass.simpleName

        private val fontPathRegular = "fonts/PingFang-SC-Regular.otf"
        private val fontPathBold = "fonts/PingFang Bold.ttf"
        private val fontPathMedium = "fonts/PingFang-Medium.ttf"
        private val fontPathGlobal = "fonts/PingFang-Medium.ttf"

        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mContext: Context

        lateinit var instance: Application

    }

}
