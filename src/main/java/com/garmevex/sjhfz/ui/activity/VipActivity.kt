/*
 * Runs the membership purchase screen: on start it asks the server for the plan list, the header
 * settings, the payment channel data and the pay version, then fills three plan cards and three
 * compact rows with the first three plans. Tapping a card, a row or an adapter item copies that
 * plan into mId, mMoney and mTime, which every later order request reads. Purchase goes one of two
 * ways. When pay_version is 2, a bottom sheet offers WeChat or Alipay and then calls requestConfig
 * with that channel's code. Otherwise requestChannel runs, then requestOrderList, then payItem or
 * requestOrder. Each path ends in the Alipay SDK, a WeChat pay request, a WeChat mini program, a
 * browser or the cashier library. vipDataBean and config are lateinit and must be filled by their
 * requests before the popup or the payment branches read them.
 */
package com.garmevex.sjhfz.ui.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.alipay.sdk.app.PayTask
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.base.BaseActivity
import com.garmevex.sjhfz.bean.ChannelBean
import com.garmevex.sjhfz.bean.ConfigBean
import com.garmevex.sjhfz.bean.OrderResponse
import com.garmevex.sjhfz.bean.PayDataBean
import com.garmevex.sjhfz.bean.PayItem
import com.garmevex.sjhfz.bean.PayType
import com.garmevex.sjhfz.bean.PublicBean
import com.garmevex.sjhfz.bean.UserDetailBean
import com.garmevex.sjhfz.bean.UserEdit
import com.garmevex.sjhfz.bean.VipListResponse
import com.garmevex.sjhfz.bean.VipSetBean
import com.garmevex.sjhfz.bean.WeChatBean
import com.garmevex.sjhfz.bean.payBean
import com.garmevex.sjhfz.constant.ApiConfig
import com.garmevex.sjhfz.ui.activity.home.HomeActivity
import com.garmevex.sjhfz.ui.activity.login.LoginActivity
import com.garmevex.sjhfz.ui.adapter.VipPriceAdapter
import com.garmevex.sjhfz.ui.adapter.VipRightsNewAdapter
import com.garmevex.sjhfz.ui.view.CustomPopWindow
import com.garmevex.sjhfz.utils.APKVersionCodeUtils
import com.garmevex.sjhfz.utils.KeyBoardUtils
import com.garmevex.sjhfz.utils.Logger
import com.garmevex.sjhfz.utils.MD5Utils
import com.garmevex.sjhfz.utils.MacUtil
import com.garmevex.sjhfz.utils.OkHttpUtils
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.utils.StringUtil
import com.garmevex.sjhfz.utils.click
import com.garmevex.sjhfz.utils.toast
import com.google.gson.Gson
import com.pay.paytypelibrary.OrderInfo
import com.pay.paytypelibrary.PayUtil
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_vip.*
import kotlinx.android.synthetic.main.template_order_payment_method.view.*
import org.json.JSONObject

/**
 * The selected plan lives in mId, mMoney and mTime. Each order request reads these fields at the
 * moment it is sent, so the plan tapped last is the one ordered.
 */
class VipActivity : BaseActivity() {

    /**
     * requestVipList gives this adapter the same list object it stores in memberList. The item
     * click handler reads plan fields through priceAdapter.data, while the cards and rows read
     * them through memberList.
     */
    private val priceAdapter = VipPriceAdapter()
    /**
     * Stays empty until requestVipList succeeds. While it is empty, setPriceSelect and iniNewPrice
     * restyle the views but leave the plan fields at their defaults.
     */
    private var memberList = mutableListOf<VipListResponse.DataBean>()
    private val rightsListNew = mutableListOf<PublicBean>()

    /**
     * Request code checked in onActivityResult; that branch reads a "pay_result" string from the
     * returned extras.
     */
    private val UNION_CODE = 10
    /**
     * Request code checked in onActivityResult; that branch expects a serialized OrderInfo under
     * "orderInfo".
     */
    private val PAY_CODE = 100

    /**
     * Defaults used until the plan list arrives. A purchase started before then orders level 10 at
     * "30" for a 90-day label.
     */
    private var mId = 10
    private var mMoney = "30"
    private var mTime = 90
    /**
     * One-shot flag: only the first successful plan-list response forces mId to the first plan's
     * id before the selection helpers run.
     */
    private var state = true

    /**
     * Filled by payVersion(). The value 2 selects the bottom-sheet flow; any other value,
     * including 0 before the response arrives, selects the channel flow.
     */
    private var pay_version = 0
    /**
     * Used as Message.what when the Alipay result is posted to mHandler.
     */
    private var SDK_PAY_FLAG = 0
    /**
     * Assigned only in requestData's success callback. showPopListView and the pay_version 2
     * branch of requestConfig read it, so reading it before that response arrives throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var vipDataBean: PayDataBean
    /**
     * Assigned by requestConfig. payItem's WeChat mini program branches and paymentInformation
     * read its fields, so a requestConfig response must come back before those run.
     */
    private lateinit var config: ConfigBean

    /**
     * Holds "login" when the caller passed that extra. In that mode back navigation clears the
     * token and opens LoginActivity, and resume and new intents trigger a membership check.
     */
    private var login = "noLogin"

    override fun layoutId(): Int = R.layout.activity_vip

    /**
     * In login mode, each return to the screen asks for user details. This lets a payment finished
     * in another app move the user to HomeActivity. hideLoading clears any loading indicator a
     * payment flow left showing.
     */
    override fun onResume() {
        super.onResume()
        if (login == "login") {
            requestUserDetail()
        }
        hideLoading()
    }

    /**
     * Posts the stored token. A response without data does nothing. When data.member_time is
     * non-null, the user is treated as a member: HomeActivity opens and this screen finishes. A
     * null member_time keeps the user here.
     */
    private fun requestUserDetail() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val bean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                bean.data ?: return

