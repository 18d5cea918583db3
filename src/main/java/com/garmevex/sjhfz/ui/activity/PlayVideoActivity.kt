/*
 * Plays the video passed in the "url" extra in a JzvdStd player and, for users with a saved token
 * who are not members, cuts playback off after a delay. onResume, and taps on the lin overlay,
 * post message 1 with a 3000 ms delay. The handler then releases all videos, shows the overlay and
 * opens a dialog whose text initView chose by build flavor. Its confirm action also branches on
 * flavor: vivo opens VipActivity, and huawei opens a customer-service chat or the login screen.
 * onDestroy clears pending messages, and onPause releases playback.
 */
package com.garmevex.sjhfz.ui.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.chat.MyChatActivity
import com.garmevex.sjhfz.ui.activity.login.LoginActivity
import com.garmevex.sjhfz.utils.APKVersionCodeUtils
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.utils.click
import com.garmevex.sjhfz.utils.isNotNull
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.mumu.dialog.MMAlertDialog

class PlayVideoActivity : BaseActivity() {
    /**
     * Read from the extra in initData and handed to the player in initView, so initData must run
     * before initView for the player to get a real address.
     */
    var url:String = ""
    /**
     * Assigned in initView only for the vivo and huawei flavors; any other flavor keeps the
     * initial value as the dialog message.
     */
    var dialogstr:String =""
    /**
     * Handles only what == 1, which is the playback cutoff; any other message does nothing beyond
     * the base handling.
     */
    private var handler: Handler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                // Stops every player before the overlay and dialog appear, so the video cannot
                // keep running behind them.
                Jzvd.releaseAllVideos()
                findViewById<LinearLayout>(R.id.lin).visibility = View.VISIBLE
                // The cancel button uses PlayVideoDismissListener, which only closes the dialog;
                // the confirm button uses the listener below.
                MMAlertDialog.showDialog(
                    this@PlayVideoActivity,
                    "提示",
                    dialogstr,
                    "取消",
                    "确定",
                    false,
                    PlayVideoDismissListener,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            // Flavors other than vivo and huawei match no branch, so confirming
                            // only dismisses the dialog.
                            when (APKVersionCodeUtils.getFlavor()) {
                                "vivo" -> {
                                    val intent = Intent(this@PlayVideoActivity, VipActivity::class.java)
                                    startActivity(intent)
                                }
                                "huawei" -> {
                                    // Without a token the user goes to login. With a token, the
                                    // chat opens only if ChatClient reports an earlier login;
                                    // otherwise confirming just dismisses.
                                    if (SaveUtil.getToken().isNotNull()) {
                                        if (ChatClient.getInstance().isLoggedInBefore){
                                            // Registered before the chat screen starts so its rows
                                            // get avatars and nicknames from
                                            // PlayVideoUserProfileProvider.
                                            UIProvider.getInstance().setUserProfileProvider(PlayVideoUserProfileProvider)
                                            val intent = IntentBuilder(this@PlayVideoActivity)
                                                .setTargetClass(MyChatActivity::class.java)
                                                .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                                                .setTitleName("客服")
                                                .setShowUserNick(true)
                                                .build()
                                            startActivity(intent)
                                        }
                                    }else{
                                        startActivity(Intent(this@PlayVideoActivity,LoginActivity::class.java))
                                    }
                                }
                            }
                            // Runs after every branch, including the ones that started nothing.
                            di.dismiss()
                        }
                    })
            }
        }
    }

    override fun start() {

    }

    override fun initData() {
        // getStringExtra gives null when the extra is absent; the fallback keeps url non-null.
        url = intent.getStringExtra("url") ?: ""
    }

    override fun initView() {
        when(APKVersionCodeUtils.getFlavor())
        {
            "vivo" -> {
                dialogstr = "您暂时只能查看3秒视频\n是否前往充值会员"
            }
            "huawei" -> {
                dialogstr = "您暂时只能查看3秒视频\n请联系客服"
            }
        }
        findViewById<ImageButton>(R.id.toolbar_left_image_back).visibility =
            View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_left_image_back).click {
            finish()
        }
        // Loads url with an empty title and starts playing at once; no membership check happens
        // here, so the limit comes only from the delayed message.
        findViewById<JzvdStd>(R.id.jz_video).setUp(
            url,
            ""
        )
        findViewById<JzvdStd>(R.id.jz_video).startVideo()
        // Each qualifying tap queues its own message, so two taps lead to two cutoffs about 3 s
        // after each tap.
        findViewById<LinearLayout>(R.id.lin).click {
            // Same test as onResume: a token is saved and the user is not a member.
            if (isNotNull(SaveUtil.getToken()) && !SaveUtil.getMember()) {
                val message = Message()
                message.what = 1
                handler.sendMessageDelayed(message, (3000).toLong())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // With no token, no timer is posted and the overlay keeps its layout visibility. For a
        // member the overlay is hidden. For a non-member resuming at t = 0, the dialog appears at
        // about t = 3000 ms, and each later resume posts another message.
        if (isNotNull(SaveUtil.getToken())){
            if (!SaveUtil.getMember()){
                val message = Message()
                message.what = 1
                handler.sendMessageDelayed(message, (3000).toLong())
            }else{
                findViewById<LinearLayout>(R.id.lin).visibility = View.GONE
            }
        }
    }

    override fun onBackPressed() {
        // When the player handles back itself, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending cutoff messages so the handler does not touch views or open dialogs after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        // Stops all players whenever the activity leaves the foreground, including when the VIP,
        // chat or login screens open from the dialog.
        Jzvd.releaseAllVideos()
    }


    /**
     * This layout supplies every view looked up by id above.
     */
    override fun layoutId(): Int = R.layout.activity_play_video
}
