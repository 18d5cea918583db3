/*
 * Supplies nicknames and avatars to the support chat screen, and Home4Fragment registers it from
 * the "联系客服" menu row. Received messages show the sender id or the agent's nickname, and a
 * default, official-account or agent avatar. Sent messages show the avatar from the user JSON
 * saved at login. The logic is the same as in InitClickProfileProvider.
 */
package com.garmevex.sjhfz.ui.activity.home

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.bean.LoginResponse
import com.garmevex.sjhfz.utils.SaveUtil
import com.google.gson.Gson
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.model.MessageHelper

object InitViewProfileProvider : UIProvider.UserProfileProvider {
    /**
     * 接口方法由调用者实现, 根据messageId设置头像和昵称
     *
     * @param context
     * @param message 消息体
     * @param imageView 显示头像的view
     * @param textView 显示昵称的view
     */
    override fun setNickAndAvatar(context: Context, message: Message, imageView: ImageView?, textView: TextView?) {
        // For incoming messages, the text view gets the sender id first; a non-empty agent
        // nickname then overwrites it.
        if (message.direct() == Message.Direct.RECEIVE) {
            //             此句代码是显示agentInfo的nickname
            val agentIMInfo = MessageHelper.getAgentInfo(message)
            val officialAccount = message.officialAccount

            if (textView != null) {
                textView.text = message.from()
                if (agentIMInfo != null) {
                    if (!TextUtils.isEmpty(agentIMInfo.nickname)) {
                        textView.text = agentIMInfo.nickname
                    }
                }
            }
            if (imageView != null) {
                // The default avatar is set at once, then up to two Glide loads follow: the
                // official account image, then the agent avatar. The second load takes over the
                // same ImageView, so the circle-cropped agent avatar shows when both are present.
                imageView.setImageResource(R.drawable.hd_default_avatar)
                if (officialAccount != null) {
                    val avatarUrl = officialAccount.img
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        // A value lacking the "http" prefix (which "https" also has) is turned
                        // into a URL by prepending "http:", as for an address starting with "//".
                        val url = if (avatarUrl.startsWith("http")) avatarUrl else "http:$avatarUrl"
                        Glide.with(context).load(url).apply(
                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar).diskCacheStrategy(
                                DiskCacheStrategy.ALL
                            )
                        )
                            .into(imageView)
                    }
                }
                if (agentIMInfo != null) {
                    val agentIMAvatar = agentIMInfo.avatar
                    if (!TextUtils.isEmpty(agentIMAvatar)) {
                        val url = if (agentIMAvatar.startsWith("http")) agentIMAvatar else "http:$agentIMAvatar"
                        Glide.with(context).load(url).apply(
                            RequestOptions.placeholderOf(R.drawable.hd_default_avatar).diskCacheStrategy(
                                DiskCacheStrategy.ALL
                            ).circleCrop()
                        )
                            .into(imageView)
                    }
                }
            }
        } else {
            // Outgoing messages take their avatar from the saved LoginResponse.UserBean JSON, and
            // the nickname view is left as it is. Nothing is loaded when that JSON is null or
            // empty, and a null imageView throws at the !!.
            if (!SaveUtil.userBean.isNullOrEmpty()) {
                val bean = Gson().fromJson(SaveUtil.userBean, LoginResponse.UserBean::class.java)
                Glide.with(context)
                    .load(bean.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.hd_default_avatar)
                    .into(imageView!!)
            }
        }
    }
}