                if (bean.data.member_time != null) {
                    val intent = Intent(this@VipActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }

            // A network failure is only logged, so the user stays on the purchase screen.
            override fun onError(meg: String?) {
                Log.d(TAG, "onError: ++++++++++++$meg")
            }
        })
    }

    /**
     * Rebuilds the fixed list of eight rights entries, each an icon plus a label. Clearing first
     * keeps a repeated call from doubling the grid.
     */
    override fun initData() {
        rightsListNew.clear()
        rightsListNew.add(PublicBean(R.drawable.img_rights_new1, "文档查找"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new2, "个性设置"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new3, "照片查找"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new4, "无限使用"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new5, "照片恢复"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new6, "视频查找"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new7, "超快速度"))
        rightsListNew.add(PublicBean(R.drawable.img_rights_new8, "加密文件"))
    }

    override fun initView() {
        toolbar_vip.text = "会员中心"
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back2))

        // 获取从其它页面传来的
        login = intent.getStringExtra("login") ?: login

        // In login mode, leaving through the toolbar also drops the saved token, so the user must
        // sign in again. This matches onBackPressed.
        toolbar_left_image_back.setOnClickListener {
            if (login == "login") {
                SaveUtil.setToken(null)
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            } else {
                finish()
            }
        }

        btnNewPurchase.click {
            // operateLock.doing decides whether this tap may proceed. When it refuses, the
            // purchase does not start.
            if (!operateLock.doing(it)) return@click

            // In the channel flow, requestChannel and requestConfig(0, "sand") start together and
            // finish in any order. With payType 0 and pay_version not 2, requestConfig only stores
            // config, which later payment branches read.
            if (pay_version == 2) {
                showPopListView()
            } else {
                requestChannel()
                requestConfig(0,"sand")
            }
        }

        // Four columns, so the eight rights entries fill two rows.
        rvRightNew.layoutManager = GridLayoutManager(this, 4)
        val adapterNew = VipRightsNewAdapter()
        adapterNew.setList(rightsListNew)
        rvRightNew.adapter = adapterNew

        priceAdapter.setOnItemClickListener(object : VipPriceAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, view: View) {
                // The plan fields are copied from the tapped row before the lock check, so the
                // selection changes even when the lock refuses the purchase.
                mId = priceAdapter.data[pos].id
                mMoney = priceAdapter.data[pos].money
                mTime = priceAdapter.data[pos].day_time
                if (!operateLock.doing(view)) return


                if (pay_version == 2) {
                    showPopListView()
                } else {
                    requestChannel()
                    requestConfig(0,"sand")
                }
            }

        })

        // The first row is highlighted at once. memberList is still empty here, so only styling
        // changes until requestVipList calls this again.
        iniNewPrice(0)

        // The compact rows and the cards below are two separate selectors. Both write the same
        // plan fields, so whichever was tapped last decides the order.
        newLinPrice1.click { iniNewPrice(0) }
        newLinPrice2.click { iniNewPrice(1) }
        newLinPrice3.click { iniNewPrice(2) }

        rl_one.click {
            setPriceSelect(0)
        }

        rl_two.click {
            setPriceSelect(1)
        }

        rl_three.click {
            setPriceSelect(2)
        }

    }

    /**
     * Sends the token with invite_code set to num. A status of 1 shows the server's result text as
     * a success toast; any other status shows it as a failure. A network error shows a fixed
     * failure text.
     */
    private fun requestExchange(num: String) {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("invite_code", num)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestExchange, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val edit = Gson().fromJson(data.toString(), UserEdit::class.java)
                if (edit.status == 1) {
                    showToastSuccess(edit.result)
                } else {
                    showToastFailure(edit.result)
                }
            }

            override fun onError(meg: String?) {
                showToastFailure("兑换失败")
            }
        })
    }

    /**
     * Marks the current token with is_tourist 1. A status of 1 or any network error goes to
     * HomeActivity and finishes; any other status keeps the user here.
     */
    private fun requestTourist() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("is_tourist", 1)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestTourist, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val edit = Gson().fromJson(data.toString(), UserEdit::class.java)
                if (edit.status == 1) {
                    startActivity(Intent(this@VipActivity, HomeActivity::class.java))
                    finish()
                }
            }

            override fun onError(meg: String?) {
                startActivity(Intent(this@VipActivity, HomeActivity::class.java))
                finish()
            }
        })
    }

    /**
     * Gives card pos the selected background and light text, and gives the other two the
     * unselected style. Then, once the list has loaded, it copies plan pos into the order fields.
     * Callers pass only 0 to 2, and memberList must hold at least pos + 1 entries.
     */
    private fun setPriceSelect(pos: Int) {
        when (pos) {
            0 -> {
                rl_one.setBackgroundResource(R.drawable.shap_price_select)
                tv_day1.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_card_1.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_price_1.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_hprice_1.setTextColor(ContextCompat.getColor(this, R.color.h_price))
                tv_desc_1.setTextColor(ContextCompat.getColor(this, R.color.main_color2))
                tv_desc_1.setBackgroundResource(R.drawable.shap_white_10)

                rl_two.setBackgroundResource(R.drawable.shap_price_unselect)
                tv_day2.setTextColor(ContextCompat.getColor(this, R.color.app_ff333333))
                tv_card_2.setTextColor(ContextCompat.getColor(this, R.color.app_ff333333))
                tv_price_2.setTextColor(ContextCompat.getColor(this, R.color.app_ff000000))
                tv_hprice_2.setTextColor(ContextCompat.getColor(this, R.color.color_99))
                tv_desc_2.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_desc_2.setBackgroundResource(R.drawable.shap_main_10)

                rl_three.setBackgroundResource(R.drawable.shap_price_unselect)
                tv_day3.setTextColor(ContextCompat.getColor(this, R.color.app_ff333333))
                tv_card_3.setTextColor(ContextCompat.getColor(this, R.color.app_ff333333))
                tv_price_3.setTextColor(ContextCompat.getColor(this, R.color.app_ff000000))
                tv_hprice_3.setTextColor(ContextCompat.getColor(this, R.color.color_99))
                tv_desc_3.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_desc_3.setBackgroundResource(R.drawable.shap_main_10)
            }
            1 -> {
                rl_two.setBackgroundResource(R.drawable.shap_price_select)
                tv_day2.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_card_2.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_price_2.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_hprice_2.setTextColor(ContextCompat.getColor(this, R.color.h_price))
                tv_desc_2.setTextColor(ContextCompat.getColor(this, R.color.main_color2))
                tv_desc_2.setBackgroundResource(R.drawable.shap_white_10)

                rl_one.setBackgroundResource(R.drawable.shap_price_unselect)
                tv_day1.setTextColor(ContextCompat.getColor(this, R.color.app_ff333333))
                tv_card_1.setTextColor(ContextCompat.getColor(this, R.color.app_ff333333))
                tv_price_1.setTextColor(ContextCompat.getColor(this, R.color.app_ff000000))
                tv_hprice_1.setTextColor(ContextCompat.getColor(this, R.color.color_99))
                tv_desc_1.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_desc_1.setBackgroundResource(R.drawable.shap_main_10)

                rl_three.setBackgroundResource(R.drawable.shap_price_unselect)
                tv_day3.setTextColor(ContextCompat.getColor(this, R.color.app_ff333333))
                tv_card_3.setTextColor(ContextCompat.getColor(this, R.color.app_ff333333))
                tv_price_3.setTextColor(ContextCompat.getColor(this, R.color.app_ff000000))
                tv_hprice_3.setTextColor(ContextCompat.getColor(this, R.color.color_99))
                tv_desc_3.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_desc_3.setBackgroundResource(R.drawable.shap_main_10)

            }
            2 -> {
                rl_three.setBackgroundResource(R.drawable.shap_price_select)
                tv_day3.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_card_3.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_price_3.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_hprice_3.setTextColor(ContextCompat.getColor(this, R.color.h_price))
                tv_desc_3.setTextColor(ContextCompat.getColor(this, R.color.main_color2))
                tv_desc_3.setBackgroundResource(R.drawable.shap_white_10)

                rl_two.setBackgroundResource(R.drawable.shap_price_unselect)
                tv_day2.setTextColor(ContextCompat.getColor(this, R.color.app_ff333333))
                tv_card_2.setTextColor(ContextCompat.getColor(this, R.color.app_ff333333))
                tv_price_2.setTextColor(ContextCompat.getColor(this, R.color.app_ff000000))
                tv_hprice_2.setTextColor(ContextCompat.getColor(this, R.color.color_99))
                tv_desc_2.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_desc_2.setBackgroundResource(R.drawable.shap_main_10)

                rl_one.setBackgroundResource(R.drawable.shap_price_unselect)
                tv_day1.setTextColor(ContextCompat.getColor(this, R.color.app_ff333333))
                tv_card_1.setTextColor(ContextCompat.getColor(this, R.color.app_ff333333))
                tv_price_1.setTextColor(ContextCompat.getColor(this, R.color.app_ff000000))
                tv_hprice_1.setTextColor(ContextCompat.getColor(this, R.color.color_99))
                tv_desc_1.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_desc_1.setBackgroundResource(R.drawable.shap_main_10)

            }

        }

        // Example: pos 1 with a loaded list of three copies list[1].id, money and day_time, and
        // sets newPrice to "¥" followed by list[1].money.
        if (memberList.size != 0) {
            mId = memberList[pos].id
            mMoney = memberList[pos].money
            mTime = memberList[pos].day_time
            newPrice.text = "¥" + memberList[pos].money
        }
    }

    /**
     * Same selection logic for the compact rows. Instead of swapping backgrounds it toggles
     * isSelected on the three row containers and recolors their price and day texts.
     */
    private fun iniNewPrice(position: Int) {

        when (position) {
            0 -> {
                newLinPrice1.isSelected = true

                newLinPrice2.isSelected = false

                newLinPrice3.isSelected = false

                newPrice1.setTextColor(ContextCompat.getColor(this, R.color.new_price))
                newPrice2.setTextColor(ContextCompat.getColor(this, R.color.new_price_no))
                newPrice3.setTextColor(ContextCompat.getColor(this, R.color.new_price_no))

                newDay1.setTextColor(ContextCompat.getColor(this, R.color.new_price))
                newDay2.setTextColor(ContextCompat.getColor(this, R.color.new_price_no))
                newDay3.setTextColor(ContextCompat.getColor(this, R.color.new_price_no))

            }
            1 -> {
                newLinPrice1.isSelected = false
                newLinPrice2.isSelected = true
                newLinPrice3.isSelected = false

                newPrice1.setTextColor(ContextCompat.getColor(this, R.color.new_price_no))
                newPrice2.setTextColor(ContextCompat.getColor(this, R.color.new_price))
                newPrice3.setTextColor(ContextCompat.getColor(this, R.color.new_price_no))

                newDay1.setTextColor(ContextCompat.getColor(this, R.color.new_price_no))
                newDay2.setTextColor(ContextCompat.getColor(this, R.color.new_price))
                newDay3.setTextColor(ContextCompat.getColor(this, R.color.new_price_no))

            }
            2 -> {
                newLinPrice1.isSelected = false
                newLinPrice2.isSelected = false
                newLinPrice3.isSelected = true

                newPrice1.setTextColor(ContextCompat.getColor(this, R.color.new_price_no))
                newPrice2.setTextColor(ContextCompat.getColor(this, R.color.new_price_no))
                newPrice3.setTextColor(ContextCompat.getColor(this, R.color.new_price))

                newDay1.setTextColor(ContextCompat.getColor(this, R.color.new_price_no))
                newDay2.setTextColor(ContextCompat.getColor(this, R.color.new_price_no))
                newDay3.setTextColor(ContextCompat.getColor(this, R.color.new_price))


            }
        }
        // Same copy rule as in setPriceSelect. Because this also runs from requestVipList, the
        // first plan's values overwrite whatever was chosen before the list arrived.
        if (memberList.size != 0) {
            mId = memberList[position].id
            mMoney = memberList[position].money
            mTime = memberList[position].day_time
            newPrice.text = "¥" + memberList[position].money
        }
    }


    /**
     * Four independent requests start together. Nothing orders their responses, so the purchase
     * handlers may run before pay_version, vipDataBean or the plan list is set.
     */
    override fun start() {
        requestVipList()
        requestWalk()
        requestData()
        payVersion()
    }

    /**
     * Posts the token with a fixed app_id of 189. The success path indexes entries 0, 1 and 2
     * directly, so a list shorter than three throws IndexOutOfBoundsException inside the callback.
     */
    private fun requestVipList() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("app_id", 189)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVipList, json.toString(), object : OkHttpUtils.HttpCallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "会员列表 data:$data")
                val response = Gson().fromJson(data.toString(), VipListResponse::class.java)
                if (response.data != null) {
                    // memberList and the adapter both take this same list object, so the cards and
                    // the adapter rows show the same plans.
                    memberList = response.data
                    if (state) {
                        mId = response.data[0].id
                        state = false
                    }
                    // Both selectors reset to the first plan and copy its id, money and day_time.
                    // Any selection made before the response is replaced.
                    iniNewPrice(0)
                    setPriceSelect(0)
                    newDay1.text = "VIP｜${response.data[0].day_time}天会员"
                    newDay2.text = "VIP｜${response.data[1].day_time}天会员"
                    newDay3.text = "VIP｜${response.data[2].day_time}天会员"

                    newPrice1.text = "¥ ${response.data[0].money}"
                    newPrice2.text = "¥ ${response.data[1].money}"
                    newPrice3.text = "¥ ${response.data[2].money}"

                    val originalMoney1 = StringUtil.ifMoney(response.data[0].originalMoney).toDouble()
                    val money1 = StringUtil.ifMoney(response.data[0].money).toDouble()


                    val originalMoney2 = StringUtil.ifMoney(response.data[1].originalMoney).toDouble()
                    val money2 = StringUtil.ifMoney(response.data[1].money).toDouble()

                    val originalMoney3 = StringUtil.ifMoney(response.data[2].originalMoney).toDouble()
                    val money3 = StringUtil.ifMoney(response.data[2].money).toDouble()

                    // Cards show day count, title, current price, original price and the avg text
                    // for plans 0 to 2. Prices pass through StringUtil.ifMoney before display.
                    tv_day1.text = "${response.data[0].day_time}天"
                    tv_day2.text = "${response.data[1].day_time}天"
                    tv_day3.text = "${response.data[2].day_time}天"
                    tv_card_1.text = response.data[0].title
                    tv_card_2.text = response.data[1].title
                    tv_card_3.text = response.data[2].title
                    tv_price_1.text = "¥${StringUtil.ifMoney(response.data[0].money)}"
                    tv_price_2.text = "¥${StringUtil.ifMoney(response.data[1].money)}"
                    tv_price_3.text = "¥${StringUtil.ifMoney(response.data[2].money)}"

                    tv_hprice_1.text = "¥${StringUtil.ifMoney(response.data[0].originalMoney)}"
                    tv_hprice_2.text = "¥${StringUtil.ifMoney(response.data[1].originalMoney)}"
                    tv_hprice_3.text = "¥${StringUtil.ifMoney(response.data[2].originalMoney)}"

                    // Assigning flags replaces every existing paint flag with strike-through
                    // alone, rather than adding it to the others.
                    tv_hprice_1.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    tv_hprice_2.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    tv_hprice_3.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

                    tv_desc_1.text = response.data[0].avg
                    tv_desc_2.text = response.data[1].avg
                    tv_desc_3.text = response.data[2].avg

                    // The adapter gets the same list, then a full refresh redraws its rows.
                    priceAdapter.setList(response.data)
                    priceAdapter.notifyDataSetChanged()
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "会员列表 meg:$meg")
            }
        })
    }


    /**
     * Loads header settings. When is_head is 1, the toolbar title becomes head.content if head_id
     * is positive and head is present, and "VIP" otherwise. Any other is_head shows bg_new
     * instead. Loading is hidden after success and after error.
     */
    private fun requestWalk() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVipSet, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                val bean = Gson().fromJson(data.toString(), VipSetBean::class.java)
                if (bean.data != null) {

                    if (bean.data!!.data.is_head == 1) {

                        if (bean.data!!.data.visit_id > 0) {
                            val visit = bean.data!!.data.visit
                        }
                        if (bean.data!!.data.is_top > 0) {
                            val top = bean.data!!.data.top
                        }
                        if (bean.data!!.data.is_exchange > 0) {
                            val is_exchange = bean.data!!.data.is_exchange
                        }

                        if (bean.data!!.data.head_id > 0) {
                            if (bean.data!!.data.head != null) {
                                toolbar_vip.text = bean.data!!.data.head.content
                            } else {
                                toolbar_vip.text = "VIP"
                            }
                        } else {
                            toolbar_vip.text = "VIP"
                        }

                    } else {
                        // This alternate background appears only when the header flag is not 1.
                        bg_new.visibility = View.VISIBLE
                    }


                }
                // Runs whether or not data was present, so a response without data still clears
                // the loading indicator.
                hideLoading()
            }

            override fun onError(meg: String?) {
                Logger.d("test", "获取支付信息 meg:$meg")
                hideLoading()
            }
        })
    }

    // 获取支付数据
    private fun requestData() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("code", APKVersionCodeUtils.getFlavor())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestVipData, json.toString(), object : OkHttpUtils.HttpCallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "支付数据 data:$data")
                val bean = Gson().fromJson(data.toString(), PayDataBean::class.java)
                if (bean != null) {
                    vipDataBean = bean
                }
            }

            override fun onError(meg: String?) {
                hideLoadings()
                Logger.d("test", "支付数据 meg:$meg")
            }
        })

    }

    /**
     * Creates an order for level id. merchant_type is code and pay_type selects the parser. With
     * pay_type 1 the body is read as WeChatBean and passed to wxPay. Any other pay_type reads
     * OrderResponse and hands its data string to executePay, which starts the Alipay SDK.
     */
    private fun requestOrder(id: Int, code: String, pay_type: Int) {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("level_id", id)
        json.put("merchant_type", code)
        json.put("pay_type", pay_type)
        Logger.d("test", "获取订单信息 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestOrder, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("requestOrder", "获取订单信息 data:$data")
                if (pay_type == 1) {
                    // A null parse returns from onSuccess before hideLoading, so the loading
                    // indicator stays up in that case.
                    val bean = Gson().fromJson(data.toString(), WeChatBean::class.java) ?: return
                    Logger.d("requestOrder", "wxpay data:$bean")
                    wxPay(bean)
                } else {
                    val response = Gson().fromJson(data.toString(), OrderResponse::class.java) ?: return
                    val data = response.data
                    executePay(data)
                }
                hideLoading()
            }

            override fun onError(meg: String?) {
                Logger.d("test", "获取订单信息 meg:$meg")
                hideLoading()
            }
        })
    }

    /**
     * Shows loading, then asks for the pay status of the first channel only. Each known status
     * except "false" is forwarded to requestOrderList as the channel code. "false", or a missing
     * data list, shows the suspension toast and hides loading. Any other status matches no branch,
     * so nothing further runs from here.
     */
    private fun requestChannel() {
        showLoading()
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("app_id", 189)
        json.put("code", APKVersionCodeUtils.getFlavor())
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                val bean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                if (bean.data != null) {
                    // Only bean.data[0] is read. An empty but non-null list throws
                    // IndexOutOfBoundsException in the callback.
                    when (bean.data[0].pay_status) {
                        "alipay" -> {
                            requestOrderList(mId, mMoney, "alipay")
                        }
                        "sand" -> {
                            requestOrderList(mId, mMoney, "sand")
                        }
                        "reapal" -> {
                            requestOrderList(mId, mMoney, "reapal")
                        }
                        "primeval" -> {
                            requestOrderList(mId, mMoney, "primeval")
                        }
                        "sxy" -> {
                            requestOrderList(mId, mMoney, "sxy")
                        }
                        "sandH5" -> {
                            requestOrderList(mId, mMoney, "sandH5")
                        }
                        "false" -> {
                            toast(this@VipActivity, "暂停会员充值业务！")
                            hideLoading()
                        }
                    }

                } else {
                    toast(this@VipActivity, "暂停会员充值业务！")
                    hideLoading()
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "获取支付信息 meg:$meg")
                hideLoading()
            }
        })
    }

    // 支付版本判断
    private fun payVersion() {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("channel", APKVersionCodeUtils.getFlavor())
        OkHttpUtils.getInstance().postJson(ApiConfig.payVersion, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val bean = Gson().fromJson(data.toString(), payBean::class.java)
                bean.data ?: return
                pay_version = bean.data.pay_version
            }

            override fun onError(meg: String?) {
                Log.d(TAG, "onError: ++++++++++++$meg")
            }
        })
    }

    /**
     * Stores the config for code, then routes only when pay_version is 2. For payType 1 (WeChat),
     * pay_wx "primeval" goes to requestOrder and any other code goes to payItem. For payType 2
     * (Alipay), "alipay" and "primeval" go to requestOrder and other codes go to payItem. Any
     * other payType shows the suspended-payment failure toast.
     */
    private fun requestConfig(payType: Int, code: String) {
        showLoading()
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("type", code)
        Logger.d("test", "配置信息 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestConfig, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "配置信息+++++ data:$data")
                val bean = Gson().fromJson(data.toString(), ConfigBean::class.java)
                // Loading is cleared before routing. payItem clears it again, and requestOrder
                // clears it when its own response arrives.
                hideLoading()
                if (bean != null) {
                    config = bean
                }
                Log.d(TAG, "showPopListView: ++++++++++++$pay_version")
                if (pay_version == 2) {
                    Log.d(TAG, "showPopListView: ++++++++++++$payType")
                    when (payType) {
                        1 -> {
                            // Example: pay_wx "sxy" leads to payItem(mId, "sxy", 1). There the
                            // "sxy" branch with payType 1 opens a WeChat mini program.
                            when (vipDataBean.channel[0].pay_wx) {
                                "primeval" -> {
                                    requestOrder(mId, vipDataBean.channel[0].pay_wx, payType)
                                }
                                else -> {
                                    payItem(mId, vipDataBean.channel[0].pay_wx, payType)
                                }
                            }
                        }
                        2 -> {
                            when (vipDataBean.channel[0].pay_ali) {
                                "alipay" -> {
                                    // requestOrder is called with pay_type 2, so the response is
                                    // parsed as OrderResponse and paid through the Alipay SDK.
                                    requestOrder(mId, vipDataBean.channel[0].pay_ali, payType)
                                }
                                "primeval" -> {
                                    requestOrder(mId, vipDataBean.channel[0].pay_ali, payType)
                                }
                                else -> {
                                    payItem(mId, vipDataBean.channel[0].pay_ali, payType)

                                }
                            }
                        }

                        else -> {
                            showToastFailure("已暂停支付业务")
                        }
                    }
                }
            }

            override fun onError(meg: String?) {
                hideLoading()
            }
        })
    }

    /**
     * Scans the pay-type list for an entry whose code equals channel. On the first match, "sand"
     * calls payItem with payType 0 and "alipay" calls requestOrder with pay_type 2. Other matched
     * codes do nothing more, and the scan stops. Example: channel "sand" and list [alipay, sand] —
     * index 0 hides loading, then index 1 calls payItem.
     */
    private fun requestOrderList(id: Int, money: String, channel: String) {
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        Logger.d("test", "获取支付信息 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestPayType, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "获取支付信息+++++ data:$data")
                val type = Gson().fromJson(data.toString(), PayType::class.java)
                if (type.data != null) {
                    for (i in type.data.indices) {
                        if (type.data[i].code == channel) {
                            when (channel) {
                                "sand" -> {
                                    payItem(id, type.data[i].code, 0)
                                }
                                "alipay" -> {
                                    requestOrder(id, type.data[i].code, 2)
                                }
                            }
                            return
                        } else {
                            // Each non-matching entry hides loading. If no entry matches, the loop
                            // ends after hiding it, and no order is made.
                            hideLoading()
                        }
                    }
                } else {
                    toast(this@VipActivity, "暂停会员充值业务！")
                    hideLoading()
                }

            }

            override fun onError(meg: String?) {
                Logger.d("test", "获取支付信息 meg:$meg")
                hideLoading()
            }
        })
    }

    /**
     * Hides loading, then posts an order request carrying the merchant code, payType, level id,
     * local IP and a terminal string built from MacUtil values. Routing then depends on code:
     * "sand" goes to the cashier library, "reapal" and "sxy" go to a WeChat mini program when
     * payType is 1, and otherwise a browser URL from the response is opened.
     */
    private fun payItem(id: Int, code: String?, payType: Int) {
        hideLoading()
        val json = JSONObject()
        json.put("token", SaveUtil.getToken())
        json.put("merchant_type", code)
        json.put("pay_type", payType)
        // Terminal string format: IMEI, "_", MAC, "/", serial number, "_", pseudo id.
        json.put("terminal_info", MacUtil.getIMEI(this) + "_" + MacUtil.getMac(this) + "/" + MacUtil.getSerialNumber() + "_" + MacUtil.getUniquePsuedoID())
        json.put("level_id", id)
        json.put("ip", MacUtil.getlocalIp())
        Logger.d("test", "获取订单信息 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestPayItem, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "获取支付信息 data:$data")
                val item = Gson().fromJson(data.toString(), PayItem::class.java)
                if (item.data != null) {
                    // "sand" is checked before the when below, so the cashier path never reaches
                    // the browser fallback.
                    if ("sand" == code) {
                        paymentInformation(item.data)
                    } else {
                        when (code) {
                            "reapal" -> {
                                if (payType == 1) {
                                    // WeChat mini program route for "reapal". Its app id comes
                                    // from config and its target from appid_source. Query values
                                    // are joined into path exactly as received from the server,
                                    // with no encoding.
                                    val msgApi = WXAPIFactory.createWXAPI(this@VipActivity, config.wx_app_id)
                                    val req = WXLaunchMiniProgram.Req()
                                    req.userName = item.data.appid_source
                                    showToastSuccess("支付失败，请联系客服")
                                    req.path = "pages/reapal/reapal?body=" + item.data.body + "&member_ip=" + item.data.member_ip + "&merchant_id=" + item.data.merchant_id + "&notify_url=" + item.data.notify_url + "&order_no=" + item.data.order_no + "&seller_email=" + item.data.seller_email + "&sign=" + item.data.sign + "&store_name=" + item.data.store_name + "&store_phone=" + item.data.store_phone + "&terminal_info=" + item.data.terminal_info + "&terminal_type=" + item.data.terminal_type + "&title=" + item.data.title + "&total_fee=" + item.data.total_fee + "&transtime=" + item.data.transtime
                                    req.miniprogramType = 0
                                    msgApi.sendReq(req)
                                } else {
                                    // Any exception from startActivity, including a missing
                                    // browser activity, is caught and shown as a no-browser toast.
                                    try {
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.data = Uri.parse(item.data.code_url)
                                        showToastSuccess("正在为你调起支付")
                                        startActivity(intent)
                                    } catch (e: Exception) {
                                        toast(this@VipActivity, "当前手机未安装浏览器")
                                    }
                                }

                            }
                            "sxy" -> {
                                if (payType == 1) {
                                    val msgApi = WXAPIFactory.createWXAPI(this@VipActivity, config.wx_app_id)
                                    val req = WXLaunchMiniProgram.Req()
                                    val url = item.data.redirectUrl
                                    val httpUrl = url.toByteArray()
                                    // Base64.DEFAULT wraps lines and appends a trailing newline,
                                    // and its output can contain '+', '/' and '='. That text is
                                    // placed into payUrl as it is.
                                    val base64 = Base64.encodeToString(httpUrl, Base64.DEFAULT)
                                    // Mini program id is read from config.gh_ori_id, so config
                                    // must already be loaded here.
                                    req.userName = config.gh_ori_id
                                    showToastSuccess("正在为你调起支付")
                                    req.path = "pages/directPay/directPay?action=epPay&payUrl=$base64"
                                    req.miniprogramType = 0
                                    msgApi.sendReq(req)
                                } else {
                                    try {
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.data = Uri.parse(item.data.redirectUrl)
                                        showToastSuccess("正在为你调起支付")
                                        startActivity(intent)
                                    } catch (e: Exception) {
                                        toast(this@VipActivity, "当前手机未安装浏览器")
                                    }
                                }


                            }
                            "sandH5" -> {
                                // For "sandH5", both payType branches open code_url in a browser
                                // the same way.
                                if (payType == 1) {
                                    try {
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.data = Uri.parse(item.data.code_url)
                                        showToastSuccess("正在为你调起支付")
                                        startActivity(intent)
                                    } catch (e: Exception) {
                                        toast(this@VipActivity, "当前手机未安装浏览器")
                                    }

                                } else {
                                    try {
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.data = Uri.parse(item.data.code_url)
                                        showToastSuccess("正在为你调起支付")
                                        startActivity(intent)
                                    } catch (e: Exception) {
                                        toast(this@VipActivity, "当前手机未安装浏览器")
                                    }

                                }
                            }
                            else -> {
                                // Any other merchant code opens redirectUrl in a browser.
                                try {
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.data = Uri.parse(item.data.redirectUrl)
                                    showToastSuccess("正在为你调起支付")
                                    startActivity(intent)
                                } catch (e: Exception) {
                                    toast(this@VipActivity, "当前手机未安装浏览器")
                                }

                            }
                        }

                    }
                } else {
                    // A response without data shows the suspension toast. Loading was already
                    // hidden on entry, so errors need only be logged.
                    toast(this@VipActivity, "暂停会员充值业务！")
                }
            }

            override fun onError(meg: String?) {
                Logger.d("test", "获取支付信息 meg:$meg")
            }
        })
    }

    /**
     * Shows a bottom sheet to choose the payment method for the current plan. The background is
     * dimmed to 0.5 while it is open and restored on dismiss or close. payData tracks the choice:
     * 1 WeChat, 2 Alipay, 3 none. When Alipay is enabled it is chosen by default. The pay button
     * dismisses the sheet and hands the chosen channel's code to requestConfig.
     */
    @SuppressLint("SetTextI18n")
    private fun showPopListView() {
        bgAlpha(0.5f)
        val contentView = LayoutInflater.from(this).inflate(R.layout.template_order_payment_method, null)
        val mRootView = LayoutInflater.from(this).inflate(R.layout.activity_vip, null)
        // The click lambdas below capture and update this local, so the last tapped option decides
        // what the pay button sends.
        var payData = 3
        contentView.op_time.text = "${mTime}天会员"
        Logger.d(TAG, "showPopListView: +++++++++++++++${vipDataBean.channel[0].discount}")
        // The discount string is compared exactly. "0.00" hides the reduction rows, but "0" or
        // "0.0" would still show them, as a zero reduction.
        if (vipDataBean.channel[0].discount == "0.00") {
            contentView.op_lin_reduction.visibility = View.GONE
            contentView.op_original_price_lin.visibility = View.GONE
        } else {
            contentView.op_lin_reduction.visibility = View.VISIBLE
            contentView.op_original_price_lin.visibility=View.VISIBLE
        }
        contentView.op_pay_reduction.text = "立减" + vipDataBean.channel[0].discount + "元"
        contentView.op_original_price.text = "¥${StringUtil.ifMoney(mMoney)}"
        contentView.op_original_price.paint.isAntiAlias = true
        contentView.op_original_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        val popupWindow = CustomPopWindow.PopupWindowBuilder(this)
            .setView(contentView)
            .size(ViewGroup.LayoutParams.MATCH_PARENT, (window.windowManager.defaultDisplay.height * 0.6).toInt())
            .setOnDissmissListener(PopupWindow.OnDismissListener {
                bgAlpha(1.0f)
            })
            .setAnimationStyle(R.style.PopAnimation)
            .create()
            .showAtLocation(mRootView, Gravity.BOTTOM, 0, 0)

        // The WeChat block hides the struck-through original price. The Alipay block below shows
        // it again when Alipay is enabled, so when both are enabled the Alipay state wins.
        when (vipDataBean.channel[0].is_pay_wx) {
            1 -> {
                contentView.op_weChat_payment.visibility = View.VISIBLE
                contentView.op_weChat_payment_item.visibility = View.VISIBLE
                contentView.op_line.visibility = View.VISIBLE
                contentView.op_original_price.visibility=View.GONE
            }
            else -> {
                contentView.op_weChat_payment.visibility = View.GONE
                contentView.op_weChat_payment_item.visibility = View.GONE
                contentView.op_line.visibility = View.GONE
            }
        }
        when (vipDataBean.channel[0].is_pay_ali) {
            1 -> {
                contentView.op_aliPay.visibility = View.VISIBLE
                contentView.op_aliPay_item.visibility = View.VISIBLE
                contentView.op_original_price.visibility=View.VISIBLE
                if (vipDataBean.channel[0].discount=="0.00"){
                    contentView.op_lin_reduction.visibility = View.GONE
                    contentView.op_original_price_lin.visibility=View.GONE
                }else{
                    contentView.op_lin_reduction.visibility = View.VISIBLE
                    contentView.op_original_price_lin.visibility=View.VISIBLE
                }
                 // Example: mMoney "30" and discount "5.00" give 25.0, shown through
                 // StringUtil.ifMoney. A non-numeric string throws NumberFormatException.
                 val data = mMoney.toDouble() - vipDataBean.channel[0].discount.toDouble()
                contentView.op_button.text = "支付宝支付：${StringUtil.ifMoney(data.toString())}元"
                contentView.op_price.text = StringUtil.ifMoney(data.toString())
                contentView.op_aliPay.isSelected = true
                payData = 2
            }
            else -> {
                contentView.op_aliPay.visibility = View.GONE
                contentView.op_aliPay_item.visibility = View.GONE
                contentView.op_line.visibility = View.GONE

                // WeChat-only case: full price with no discount, and WeChat preselected.
                when (vipDataBean.channel[0].is_pay_wx) {
                    1 -> {
                        contentView.op_button.text = "微信支付：${StringUtil.ifMoney(mMoney)}元"
                        contentView.op_weChat_payment.isSelected = true
                        contentView.op_price.text = StringUtil.ifMoney(mMoney)
                        payData = 1
                    }
                    else -> {
                        // Neither channel is enabled, so pressing the button only shows the
                        // suspended-payment failure toast.
                        contentView.op_button.text = "暂停支付业务"
                        payData = 3
                    }
                }

            }
        }

        contentView.op_pay_close.click {
            popupWindow.dissmiss()
            bgAlpha(1.0f)
        }

        contentView.op_aliPay_item.click {
            contentView.op_aliPay.isSelected = true
            contentView.op_weChat_payment.isSelected = false
             contentView.op_original_price.visibility=View.VISIBLE
             // The discounted price is recomputed on every tap, from the current mMoney and the
             // first channel's discount.
             val data = mMoney.toDouble() - vipDataBean.channel[0].discount.toDouble()
            contentView.op_button.text = "支付宝支付：${StringUtil.ifMoney(data.toString())}元"
            contentView.op_price.text = StringUtil.ifMoney(data.toString())
            payData = 2
        }

        contentView.op_weChat_payment_item.click {
            contentView.op_aliPay.isSelected = false
            contentView.op_weChat_payment.isSelected = true
            // WeChat shows the full plan price and hides the struck-through original price.
            contentView.op_button.text = "微信支付：${StringUtil.ifMoney(mMoney)}元"
            contentView.op_price.text = StringUtil.ifMoney(mMoney)
            contentView.op_original_price.text = "¥${StringUtil.ifMoney(mMoney)}"
            contentView.op_original_price.visibility=View.GONE
            payData = 1
        }

        contentView.op_button?.let {
            it.click {
                popupWindow.dissmiss()
                bgAlpha(1.0f)

                Log.d(TAG, "showPopListView: ++++++++++++$payData")
                // The chosen channel's code is passed as the config type. requestConfig then
                // routes using payData and pay_version.
                when (payData) {
                    1 -> {
                        requestConfig(payData, vipDataBean.channel[0].pay_wx)
                    }
                    2 -> {
                        requestConfig(payData, vipDataBean.channel[0].pay_ali)
                    }

                    else -> {
                        showToastFailure("已暂停支付业务")
                    }
                }
            }
        }

    }

    /**
     * Builds the cashier request from the server's order fields and config, then hands it to
     * PayUtil.CashierPay. A map of selected fields is ordered by MD5Utils.sortMap and joined as
     * key=value& pairs, followed by key= and the config signKey. The sign field sent is data.sign
     * from the server.
     */
    private fun paymentInformation(data: PayItem.Data) {
        val json = JSONObject()
        try {
            /** 基础支付订单参数 **/
            json.put("version", data.version);// 支付API版本
            json.put("sign_type", "MD5");// 签名方式，固定
            json.put("mer_no", data.mer_no);// 商户号
            json.put("mer_key", data.mer_key);// 商户密钥
            json.put("mer_order_no", data.mer_order_no);// 商户订单号

            json.put("create_time", data.create_time);// 订单时间
            json.put("expire_time", data.expire_time);// 订单过期时间
            json.put("order_amt", data.order_amt);// 交易金额
            json.put("notify_url", data.notify_url);// 通知地址

            json.put("return_url", data.return_url);// 前端通知地址
            json.put("create_ip", data.create_ip);// ip
            json.put("goods_name", data.goods_name);// 商品名称
            json.put("store_id", data.store_id);//门店id

            json.put("product_code", data.product_code);// 交易类型
            json.put("clear_cycle", data.clear_cycle);// 清算时间

            /** 特殊交易请求数据 **/
            val pay_extra = JSONObject()
            // On Android's JSONObject, put with a null value removes the key. Any null field above
            // therefore makes the matching getString below throw.
            json.put("pay_extra", data.pay_extra)
            pay_extra.put("mer_app_id", config.mer_app_id)
            pay_extra.put("openid", config.openid)//支付用户的openid
            pay_extra.put("buyer_id", config.buyer_id)//支付宝买家账号
            pay_extra.put("wx_app_id", config.wx_app_id)
            pay_extra.put("gh_ori_id", config.gh_ori_id)//微信小程序原始id
            pay_extra.put("path_url", config.path_url)//微信小程序页面路径
            pay_extra.put("miniProgramType", config.miniProgramType)//拉起小程序的类型
            /** 可选参数 **/
            json.put("accsplit_flag", config.accsplit_flag)//分账标志
            json.put("jump_scheme", config.jump_scheme)
            json.put("activity_no", config.activity_no)//营销活动号
            json.put("benefit_amount", config.benefit_amount)


            val secret = config.signKey //签名密钥

            /** 排序 */
            val map = HashMap<String, String>()

            map["version"] = json.getString("version")//API版本
            map["mer_no"] = json.getString("mer_no")//商户编号
            map["mer_key"] = json.getString("mer_key")//商户密钥
            map["mer_order_no"] = json.getString("mer_order_no")//商户订单号

            map["create_time"] = json.getString("create_time")//订单时间
            map["order_amt"] = json.getString("order_amt")//订单金额
            map["notify_url"] = json.getString("notify_url")//异步通知地址
            map["create_ip"] = json.getString("create_ip")//IP

            map["store_id"] = json.getString("store_id")//门店id
            // This is the pay_extra value taken from data, as stored in json above.
            map["pay_extra"] = json.getString("pay_extra")//特殊交易请求数据
            map["accsplit_flag"] = json.getString("accsplit_flag")//分账标志
            map["sign_type"] = json.getString("sign_type")//签名类型

            // optString returns an empty string for a missing key, so the optional fields enter
            // the map only when they hold a value.
            if (!TextUtils.isEmpty(json.optString("activity_no"))) {
                map["activity_no"] = json.getString("activity_no")//营销活动号
            }
            if (!TextUtils.isEmpty(json.optString("benefit_amount"))) {
                map["benefit_amount"] = json.getString("benefit_amount")
            }

            val treeMap = MD5Utils.sortMap(map)

            val sb = StringBuilder()

            // Pairs are appended in the order sortMap returns them, each followed by "&". The
            // secret is appended last, under the name "key".
            treeMap.forEach {
                val key = it.key
                val value = it.value
                sb.append(key).append("=").append(value).append("&")
            }

            val str = sb.append("key").append("=").append(secret).toString()

            json.put("sign", data.sign)//签名
        } catch (ex: Exception) {
            // Any exception is swallowed here. The cashier call below still runs with whatever
            // keys were already put.
            ex.stackTrace
        }

        //支付请求
        PayUtil.CashierPay(this, json.toString())
    }

    // 微信支付
    private fun wxPay(wechatInfo: WeChatBean) {
        // Sends a native WeChat pay request built from the order fields, but only when the
        // installed WeChat supports the pay API level. Otherwise nothing happens and no message is
        // shown.
        val body = wechatInfo.data
        val wxapi = WXAPIFactory.createWXAPI(this, body.appId, false)
        if (wxapi.wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT) {
            try {
                val request = PayReq()
                request.appId = wechatInfo.data.appId
                request.partnerId = wechatInfo.data.partnerId
                request.prepayId = wechatInfo.data.prepayId
                request.nonceStr = wechatInfo.data.nonceStr
                request.timeStamp = wechatInfo.data.timeStamp
                request.packageValue = wechatInfo.data.packageValue
                request.sign = wechatInfo.data.sign
                // extData is a fixed label that WeChat returns with the pay result.
                request.extData = "app data"
                showToastSuccess("正在为你调起支付")
                wxapi.sendReq(request)
            } catch (e: Exception) {
                showToastFailure("异常：" + e.message)
            }

        }
    }

    // 支付宝支付
    private fun executePay(payInfo: String) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result
        // is posted to mHandler, which is created on the main thread.
        val payRunnable = Runnable {
            val alipay = PayTask(this@VipActivity)
            val result = alipay.payV2(payInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Registers the order's WeChat app id, then opens the mini program named by ghOriId. tokenId
     * is appended directly to pathUrl. Example: pathUrl "pages/pay?" with tokenId "abc" gives
     * "pages/pay?token_id=abc", so pathUrl must already end with its separator.
     */
    private fun startWxPay(context: Context, payInfo: OrderInfo) {
        // 应用的APP_ID
        val appId = payInfo.wxAppId
        // 应用到微信的注册
        val api = WXAPIFactory.createWXAPI(context, appId)
        api.registerApp(appId)
        val request = WXLaunchMiniProgram.Req()
        // 填小程序原始id
        request.userName = payInfo.ghOriId
        //拉起小程序页面的可带参路径
        request.path = payInfo.pathUrl + "token_id=" + payInfo.tokenId

        // miniProgramType arrives as a string. A non-numeric value throws NumberFormatException.
        request.miniprogramType = payInfo.miniProgramType.toInt()

        api.sendReq(request)
    }

    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

    /**
     * Returns early when data is null. For PAY_CODE, an OrderInfo carrying a tokenId starts the
     * WeChat mini program. For UNION_CODE, pay_result is mapped to a message and shown in a
     * dialog. Other request codes, and any result code other than RESULT_OK, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("", "requestCode:$requestCode")
        var msg = ""
        if (data == null) {
            return
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == PAY_CODE) {
                // The cast is to a non-null type, so a missing "orderInfo" extra throws here
                // before the null check below.
                val orderInfo = data.getSerializableExtra("orderInfo") as OrderInfo
                if (orderInfo != null) {
                    if (!TextUtils.isEmpty(orderInfo.tokenId)) {
                        startWxPay(this, orderInfo)
                    } else if (!TextUtils.isEmpty(orderInfo.tradeNo) || !TextUtils.isEmpty(orderInfo.sandTn)) {
                    } else if (!TextUtils.isEmpty(orderInfo.tradeUrl)) {
                    }
                }
            } else if (requestCode == UNION_CODE) {
                /*
                 *读取返回码
                 */
                val bundle = data.extras
                if (bundle != null) {
                    val result = bundle.getString("pay_result")
                    Log.d("", "result:$result")
                    /*
                     *支付状态,success-成功,fail-失败,cancel-取消
                     */
                    msg = ("支付异常")
                    if (result != null) {
                        // Matching ignores case, so "SUCCESS" and "success" both show the success
                        // message.
                        if (result.equals("success", ignoreCase = true)) {
                            msg = ("支付成功")
                        } else if (result.equals("fail", ignoreCase = true)) {
                            msg = ("支付失败")
                        } else if (result.equals("cancel", ignoreCase = true)) {
                            msg = ("用户取消支付")
                        }

                    }
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(msg)
                    builder.setInverseBackgroundForced(true)
                    builder.setNegativeButton("确定") { dialog, _ -> dialog.dismiss() }
                    builder.create().show()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        // A new intent can arrive when a payment returns to this screen. In login mode the
        // membership check runs again. The payCode query parameter of the intent data is only
        // logged.
        super.onNewIntent(intent)
        val uri = intent.data
        if (login == "login") {
            requestUserDetail()
        }
        if (uri != null) {
            val payCode = uri.getQueryParameter("payCode")
            Log.d("", "payCode:$payCode")
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The result of KeyBoardUtils.isSoftInputShow is discarded. The touch is always passed on
        // unchanged.
        KeyBoardUtils.isSoftInputShow(this)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Same rule as the toolbar back arrow: in login mode the token is cleared and LoginActivity
     * opens; otherwise the screen simply finishes.
     */
    override fun onBackPressed() {
        if (login == "login") {
            SaveUtil.setToken(null)
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        } else {
            finish()
        }
    }
}
