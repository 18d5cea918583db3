/*
 * Fills the avatar and nickname views for each helpdesk chat message. For received messages the
 * nickname is the sender id, replaced by the agent nickname when one exists. The avatar starts as
 * the default drawable, then the robot image loads, then the agent avatar loads circle-cropped.
 * When both exist, the later Glide request on the same view wins. For the user's own messages,
 * only the avatar is set, from the user bean JSON stored in SaveUtil.
 */
package com.garmevex.sjhfz.ui.activity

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

object PlayVideoUserProfileProvider : UIProvider.UserProfileProvider {
    override fun setNickAndAvatar(context: Context, message: Message, userAvatarView: ImageView?, userNickView: TextView?) {
        val direct = message.direct()
        // Any direction other than RECEIVE is treated as the user's own message.
        if (direct == Message.Direct.RECEIVE) {
            //获取消息发送方扩展字段，获得该消息的客服信息
            //Notice: get the agent information from extension of message
            val agentInfo = MessageHelper.getAgentInfo(message)
            // Either value may be null, and each is checked before use.
            val robotInfo = message.officialAccount
            if (userNickView != null) {
                //获取消息发送方昵称，有客服昵称时优先显示
                userNickView.text = message.from()
                if (agentInfo != null && !TextUtils.isEmpty(agentInfo.nickname)) {
                    userNickView.text = agentInfo.nickname
                }
            }
            if (userAvatarView != null) {
                // The default is set first, so a view reused from an earlier row does not keep an
                // old image when no address exists.
                userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                if (robotInfo != null && !TextUtils.isEmpty(robotInfo.img)) {
                    val robotAvatar = robotInfo.img
                    if (!TextUtils.isEmpty(robotAvatar)) {
                        var imgUrl = robotAvatar
                        if (!robotAvatar.startsWith("http")) {
                            imgUrl = "http:$robotAvatar"
                        }
                        Glide.with(context)
                            .load(imgUrl)
                            .apply(
                                RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                            )
                            .into(userAvatarView)
                    }
                }
                // Runs after the robot load, so an agent avatar replaces the robot image on the
                // same view.
                if (agentInfo != null && !TextUtils.isEmpty(agentInfo.avatar)) {
                    val avatarUrl = agentInfo.avatar
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        var imgUrl = avatarUrl
                        if (!avatarUrl.startsWith("http")) {
                            imgUrl = "http:$avatarUrl"
                        }
                        Glide.with(context)
                            .load(imgUrl)
                            .apply(
                                RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .circleCrop()
                            )
                            .into(userAvatarView)
                    }
                }
            }
        } else {
            //展示自己头像
            if (!SaveUtil.getUserBean().isNullOrEmpty()){
                // Parsed again on every call, and only the avatar field is used. This branch
                // dereferences userAvatarView with !!, so callers must pass one whenever a user
                // bean is saved.
                val bean = Gson().fromJson(SaveUtil.getUserBean(), LoginResponse.UserBean::class.java)
                Glide.with(context)
                    .load(bean.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.hd_default_avatar)
                    .into(userAvatarView!!)
            }
        }
    }

}
