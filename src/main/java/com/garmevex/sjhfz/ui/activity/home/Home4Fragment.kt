/*
 * Shows the account page: a header with avatar, nickname and membership text, a VIP entry, and a
 * menu list whose rows open feedback, the agreements, the support chat, account deletion or
 * logout. Each onResume calls start(), which fills the header from the user-detail request (or
 * logged-out defaults) and rebuilds the menu through initList. It also calls getChannel, whose
 * response sets SaveUtil.examine and hasService and rebuilds the menu with the service row. Both
 * requests answer asynchronously, so the menu takes the form built last, and hasService keeps the
 * service row in later initList rebuilds. Menu taps are routed by each row's label text read back
 * from mList.
 */
package com.garmevex.sjhfz.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseApplication
import com.garmevex.sjhfz.base.BaseFragment
import com.garmevex.sjhfz.bean.ChannelBean
import com.garmevex.sjhfz.bean.PublicBean
import com.garmevex.sjhfz.bean.UserDetailBean
import com.garmevex.sjhfz.bean.UserEdit
import com.garmevex.sjhfz.chat.MyChatActivity
import com.garmevex.sjhfz.constant.ApiConfig
import com.garmevex.sjhfz.ui.activity.FeedbackActivity
import com.garmevex.sjhfz.ui.activity.VipActivity
import com.garmevex.sjhfz.ui.activity.agreement.ClauseActivity
import com.garmevex.sjhfz.ui.activity.agreement.PrivateActivity
import com.garmevex.sjhfz.ui.activity.login.LoginActivity
import com.garmevex.sjhfz.ui.adapter.MineAdapter
import com.garmevex.sjhfz.utils.APKVersionCodeUtils
import com.garmevex.sjhfz.utils.DateUtil
import com.garmevex.sjhfz.utils.Logger
import com.garmevex.sjhfz.utils.OkHttpUtils
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.utils.click
import com.garmevex.sjhfz.utils.isNotNull
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.makeramen.roundedimageview.RoundedImageView
import com.mumu.dialog.MMAlertDialog
import org.json.JSONObject

class Home4Fragment : BaseFragment() {
    companion object {
        fun newInstance(): Home4Fragment {
            return Home4Fragment()
        }
    }

    /**
     * Server id of the signed-in user, set from the user-detail response in start(). It stays 0
     * until that request succeeds, and requestLogout sends whatever value it holds.
     */
    private var userId = 0

    /**
     * Backing rows of the menu. The item click handler reads a row's label from here by the tapped
     * position, so it must match what mAdapter was last given.
     */
    val mList: MutableList<PublicBean> = ArrayList()
    private var mAdapter = MineAdapter()
    override fun layoutId(): Int {
        return R.layout.layout_home_4
    }

    /**
     * Builds the menu from the state already stored before any request answers; start() and
     * getChannel() rebuild it later.
     */
    override fun initData() {
        initList()
    }

    /** Set by a successful getChannel, so a later rebuild keeps its "联系客服" row. */
    private var hasService = false

