/*
 * Shows a splash screen, asks the server how long to keep it up, waits that long, then either
 * shows a service and privacy agreement dialog or opens the home screen. A failed time request
 * falls back to a fixed three-second wait through intentTime. The shared handler holds each
 * delayed step so onDestroy can drop them. requestChannel and requestUserDetail form a chain: the
 * first entry's channel status decides whether to go home or fetch user details, and those details
 * decide between the VIP screen and home.
 */
package com.garmevex.sjhfz.ui.activity.guide

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseApplication
import com.garmevex.sjhfz.bean.ChannelBean
import com.garmevex.sjhfz.bean.UserDetailBean
import com.garmevex.sjhfz.bean.VipSetBean
import com.garmevex.sjhfz.constant.ApiConfig
import com.garmevex.sjhfz.ui.activity.VipActivity
import com.garmevex.sjhfz.ui.activity.home.HomeActivity
import com.garmevex.sjhfz.ui.view.ActionServicePrivateDialog
import com.garmevex.sjhfz.utils.APKVersionCodeUtils
import com.garmevex.sjhfz.utils.Logger
import com.garmevex.sjhfz.utils.OkHttpUtils
import com.garmevex.sjhfz.utils.SaveUtil
import com.google.gson.Gson
import org.json.JSONObject

class SplashActivity  : AppCompatActivity() {

  /**
   * Built during construction, so its posted runnables run on the thread that created the
   * activity; one instance lets onDestroy clear every pending step at once.
   */
  private val handler = Handler()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_splash)

    getTime()



  }


  private fun getTime() {
    var json = JSONObject().apply {
      put("app_id", 189)
    }


    OkHttpUtils.getInstance().postJson(ApiConfig.requestOpenTime, json.toString(), object : OkHttpUtils.HttpCallBack {

      override fun onSuccess(data: JSONObject) {
        Logger.d("", "getTime++++++++++++++++++++++$data")

        // Default delay in milliseconds, used when the reply has no data; open_time is read as
        // seconds, so open_time 2 gives a 2000 ms wait.
        var openTime = 3000

        val bean = Gson().fromJson(data.toString(), VipSetBean.DataBeanX::class.java)
        if (bean.data != null) {
          openTime = bean.data.open_time*1000
        }
        handler.postDelayed(object : Runnable {
          override fun run() {
            checkServicePrivate()
          }
        }, openTime.toLong())
      }

      // A failed request still moves on, after the same three-second default wait.
      override fun onError(meg: String?) {
        Logger.d("test", "获取支付信息 meg:$meg")

        intentTime()
      }
    })
  }

  override fun onDestroy() {
    super.onDestroy()
    // Leaving the splash early drops the pending move on.
    handler.removeCallbacksAndMessages(null)
  }

  fun intentTime(){
    handler.postDelayed(object : Runnable {
      override fun run() {
        checkServicePrivate()
      }
    }, 3000)

  }

  //检测用户服务协议隐私协议
  fun checkServicePrivate(){
      // A reply handled after the splash was left still posts this step; it then does nothing.
      if (isDestroyed) return
      // With the flag set, the dialog decides the next step: agreeing opens home, while cancelling
      // only closes the splash and opens nothing.
      if(SaveUtil.private){
          ActionServicePrivateDialog()
                  .build(this)
                  .setOnClickListener(object :ActionServicePrivateDialog.OnClickListener{
                      override fun onClick() {

                        // Clearing the flag before leaving means later launches skip the dialog
                        // and take the gotoHome branch.
                        SaveUtil.private = false
                        startActivity(Intent(this@SplashActivity,HomeActivity::class.java))
                        finish()

                      }
                  })
                  .setOnCancelListener(object : ActionServicePrivateDialog.OnCancelListener{
                      override fun onClick() {
                          finish()
                      }

                  }).show()
      }else{
        Log.d(BaseApplication.TAG, "checkServicePrivate: +++++++++"+SaveUtil.getToken())
        gotoHome()
      }

  }

    private fun gotoHome() {
        startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
        finish()
    }

    private  fun requestUserDetail(loginNum : Int) {
    var json = JSONObject().apply {
      put("token", SaveUtil.getToken())
    }
    Logger.d("test", "用户详情 json:$json")

    OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {

      override fun onSuccess(data: JSONObject) {
        Logger.d("test", "用户详情+++++++++++++++ data:$data")
        val gson = Gson().fromJson(data.toString(), UserDetailBean::class.java)
        // Without user data there is nothing to compare, so the user goes home.
        if(gson.data==null){
          var intent = Intent(this@SplashActivity, HomeActivity::class.java)
          startActivity(intent)
          finish()
          return
        }

        // A null member_time is treated as having no membership; with loginNum 3, a login_num of 2
        // from a non-tourist opens the VIP screen with the login extra, while a login_num of 4
        // goes home.
        if (gson.data.member_time == null) {
          if (gson.data.login_num <= loginNum
            && gson.data.is_tourist != 1
          ) {
            var intent = Intent(this@SplashActivity, VipActivity::class.java)
            intent.putExtra("login","login")
            startActivity(intent)
            finish()

          }else{
            var intent = Intent(this@SplashActivity, HomeActivity::class.java)
            startActivity(intent)
            finish()
          }

        } else {
          var intent = Intent(this@SplashActivity, HomeActivity::class.java)
          startActivity(intent)
          finish()
        }

      }

      // Any failure to fetch user details falls back to the home screen.
      override fun onError(meg: String?) {
        var intent = Intent(this@SplashActivity, HomeActivity::class.java)
        startActivity(intent)
        finish()
      }
    })
  }

    private fun requestChannel() {
    var json = JSONObject().apply {
      put("token", SaveUtil.getToken())
      put("app_id", 189)
      put("code", APKVersionCodeUtils.getFlavor())
    }
    Logger.d("test", "获取支付信息+++++ json:$json")

    OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {

      override fun onSuccess(data: JSONObject) {
        Logger.d("test", "获取支付信息+++++ data:$data")
        val bean = Gson().fromJson(data.toString(), ChannelBean::class.java)
        // Only the first entry's status is checked: -1 goes home, 1 passes statusNum on as the
        // login threshold, and any other value starts nothing, leaving the splash on screen.
        if (!bean.data.isNullOrEmpty()) {
          when (bean.data[0].status) {
            -1 -> {
              var intent = Intent(this@SplashActivity, HomeActivity::class.java)
              startActivity(intent)
              finish()
            }
            1 -> {
              Log.d(BaseApplication.TAG, "onSuccess: +++++++++++" + bean.data[0].statusNum)
              requestUserDetail(bean.data[0].statusNum)
            }
          }
        } else {
          var intent = Intent(this@SplashActivity, HomeActivity::class.java)
          startActivity(intent)
          finish()
        }
      }

      // Any failure to fetch channel data also sends the user home.
      override fun onError(meg: String?) {
        var intent = Intent(this@SplashActivity, HomeActivity::class.java)
        startActivity(intent)
        finish()
      }
    })
  }


}
