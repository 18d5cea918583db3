/*
 * Builds the first home tab, which turns taps on its banner, image, video, document and engineer
 * tiles into launches of other activities. initView looks up each view with requireView() and
 * attaches a click handler through the click extension, so it must run after the layout from
 * layoutId has been inflated. Tiles that lead to the same activity differ only in the string put
 * under the "file" extra. The private goKeFu sets a nickname and avatar callback on the UIProvider
 * singleton, then opens MyChatActivity, but only when the ChatClient reports an earlier login.
 */
package com.garmevex.sjhfz.ui.activity.home

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseFragment
import com.garmevex.sjhfz.bean.LoginResponse
import com.garmevex.sjhfz.chat.MyChatActivity
import com.garmevex.sjhfz.ui.activity.agreement.WebViewActivity
import com.garmevex.sjhfz.ui.activity.file.DocumentActivity
import com.garmevex.sjhfz.ui.activity.file.PhotoActivity
import com.garmevex.sjhfz.ui.activity.file.VideoActivity
import com.garmevex.sjhfz.utils.AppGlobals
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.utils.click
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.chat.OfficialAccount
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.AgentInfo
import com.hyphenate.helpdesk.model.MessageHelper

/**
 * Supplies its layout through layoutId and does all of its setup in initView, leaving initData and
 * start empty.
 */
class Home1Fragment : BaseFragment() {


    companion object {
        /**
         * Passes no arguments Bundle, so each instance starts with no saved state of its own.
         */
        fun newInstance(): Home1Fragment {
            return Home1Fragment()
        }
    }

    override fun layoutId(): Int = R.layout.layout_home_1

    /**
     * requireView() throws IllegalStateException when the fragment has no view yet, so this must
     * only be called once the view exists.
     */
    override fun initView() {

        // The top banner opens WebViewActivity with no extras.
        requireView().findViewById<RelativeLayout>(R.id.rl_top).click {
            var intent = Intent(getActivity(), WebViewActivity::class.java)
            startActivity(intent)

        }


        // The four image tiles all open PhotoActivity and differ only in the "file" value:
        // "qqimg", "wximg", "img" and "allimg".
        requireView().findViewById<LinearLayout>(R.id.home_bt1).click {
            var intent = Intent(getActivity(), PhotoActivity::class.java)
            intent.putExtra("file", "qqimg")
            startActivity(intent)
        }

        requireView().findViewById<LinearLayout>(R.id.home_bt2).click {
            var intent = Intent(getActivity(), PhotoActivity::class.java)
            intent.putExtra("file", "wximg")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.home_bt3).click {
            var intent = Intent(getActivity(), PhotoActivity::class.java)
            intent.putExtra("file", "img")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.home_bt4).click {
            var intent = Intent(getActivity(), PhotoActivity::class.java)
            intent.putExtra("file", "allimg")
            startActivity(intent)
        }


        // The four video tiles open VideoActivity in the same way, with "wxVideo", "qqVideo",
        // "ddVideo" or "video" as the "file" value.
        requireView().findViewById<LinearLayout>(R.id.home_bt5).click {
            var intent = Intent(getActivity(), VideoActivity::class.java)
            intent.putExtra("file", "wxVideo")
            startActivity(intent)
        }


        requireView().findViewById<LinearLayout>(R.id.home_bt6).click {
            var intent = Intent(getActivity(), VideoActivity::class.java)
            intent.putExtra("file", "qqVideo")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.home_bt7).click {
            var intent = Intent(getActivity(), VideoActivity::class.java)
            intent.putExtra("file", "ddVideo")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.home_bt8).click {
            var intent = Intent(getActivity(), VideoActivity::class.java)
            intent.putExtra("file", "video")

            startActivity(intent)
        }

        // The Word, PPT and PDF rows share DocumentActivity and pass "word", "ppt" or "pdf".
        requireView().findViewById<LinearLayout>(R.id.ll_word).click {
            var intent = Intent(getActivity(), DocumentActivity::class.java)
            intent.putExtra("file", "word")
            startActivity(intent)

        }

        requireView().findViewById<LinearLayout>(R.id.ll_ppt).click {

            var intent = Intent(getActivity(), DocumentActivity::class.java)
            intent.putExtra("file", "ppt")
            startActivity(intent)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_pdf).click {

            var intent = Intent(getActivity(), DocumentActivity::class.java)
            intent.putExtra("file", "pdf")
            startActivity(intent)
        }

        // 点击不做任何处理
        requireView().findViewById<LinearLayout>(R.id.home1_phone).click {
        }

        // The statistics call runs before the launch, so the tap is recorded even if the activity
        // fails to start.
        requireView().findViewById<RelativeLayout>(R.id.rl_gcs).click {
            AppGlobals.setStatistics("engineer","工程师")

            var intent = Intent(activity, EngineerH5Activity::class.java)
            startActivity(intent)
        }



    }

