/*
 * Sends usage events and signs the device in, first to the app's own server and then to the chat
 * SDK. loginUserAccount posts a device identifier to the login endpoint and stores the returned
 * token through SaveUtil. It then passes the returned chat credentials to login on the main
 * thread. setStatistics reads that same stored token, so events posted before a login completes
 * carry whatever token SaveUtil held then.
 */
package com.garmevex.sjhfz.utils

import android.annotation.SuppressLint
import com.garmevex.sjhfz.base.BaseApplication
import com.garmevex.sjhfz.bean.LoginBean
import com.garmevex.sjhfz.constant.ApiConfig
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback
import com.lzy.okgo.utils.HttpUtils
import com.ut.device.UTDevice
import org.json.JSONException
import org.json.JSONObject

class AppGlobals {
    companion object {

        /**
         * Fire-and-forget: builds a JSON body from the event type and name plus the channel, fixed
         * app id, stored token and version name, and only logs the server's reply or error.
         */
        fun setStatistics(
            type: String, name: String
        ) {
            val json: JSONObject = JSONObject()
            json.put("channel", APKVersionCodeUtils.getFlavor())
            json.put("app_id", 189)
            json.put("fixed", type)
            json.put("fixed_name", name)
            json.put("token", SaveUtil.getToken())
            json.put("version", APKVersionCodeUtils.getVerName(BaseApplication.mContext))
            Logger.d("test", "setStatistics++++++++++++++++ fixed:$type,fixed_name:$name")
            OkHttpUtils.getInstance()
                .postJson(ApiConfig.setCount, json.toString(), object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "setStatistics+++++++ data:$data")
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "setStatistics+++++ meg:$meg")
                    }
                })
        }

        /**
         * JSONObject.put can raise JSONException, which is passed on to the caller instead of
         * being caught here.
         */
        @Throws(JSONException::class)
        fun loginUserAccount() {
            val utdid = UTDevice.getUtdid(BaseApplication.mContext)
            val json = JSONObject()
            json.put("channel", APKVersionCodeUtils.getFlavor())
            json.put("mobile_code", utdid)
            json.put("app_id", 189)
            Logger.d("test", "loginUserAccount++++++++++++++++ json:$json")
            OkHttpUtils.getInstance().postJson(
                ApiConfig.login,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "loginUserAccount+++++++ data received")
                        val bean: LoginBean =
                            Gson().fromJson(data.toString(), LoginBean::class.java)
                        // When the reply has no data object, the stored token is left unchanged
                        // and no chat login happens, unlike onError, which clears it.
                        if (bean.data != null) {
                            SaveUtil.setToken(bean.data.token)

                            // The chat login is posted to the main thread rather than run inside
                            // the network callback, and it uses the credentials from this same
                            // reply.
                            HttpUtils.runOnUiThread(Runnable {
                                login(bean.data.hx_username, bean.data.hx_password)
                            })
                        }
                    }

                    override fun onError(meg: String?) {
                        Logger.d("test", "loginUserAccount+++++ meg:$meg")
                        SaveUtil.setToken(null)
                    }
                })
        }

        private fun getUserToken(): String {
            return SaveUtil.getToken().toString()
        }

        private fun exitUserAccount() {
            SaveUtil.setToken(null)
        }

        /**
         * 登录
         */
        @SuppressLint("TimberArgCount")
        fun login(uname: String, upwd: String) {
            // Skips the chat login when the SDK reports an earlier session, so a later call with
            // different credentials does not switch accounts.
            if (!ChatClient.getInstance().isLoggedInBefore()) {
                ChatClient.getInstance()
                    .login(uname, upwd, object : Callback {
                        override fun onSuccess() {
                            Logger.d("TAG", "+++++++++++++++demo login success!")
                        }

                        override fun onError(code: Int, error: String) {
                            Logger.e("TAG", "++++++++++++++++++login fail,code:$code,error:$error")
                        }

                        override fun onProgress(progress: Int, status: String) {}
                    })
            }

        }

    }
}
