package com.garmevex.sjhfz.utils

import android.content.Context
import android.content.SharedPreferences
import com.garmevex.sjhfz.base.BaseApplication

/**
 * The app's saved state, in SharedPreferences. Callers read each value both as a property
 * (SaveUtil.token) and through get/set (SaveUtil.getToken()); both forms reach the same key.
 */
object SaveUtil {

    private val sp: SharedPreferences
        get() = BaseApplication.mContext.getSharedPreferences("save_util", Context.MODE_PRIVATE)

    var token: String?
        @JvmName("token") get() = sp.getString("token", null)
        @JvmName("token") set(value) = sp.edit().putString("token", value).apply()

    fun getToken() = token

    fun setToken(token: String?) {
        this.token = token
    }

    /**
     * The channel's audit flag: true shows 意见反馈, false 申诉退款.
     */
    var examine: Boolean
        @JvmName("examine") get() = sp.getBoolean("examine", false)
        @JvmName("examine") set(value) = sp.edit().putBoolean("examine", value).apply()

    fun setExamine(examine: Boolean) {
        this.examine = examine
    }

    /**
     * The member_type the API reports: 1 is not a member, 7 a member with a number of uses left.
     */
    val memberNum: Int
        @JvmName("memberNum") get() = sp.getInt("member_type", 1)

    fun getMemberNum() = memberNum

    /**
     * True for every member_type but 1, as BaseActivity.isMember.
     */
    val member: Boolean
        @JvmName("member") get() = memberNum != 1

    fun getMember() = member

    /**
     * The only writer of the membership: member and memberNum both follow it.
     */
    fun setMember(memberType: Int) = sp.edit().putInt("member_type", memberType).apply()

    val remainNum: Int
        @JvmName("remainNum") get() = sp.getInt("remain_num", 0)

    fun getRemainNum() = remainNum

    fun setRemainNum(remainNum: Int) = sp.edit().putInt("remain_num", remainNum).apply()

    var maxSize: Int
        @JvmName("maxSize") get() = sp.getInt("max_size", 0)
        @JvmName("maxSize") set(value) = sp.edit().putInt("max_size", value).apply()

    fun setMaxSize(maxSize: Int) {
        this.maxSize = maxSize
    }

    /**
     * True until the user accepts the agreement on the splash screen.
     */
    var `private`: Boolean
        @JvmName("private") get() = sp.getBoolean("private", true)
        @JvmName("private") set(value) = sp.edit().putBoolean("private", value).apply()

    fun getPrivate() = `private`

    /**
     * Starts at 1; setPrivateNum() moves it on, so the chat is set up once.
     */
    fun getPrivateNum() = sp.getInt("private_num", 1)

    fun setPrivateNum() = sp.edit().putInt("private_num", getPrivateNum() + 1).apply()

    val sdkToken: String?
        @JvmName("sdkToken") get() = sp.getString("sdk_token", null)

    fun getSdkToken() = sdkToken

    val sdkOkHttp: String?
        @JvmName("sdkOkHttp") get() = sp.getString("sdk_ok_http", null)

    fun getSdkOkHttp() = sdkOkHttp

    /**
     * The logged-in user (LoginResponse.UserBean) as JSON.
     */
    var userBean: String?
        @JvmName("userBean") get() = sp.getString("user_bean", null)
        @JvmName("userBean") set(value) = sp.edit().putString("user_bean", value).apply()

    fun getUserBean() = userBean

    fun setUserBean(userBean: String?) {
        this.userBean = userBean
    }

    /**
     * The onboarding choices, a JSON array of their texts.
     */
    var phoneContent: String?
        @JvmName("phoneContent") get() = sp.getString("phone_content", null)
        @JvmName("phoneContent") set(value) = sp.edit().putString("phone_content", value).apply()

    fun getPhoneContent() = phoneContent

    fun setPhoneContent(phoneContent: String?) {
        this.phoneContent = phoneContent
    }
}