    /**
     * Builds the menu; "联系客服" only once getChannel has succeeded. Logged out, this gives 3
     * rows (4 with "联系客服"). Logged in, it adds cancel and exit last.
     */
    private fun initList(){
        mList.clear()
        // SaveUtil.examine picks the first row's label: true gives "意见反馈", false gives "申诉退款". The
        // click handler sends both labels to the same screen.
        if (SaveUtil.examine) {
            mList.add(PublicBean(R.drawable.img_mine_feedback,"意见反馈"))
        } else {
            mList.add(PublicBean(R.drawable.img_mine_feedback,"申诉退款"))
        }
        mList.add(PublicBean(R.drawable.img_mine_private,"隐私协议"))
        mList.add(PublicBean(R.drawable.img_mine_register,"用户协议"))
        if (hasService) mList.add(PublicBean(R.drawable.img_mine_phone,"联系客服"))
        if (SaveUtil.token.isNotNull()){
            mList.add(PublicBean(R.drawable.img_mine_exit,"注销账户"))
            mList.add(PublicBean(R.drawable.img_mine_exit,"退出账户"))
        }
        mAdapter.setList(mList)

        // Only the "huawei" flavor hides the VIP banner; every other flavor shows it.
        // requireView() throws when the fragment has no view; start() calls this from onResume or
        // only after a view != null check.
        if (APKVersionCodeUtils.getFlavor() == "huawei") {
            requireView().findViewById<RelativeLayout>(R.id.rl_go_vip).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rl_go_vip).visibility = View.VISIBLE
        }
    }

    /**
     * Runs on every return to the page, so the header and menu follow the token stored at that
     * moment. The two requests may complete in either order.
     */
    override fun onResume() {
        super.onResume()
        start()
        getChannel()
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Tapping the VIP banner opens VipActivity when a token is stored and the login screen
        // otherwise. The crown icon below and checkLogin() use the same test.
        requireView().findViewById<RelativeLayout>(R.id.rl_go_vip).click {
            if (SaveUtil.token.isNotNull()) {
                startActivity(Intent(requireActivity(), VipActivity::class.java))
            } else {
                startActivity(Intent(requireActivity(), LoginActivity::class.java))
            }
        }

        initClick()

        requireView().findViewById<RecyclerView>(R.id.rvMine).layoutManager = LinearLayoutManager(context)
        mAdapter.setList(mList)
        requireView().findViewById<RecyclerView>(R.id.rvMine).adapter = mAdapter

        requireView().findViewById<ImageView>(R.id.home4_vip_icon).click {
            if (SaveUtil.token.isNotNull()) {
                startActivity(Intent(requireActivity(),VipActivity::class.java))
            } else {
                startActivity(Intent(requireActivity(),LoginActivity::class.java))
            }
        }

        // Rows are matched by their label text, not by position or icon. A label changed in
        // initList or getChannel must also change here, or tapping that row does nothing.
        mAdapter.setOnItemClickListener { _, _, position ->
            when (mList[position].content) {
                "会员专属权益" -> checkLogin()
                "意见反馈", "申诉退款" -> {
                    if (SaveUtil.token.isNotNull()) {
                        startActivity(Intent(requireActivity(), FeedbackActivity::class.java))
                    } else {
                        startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    }
                }
                "隐私协议" -> {
                    startActivity(Intent(requireActivity(), PrivateActivity::class.java))
                }
                "用户协议" -> {
                    startActivity(Intent(requireActivity(), ClauseActivity::class.java))
                }
                "注销账户" -> {
                    // Deletion asks for confirmation first. Confirming sends requestLogout and
                    // logs out of the chat client at once, while the token and header are cleared
                    // only when the server replies with status 1.
                    MMAlertDialog.showDialog(
                        activity,
                        "提示",
                        "是否要注销当前账号？",
                        "取消",
                        "确定",
                        false,
                        { dialog, _ -> dialog.dismiss() },
                        { dialog, _ ->
                            requestLogout()
                            ChatClient.getInstance().logout(false,null)
                            dialog.dismiss()
                        }
                    )

                }
                "联系客服" -> {
                    // Opens the support chat only when a token exists and the chat client reports
                    // an earlier login. With a token but no chat login, the tap does nothing.
                    if (SaveUtil.token.isNotNull()) {
                        // InitViewProfileProvider is registered on the UIProvider singleton before
                        // the chat starts, so chat rows take their nicknames and avatars from it.
                        if (ChatClient.getInstance().isLoggedInBefore()) {
                            //注册用户信息提供者。
                            UIProvider.getInstance().setUserProfileProvider(InitViewProfileProvider)
                            //启动会话界面。
                            val intent =
                                IntentBuilder(activity).setTargetClass(MyChatActivity::class.java)
                                    .setServiceIMNumber("KEFU_IM_NUMBER_PLACEHOLDER")
                                    .setTitleName("客服").setShowUserNick(true)
                                    .build()
                            startActivity(intent)
                        }
                    } else {
                        startActivity(Intent(requireActivity(), LoginActivity::class.java))
                    }
                }
                "退出账户" -> {
                    // Logout makes no server call: it logs out of the chat, clears the token,
                    // resets the header to logged-out texts and opens LoginActivity with
                    // FLAG_ACTIVITY_CLEAR_TOP. The menu keeps its account rows until the next
                    // start() runs initList with no token.
                    MMAlertDialog.showDialog(
                        activity,
                        "提示",
                        "是否要退出当前账号？",
                        "取消",
                        "退出",
                        false,
                        { dialog, _ -> dialog.dismiss() },
                        { dialog, _ ->
                            ChatClient.getInstance().logout(false,null)
                            SaveUtil.token = null
                            Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default).into(
                                requireView().findViewById<RoundedImageView>(R.id.head_view))
                            requireView().findViewById<TextView>(R.id.tvName)?.text = "昵称：暂未登录"
                            requireView().findViewById<TextView>(R.id.tvTime)?.text = "会员有效期：暂无开通会员"
                            startActivity(
                                Intent(requireActivity(), LoginActivity::class.java).addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                                )
                            )
                            dialog.dismiss()
                        }
                    )

                }
            }
        }
    }

    /**
     * Posts the token, app id and build flavor to the channel endpoint. A non-empty data array
     * sets SaveUtil.examine from its first entry's isAudit and turns on the service row. Errors
     * are ignored, so examine and the menu stay as they were.
     */
    private fun getChannel() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("app_id", 189)
        json.put("code",APKVersionCodeUtils.getFlavor())
        Logger.d("test", "判断会员+++++ json:" + json)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object :
            OkHttpUtils.HttpCallBack {
            override fun onError(meg: String?) {
            }

            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "判断会员+++++ data:" + data)
                val channelBean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                // When data is null or empty, examine and the menu stay unchanged.
                if (!channelBean.data.isNullOrEmpty()) {
                    SaveUtil.examine = channelBean.data[0].isAudit
                    hasService = true
                    // Rebuilds the same rows as initList, except that "联系客服" is always added.
                    // hasService is set first so that later initList calls keep that row. Both
                    // builders must agree on labels and order.
                    mList.clear()
                    if (SaveUtil.examine) {
                        mList.add(PublicBean(R.drawable.img_mine_feedback,"意见反馈"))
                    } else {
                        mList.add(PublicBean(R.drawable.img_mine_feedback,"申诉退款"))
                    }
                    mList.add(PublicBean(R.drawable.img_mine_private,"隐私协议"))
                    mList.add(PublicBean(R.drawable.img_mine_register,"用户协议"))
                    mList.add(PublicBean(R.drawable.img_mine_phone,"联系客服"))
                    if (SaveUtil.token.isNotNull()){
                        mList.add(PublicBean(R.drawable.img_mine_exit,"注销账户"))
                        mList.add(PublicBean(R.drawable.img_mine_exit,"退出账户"))
                    }
                    mAdapter.setList(mList)

                    // view?. is used because this callback can arrive after the fragment's view is
                    // gone. In that case the banner is left as it was.
                    if (APKVersionCodeUtils.getFlavor() == "huawei") {
                        view?.findViewById<RelativeLayout>(R.id.rl_go_vip)?.visibility = View.GONE
                    } else {
                        view?.findViewById<RelativeLayout>(R.id.rl_go_vip)?.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * Same token test as the VIP banner: VipActivity when logged in, LoginActivity otherwise.
     */
    private fun checkLogin() {
        // 检查是否登录
        if (SaveUtil.token.isNotNull()) {
            startActivity(Intent(requireActivity(), VipActivity::class.java))
        } else {
            startActivity(Intent(requireActivity(), LoginActivity::class.java))
        }
    }

    // 客服菜单点击
    private fun initClick() {
        // Unlike the "联系客服" row, this icon checks only the chat client's login and not the token.
        // It registers InitClickProfileProvider before opening MyChatActivity.
        requireView().findViewById<ImageView>(R.id.img_call_me).click {
            if (ChatClient.getInstance().isLoggedInBefore()) {
                //注册用户信息提供者。
                UIProvider.getInstance().setUserProfileProvider(InitClickProfileProvider)
                //启动会话界面。
                val intent =
                    IntentBuilder(activity).setTargetClass(MyChatActivity::class.java)
                        .setServiceIMNumber("KEFU_IM_NUMBER_PLACEHOLDER")
                        .setTitleName("客服").setShowUserNick(true)
                        .build()
                startActivity(intent)
            }
        }
    }

    /**
     * 注销账号
     */
    fun requestLogout() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("id", userId)
        Logger.d("test", "注销账户 json:" + json)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestLogout, json.toString(), object :
            OkHttpUtils.HttpCallBack {
            override fun onError(meg: String?) {
                Logger.d("test", "注销账户 meg:" + meg)
            }

            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "注销账户 data:" + data)
                val userEdit = Gson().fromJson(data.toString(), UserEdit::class.java)
                when (userEdit.status) {
                    1 -> {
                        startActivity(Intent(requireActivity(), LoginActivity::class.java))
                        SaveUtil.token = null
                        Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default).into(
                            requireView().findViewById<RoundedImageView>(R.id.head_view))
                        requireView().findViewById<TextView>(R.id.tvName)?.text = "昵称：暂未登录"
                        requireView().findViewById<TextView>(R.id.tvTime)?.text = "升级VIP，享受更多专属特权"
                    }
                }
            }
        })
    }

    /** 编辑姓名 */
    private fun editName(content: String) {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("name", content)
        json.put("avatar", null)
        Logger.d("test", "用户详情 json:" + json)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserEdit, json.toString(), object :
            OkHttpUtils.HttpCallBack {
            override fun onError(meg: String?) {
                Logger.d("test", "用户详情 meg:" + meg)
            }

            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:" + data)
                val userEdit = Gson().fromJson(data.toString(), UserEdit::class.java)
                when (userEdit.status) {
                    1 -> {
                        if ((SaveUtil.token).isNotNull()){
                            requireView().findViewById<TextView>(R.id.tvName)?.text = "昵称：$content"
                        }
                    }
                }
            }
        })
    }

    /**
     * Fills the header. With a token, it requests user details; when data is present and the view
     * still exists, it sets the avatar, nickname and userId and then rebuilds the menu. Without a
     * token, it shows logged-out defaults and rebuilds the menu at once.
     */
    override fun start() {
        if (isNotNull(SaveUtil.token)){
            val json = JSONObject()
            json.put("token", SaveUtil.token)
            Logger.d("test", "用户详情 json:" + json)
            OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object :
                OkHttpUtils.HttpCallBack {
                override fun onError(meg: String?) {
                    Logger.d("test", "用户详情 meg:" + meg)
                }

                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:" + data)
                    val userDetailBean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                    if (userDetailBean.data != null && view != null) {
                        Glide.with(BaseApplication.mContext).load(userDetailBean.data.avatar).into(
                            requireView().findViewById<RoundedImageView>(R.id.head_view))
                        requireView().findViewById<TextView>(R.id.tvName)?.text = "昵称：${userDetailBean.data.name}"
                        userId = userDetailBean.data.id
                        // member_type 7 shows the remaining use count instead of an expiry. Other
                        // types show an expiry built from member_time, or the upgrade prompt when
                        // member_time is null.
                        if (userDetailBean.data.member_type == 7) {
                            requireView().findViewById<TextView>(R.id.tvTime)?.text = "还剩" + userDetailBean.data.remain_num + "次使用次数"
                        } else {
                            if (userDetailBean.data.member_time != null) {
                                // member_time is taken as an Int and multiplied by 1000L, so the
                                // product is a Long and cannot overflow Int. For example, 60
                                // becomes "60000", which is passed as a string to
                                // DateUtil.TimeYMDHM.
                                requireView().findViewById<TextView>(R.id.tvTime)?.text = DateUtil.TimeYMDHM((userDetailBean.data.member_time.toInt() * 1000L).toString())
                            } else {
                                requireView().findViewById<TextView>(R.id.tvTime)?.text = "升级VIP，享受更多专属特权"
                            }
                        }
                        // Rebuilding here picks up the current token and SaveUtil.examine, and
                        // keeps the service row if hasService is already set.
                        initList()
                    }
                }
            })
        } else {
            Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default).into(
                requireView().findViewById<RoundedImageView>(R.id.head_view))

            requireView().findViewById<TextView>(R.id.tvName)?.text = "请先登录"
            requireView().findViewById<TextView>(R.id.tvTime)?.text = "升级VIP，享受更多专属特权"
            initList()
        }
    }
}
