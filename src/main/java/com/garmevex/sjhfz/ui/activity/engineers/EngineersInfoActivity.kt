/*
 * Shows one engineer's profile, which arrives as a JSON string extra, and lets a logged-in user
 * send a contact request that then opens a help-desk chat. initView parses the engineer and the
 * saved user, fills the text fields, the avatar and two lists, and wires the submit button. On
 * click, three fields are checked and posted with the saved token through OkHttpUtils. On success,
 * if the chat client has logged in before, the code installs a nickname and avatar provider, sends
 * a booking text and starts MyChatActivity. The lateinit fields engineer and userBean are set in
 * initView and read later by the click handler and the provider.
 */
package com.garmevex.sjhfz.ui.activity.engineers

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.bean.EngineerBean
import com.garmevex.sjhfz.bean.LoginResponse
import com.garmevex.sjhfz.chat.MyChatActivity
import com.garmevex.sjhfz.constant.ApiConfig
import com.garmevex.sjhfz.ui.activity.login.LoginActivity
import com.garmevex.sjhfz.ui.adapter.EvaluateAdapter
import com.garmevex.sjhfz.ui.adapter.WordsAdapter
import com.garmevex.sjhfz.utils.OkHttpUtils
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.utils.click
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.hyphenate.helpdesk.model.MessageHelper
import com.makeramen.roundedimageview.RoundedImageView

import org.json.JSONObject

/**
 * 工程师详情页
 */
class EngineersInfoActivity : BaseActivity() {
    /**
     * A counter held in the companion object, so every instance of this activity shares it; it
     * starts at 0.
     */
    companion object {
        var num = 0
    }