    /**
     * 去客服
     */
    private fun goKeFu() {
        // When no earlier login is reported, the method returns without setting the provider or
        // starting anything.
        if (ChatClient.getInstance().isLoggedInBefore) {
            // 必须要登陆后才能开启聊天界面
            // 设置用户昵称和头像回调
            UIProvider.getInstance().userProfileProvider =
                object : UIProvider.UserProfileProvider {
                    // The SDK calls this for each message it renders, so the branches below decide
                    // the sender's name and picture per message.
                    override fun setNickAndAvatar(
                        context: Context,
                        message: Message,
                        avatarView: ImageView,
                        nickView: TextView
                    ) {
                        var agentInfo: AgentInfo? = null
                        var channel: OfficialAccount? = null
                        // For received messages the nickname starts as the sender id from
                        // message.from(), and a non-empty agent nickname replaces it.
                        if (message.direct() == Message.Direct.RECEIVE) {
                            agentInfo = MessageHelper.getAgentInfo(message)
                            channel = message.officialAccount

                            if (nickView != null) {
                                nickView.text = message.from()

                                if (agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)) {
                                    nickView.text = agentInfo.nickname
                                }
                            }

                            if (avatarView != null) {
                                // The default avatar is set first, so it stays if neither the
                                // channel image nor the agent avatar is available. When both are
                                // present, two Glide requests target the same view, and the later
                                // agent request replaces the channel one, so the agent avatar wins
                                // and is the only one circle-cropped.
                                avatarView.setImageResource(R.drawable.hd_default_avatar)

                                if (channel != null && !TextUtils.isEmpty(channel.img)) {
                                    var imgUrl = channel.img
                                    if (!TextUtils.isEmpty(imgUrl)) {
                                        if (!imgUrl.startsWith("http",false)) {
                                            imgUrl = "http:$imgUrl"
                                        }
                                        Glide.with(context).load(imgUrl)
                                            .apply(
                                                RequestOptions.placeholderOf(
                                                    R.drawable.hd_default_avatar
                                                )
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            )
                                            .into(avatarView)
                                    }
                                }

                                if (agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)) {
                                    var imgUrl = agentInfo.avatar
                                    if (!TextUtils.isEmpty(imgUrl)) {
                                        if (!imgUrl.startsWith("http",false)) {
                                            imgUrl = "http:$imgUrl"
                                        }
                                        Glide.with(context).load(imgUrl)
                                            .apply(
                                                RequestOptions.placeholderOf(
                                                    R.drawable.hd_default_avatar
                                                )
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .circleCrop()
                                            )
                                            .into(avatarView)
                                    }
                                }
                            }
                        } else {
                            // For sent messages the avatar comes from the user JSON stored by
                            // SaveUtil. When that value is null or empty, avatarView is not
                            // touched.
                            val data = SaveUtil.getUserBean()
                            if (data != null && data.isNotEmpty()) {
                                // The JSON is read from SaveUtil a second time here, not reused
                                // from data.
                                val userBean =
                                    Gson().fromJson(
                                        SaveUtil.getUserBean(),
                                        LoginResponse.UserBean::class.java
                                    )
                                Glide.with(context).load(userBean.avatar)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.drawable.hd_default_avatar)
                                    .into(avatarView)
                            }
                        }
                    }
                }

            // The built intent targets MyChatActivity with the title "客服" and tells the chat
            // screen to show user nicknames.
            var intent = IntentBuilder(activity)
                .setTargetClass(MyChatActivity::class.java)
                .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                .setTitleName("客服")
                .setShowUserNick(true)
                .build()
            // The provider above was set before this launch, so the chat screen renders with it.
            startActivity(intent)
        }
    }

    /**
     * This fragment has no data to load, so the override stays empty.
     */
    override fun initData() {
    }

    /**
     * The override is empty; this fragment does nothing extra when started.
     */
    override fun start() {
    }

}
