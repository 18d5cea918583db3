/*
 * Supplies the nickname and avatar for each chat message row in the helpdesk UI, and takes effect
 * once it is registered through UIProvider. Incoming messages use the sender id or the agent's
 * nickname, and an avatar from the official account image or the agent's avatar. Outgoing messages
 * use only the avatar of the logged-in user, which is parsed from the JSON stored in
 * SaveUtil.userBean.
 */
package com.garmevex.sjhfz.ui.activity.file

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
import com.hyphenate.chat.OfficialAccount
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.model.AgentInfo
import com.hyphenate.helpdesk.model.MessageHelper

/**
 * A single stateless instance, so it can be handed to UIProvider each time a chat screen is
 * opened.
 */
object AgentProfileProvider : UIProvider.UserProfileProvider {
    override fun setNickAndAvatar(
        context: Context?,
        message: Message,
        userAvatarView: ImageView?,
        usernickView: TextView?
    ) {
        if (message.direct() == Message.Direct.RECEIVE) {
            val info: AgentInfo? = MessageHelper.getAgentInfo(message)
            val account: OfficialAccount? = message.getOfficialAccount()
            if (usernickView != null) {
                // The sender id goes in first so the nickname is never left blank when the agent
                // info is missing or has an empty nickname.
                usernickView.text = message.from()
                if (info != null && !TextUtils.isEmpty(info.getNickname())) {
                    usernickView.text = info.getNickname()
                }
            }
            userAvatarView?.let {
                // The default drawable is set first, so the view shows it when neither image URL
                // is present rather than whatever image it held before.
                userAvatarView.setImageResource(R.drawable.hd_default_avatar)
                //设置机器人头像
                if (account != null && !TextUtils.isEmpty(account.getImg())) {
                    val url: String = account.getImg()
                    if (!TextUtils.isEmpty(url)) {
                        var imgUrl = url
                        if (!imgUrl.startsWith("http")) {
                            imgUrl = "http:$url"
                        }
                        Glide.with(context!!)
                            .load(imgUrl)
                            .apply(
                                RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                            )
                            .into(userAvatarView)
                    }
                }

                //设置客服头像
                if (info != null && !TextUtils.isEmpty(info.getAvatar())) {
                    // This load targets the same view as the account image. Glide replaces the
                    // earlier request on that target, so when both URLs exist the circle-cropped
                    // agent avatar is the one that ends up shown.
                    val url: String = info.getAvatar()
                    if (!TextUtils.isEmpty(url)) {
                        var imgUrl = url
                        if (!imgUrl.startsWith("http")) {
                            imgUrl = "http:$url"
                        }
                        Glide.with(context!!)
                            .load(imgUrl)
                            .apply(
                                RequestOptions.placeholderOf(R.drawable.hd_default_avatar)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL).circleCrop()
                            )
                            .into(userAvatarView)
                    }
                }
            }
        } else {
            // For outgoing messages the nickname view is left untouched, and nothing is loaded
            // when no user JSON has been saved.
            if (!SaveUtil.userBean.isNullOrEmpty()) {
                var userInfo = Gson().fromJson(
                    SaveUtil.userBean,
                    LoginResponse.UserBean::class.java
                )
                Glide.with(context!!).load(userInfo.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.hd_default_avatar)
                    .into(userAvatarView!!)


            }
        }
    }
}