    /**
     * Assigned only from the "info" extra in initView; being lateinit, any read before that
     * assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var engineer: EngineerBean.DataDean.SwitchDean.EngineerDean
    override fun layoutId(): Int {
        return R.layout.activity_engineers_info
    }

    /**
     * Reads the extra first, so every later view binding can use engineer, then fills the screen
     * and attaches the submit handler.
     */
    override fun initView() {
        val intent: Intent = this.getIntent()
        if (intent != null) {
            // Gson maps the JSON fields onto EngineerDean by property name; fields missing from
            // the JSON stay at their defaults.
            val info = intent.getStringExtra("info")
            if (info != null) {
                engineer =
                    Gson().fromJson(info, EngineerBean.DataDean.SwitchDean.EngineerDean::class.java)
            } else {
                // With no extra there is nothing to show, so the activity closes and returns
                // before any line that reads engineer.
                finish()
                return
            }
            // Restyles the shared toolbar for a light page with a dark back icon, a white
            // background and the text-colored title.
            setTop("工程师详情")
            findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.black_back2
                )
            )
            findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
            findViewById<TextView>(R.id.toolbar_title).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.text_color
                )
            )

        }
        // A null or empty saved user counts as logged out and sends the user to LoginActivity;
        // otherwise the JSON is parsed into userBean, which the chat avatar provider reads for
        // outgoing messages.
        if (SaveUtil.getUserBean().isNullOrEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        } else {
            userBean =
                Gson().fromJson(SaveUtil.getUserBean(), LoginResponse.UserBean::class.java)
        }
        // The placeholder shows while loading or when the URL fails; DiskCacheStrategy.ALL keeps
        // both the source and the transformed image on disk.
        Glide.with(this)
            .load(engineer.avatar)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.hd_default_avatar)
            .into(findViewById<RoundedImageView>(R.id.engineers_info_avatar))

        findViewById<TextView>(R.id.engineers_info_name).text = engineer.name
        findViewById<TextView>(R.id.engineers_info_level).text = engineer.position
        // Labels are prefixed in the text, so a major of "网络" displays as "擅长：网络".
        findViewById<TextView>(R.id.engineers_info_content).text = "擅长：${engineer.major}"
        findViewById<TextView>(R.id.engineers_info_satisfaction).text = "满意度：${engineer.score}"
        findViewById<TextView>(R.id.engineers_info_content2).text = engineer.service_description
        // Numeric fields are shown through toString, so a worktime of 5 displays as "5".
        findViewById<TextView>(R.id.tv_year).text = engineer.worktime.toString()
        findViewById<TextView>(R.id.tv_server_num).text = engineer.clientnum.toString()
        findViewById<TextView>(R.id.tv_min).text = engineer.responsetime.toString()
        findViewById<TextView>(R.id.tv_description).text = engineer.introduction
        // apply returns the RecyclerView itself, so the following .adapter assignment lands on it;
        // the evaluation labels form a two-column grid, and nested scrolling is off so the list
        // does not scroll on its own.
        findViewById<RecyclerView>(R.id.recyclerViewPinjia).apply {
            layoutManager = GridLayoutManager(this@EngineersInfoActivity, 2)
            isNestedScrollingEnabled = false
        }.adapter = EvaluateAdapter().apply {
            setList(engineer.evaluate_label)
        }
        // User evaluations are listed in a single vertical column, also without scrolling of their
        // own.
        findViewById<RecyclerView>(R.id.recyclerViewLiuYan).apply {
            layoutManager = LinearLayoutManager(this@EngineersInfoActivity)
            isNestedScrollingEnabled = false
        }.adapter = WordsAdapter().apply {
            setList(engineer.evaluate_user)
        }
        // The submit button validates the form, posts it and, on success, opens the chat.
        findViewById<TextView>(R.id.engineers_info_btn).click {
            // Each value is trimmed, so input made only of spaces counts as empty; if any of the
            // three is empty a toast appears and nothing is sent.
            if (findViewById<EditText>(R.id.engineers_info_phone).text.toString().trim()
                    .isEmpty() ||
                findViewById<EditText>(R.id.engineers_info_qq).text.toString().trim()
                    .isEmpty() ||
                findViewById<EditText>(R.id.engineers_info_content1).text.toString().trim()
                    .isEmpty()
            )
                showToastFailure("请填写必要信息")
            else {
                // Without a saved token the click does nothing further and shows no message.
                if (!SaveUtil.getToken().isNullOrEmpty()) {
                    showLoading()
                    // The JSON body carries the token and the three trimmed form values under the
                    // keys the endpoint reads.
                    val params = JSONObject()
                    params.put("token", SaveUtil.getToken())
                    params.put(
                        "mobile",
                        findViewById<EditText>(R.id.engineers_info_phone).text.toString().trim()
                    )
                    params.put(
                        "qq",
                        findViewById<EditText>(R.id.engineers_info_qq).text.toString().trim()
                    )
                    params.put(
                        "content",
                        findViewById<EditText>(R.id.engineers_info_content1).text.toString().trim()
                    )

                    // The body goes out as a JSON string; the callback below handles both outcomes
                    // and must hide the loading view in each.
                    OkHttpUtils.getInstance().postJson(
                        ApiConfig.engineerIndex,
                        params.toString(),
                        object : OkHttpUtils.HttpCallBack {
                            // The response content is not inspected; any success hides the loading
                            // view and moves on to the chat.
                            override fun onSuccess(data: JSONObject) {
                                hideLoading()
                                // The chat only opens when the chat client reports an earlier
                                // login; otherwise the request is still sent but the screen stays
                                // as it is.
                                if (ChatClient.getInstance().isLoggedInBefore) {
                                    // A new provider replaces the global one on every successful
                                    // submit, and it decides the nickname and avatar for each
                                    // message row drawn in the chat.
                                    UIProvider.getInstance().userProfileProvider =
                                        object : UIProvider.UserProfileProvider {
                                            override fun setNickAndAvatar(
                                                context: Context,
                                                msg: Message?,
                                                userAvatarView: ImageView?,
                                                usernickView: TextView?
                                            ) {
                                                // For received messages the nickname starts as the
                                                // sender id and is replaced by the agent's nickname
                                                // only when that is non-empty.
                                                if (msg!!.direct() == Message.Direct.RECEIVE) {
                                                    //Default nickname is from
                                                    var nickName: String? = msg.from()
                                                    //Get the anget infomation from message and show nick and avatar.

                                                    val agent = MessageHelper.getAgentInfo(msg)
                                                    // The official account image, when present, is one
                                                    // candidate for the avatar of a received message.
                                                    val officialAccount = msg.officialAccount
                                                    if (usernickView != null) {
                                                        usernickView.text = nickName
                                                        if (agent != null) {
                                                            if (!TextUtils.isEmpty(agent.nickname)) {
                                                                nickName = agent.nickname
                                                                usernickView.text = nickName
                                                            }
                                                        }
                                                    }
                                                    // The default image is set first, then the official
                                                    // account image, then the agent avatar; Glide
                                                    // cancels an earlier request on the same view, so a
                                                    // non-empty agent avatar wins and is drawn circular.
                                                    if (userAvatarView != null) {
                                                        val defaultRes =
                                                            R.drawable.hd_default_avatar
                                                        userAvatarView.setImageResource(defaultRes)
                                                        if (officialAccount != null && !TextUtils.isEmpty(
                                                                officialAccount.img
                                                            )
                                                        ) {
                                                            var avatar =
                                                                officialAccount.img
                                                            if (!TextUtils.isEmpty(avatar)) {
                                                                if (!avatar.startsWith("http")) {
                                                                    avatar = "http:$avatar"
                                                                }
                                                                Glide.with(context)
                                                                    .load(avatar)
                                                                    .apply(
                                                                        RequestOptions.placeholderOf(
                                                                            defaultRes
                                                                        )
                                                                            .diskCacheStrategy(
                                                                                DiskCacheStrategy.ALL
                                                                            )
                                                                    )
                                                                    .into(userAvatarView)
                                                            }
                                                        }

                                                        if (agent != null && !TextUtils.isEmpty(agent.avatar)) {
                                                            var url = agent.avatar
                                                            if (!TextUtils.isEmpty(url)) {
                                                                if (!url.startsWith("http")) {
                                                                    url = "http:$url"
                                                                }
                                                                Glide.with(context)
                                                                    .load(url)
                                                                    .apply(
                                                                        RequestOptions.placeholderOf(
                                                                            defaultRes
                                                                        )
                                                                            .diskCacheStrategy(
                                                                                DiskCacheStrategy.ALL
                                                                            )
                                                                            .circleCrop()
                                                                    )
                                                                    .into(userAvatarView)
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // Messages this user sends show the logged-in user's
                                                    // avatar taken from userBean.
                                                    Glide.with(context).load(userBean.avatar)
                                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                        .placeholder(R.drawable.hd_default_avatar)
                                                        .into(
                                                            userAvatarView!!
                                                        )
                                                }
                                            }
                                        }
                                    // Start Chat Activity
                                    val intent = IntentBuilder(this@EngineersInfoActivity)
                                        .setTargetClass(MyChatActivity::class.java)
                                        .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                                        .setTitleName(engineer.position)
                                        .setShowUserNick(true)
                                        .build()
                                    // The text is "预约" followed by the engineer's position,
                                    // addressed to the same service IM number used for the chat
                                    // intent.
                                    val message = Message.createTxtSendMessage(
                                        "预约${engineer.position}",
                                        "YOUR_SERVICE_IM_NUMBER"
                                    );
                                    // The message is sent before the chat screen starts, so the
                                    // conversation already contains the booking request.
                                    ChatClient.getInstance().chatManager().sendMessage(message);
                                    // Uses the intent built above, which targets MyChatActivity
                                    // with the engineer's position as the title.
                                    startActivity(intent)
                                }
                            }

                            // On failure the entered form stays as it is and the error is shown.
                            override fun onError(meg: String?) {
                                // Hiding the loading view comes first so the error toast is not
                                // covered by it.
                                hideLoading()
                                showToastFailure(meg)
                            }
                        })
                }
            }
        }
    }

    /**
     * Assigned in initView only when a saved user exists; the outgoing-message avatar branch reads
     * it.
     */
    private lateinit var userBean: LoginResponse.UserBean

    /**
     * Left empty; all setup happens in initView.
     */
    override fun initData() {
    }

    /**
     * Left empty; nothing further runs when the screen starts.
     */
    override fun start() {

    }
}
