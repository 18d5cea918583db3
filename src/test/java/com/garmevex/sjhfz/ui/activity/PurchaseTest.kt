package com.garmevex.sjhfz.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.api
import com.garmevex.sjhfz.app
import com.garmevex.sjhfz.chat.DemoHelper
import com.garmevex.sjhfz.chat.MyChatActivity
import com.garmevex.sjhfz.latestDialog
import com.garmevex.sjhfz.loggedInUser
import com.garmevex.sjhfz.makeMember
import com.garmevex.sjhfz.nextStarted
import com.garmevex.sjhfz.passTime
import com.garmevex.sjhfz.test.TestAlipayActivity
import com.garmevex.sjhfz.texts
import com.garmevex.sjhfz.ui.activity.home.EngineerH5Activity
import com.garmevex.sjhfz.ui.activity.home.FunctionActivity
import com.garmevex.sjhfz.ui.activity.home.HomeActivity
import com.garmevex.sjhfz.ui.activity.login.LoginActivity
import com.garmevex.sjhfz.utils.AppGlobals
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.settle
import com.garmevex.sjhfz.waitFor
import com.google.gson.JsonObject
import com.pay.paytypelibrary.CashierActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubserver.User

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {

    private val vivo: JsonObject get() = api.settings["channels"].asJsonObject["vivo"].asJsonObject
    private lateinit var saved: JsonObject

    @Before
    fun keepSettings() {
        // Waits for any open app request and queued main-looper work before copying, so nothing is
        // in flight while the copy is taken.
        settle()
        saved = vivo.deepCopy()
    }

    /**
     * Puts the saved copy back, undoing every addProperty a test made to the vivo channel.
     */
    @After
    fun restoreSettings() = api.settings["channels"].asJsonObject.add("vivo", saved)

    /**
     * Settles after setup, so the plans and settings loaded from the API are on screen before any
     * assertion.
     */
    private fun open(intent: Intent = Intent(app, VipActivity::class.java)): VipActivity =
        Robolectric.buildActivity(VipActivity::class.java, intent).setup().get().also { settle() }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Each tap settles, so the requests and UI updates it starts have finished when the next line
     * runs.
     */
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick().also { settle() }

    /**
     * The payment sheet is the latest PopupWindow shown.
     */
    private fun sheet() = shadowOf(app).latestPopupWindow.contentView
    private fun sheetText(id: Int) = sheet().findViewById<TextView>(id).text.toString()
    private fun marked(id: Int) = sheet().findViewById<View>(id).isSelected
    private fun confirm() = sheet().findViewById<View>(R.id.op_button).performClick().also { settle() }

    /**
     * Skips the orders that existed before; single() throws unless exactly one order was added.
     */
    private fun newOrder(before: Int) = api.orders.values.drop(before).single()

    /** Plays the system's part: runs the cashier the app started and hands its answer back. */
    private fun cashier(activity: Activity) {
        // The app must have started CashierActivity for a result; the test runs it and hands its
        // result code and intent back.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CashierActivity::class.java.name, started.intent.component!!.className)
        val done = shadowOf(Robolectric.buildActivity(CashierActivity::class.java, started.intent).setup().get())
        shadowOf(activity).receiveResult(started.intent, done.resultCode, done.resultIntent)
        // The cashier's answer leaves no payment, and the app shows it in a dialog.
        assertEquals("用户取消支付", latestDialog()!!.findViewById<TextView>(android.R.id.message).text.toString())
    }

    private fun assertNotMember(user: User) {
        settle()
        assertEquals(1, user.member_type)
        assertNull(user.member_time)
    }

    @Test
    fun homeOpensTheVipCentreWithThePlansAndSelectsTheTappedOne() {
        loggedInUser("13900070001")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        settle()
        // Takes the activity started at launch off the list, so the next call returns only the one
        // the tap starts.
        nextStarted(home)
        home.tap(R.id.rl_go_vip)
        val vip = open(nextStarted(home)!!)
        assertEquals("开通VIP会员", vip.text(R.id.toolbar_vip))
        // The per-day figure is the price divided by the days: 19.90 / 7 ≈ 2.84, and 99.00 / 365 ≈
        // 0.27.
        assertEquals(listOf("7天", "周卡", "¥19.90", "¥39.90", "约2.84元/天"), texts(vip.findViewById(R.id.rl_one)))
        assertEquals(listOf("365天", "年卡", "¥99.00", "¥299.00", "约0.27元/天"), texts(vip.findViewById(R.id.rl_three)))
        // The second plan's crossed-out price carries the strike-through flag.
        assertTrue(vip.findViewById<TextView>(R.id.tv_hprice_2).paint.flags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals(8, vip.findViewById<RecyclerView>(R.id.rvRightNew).adapter!!.itemCount)

        vip.tap(R.id.rl_three)
        vip.tap(R.id.btnNewPurchase)
        assertEquals(listOf("365天会员", "99.00"), listOf(sheetText(R.id.op_time), sheetText(R.id.op_price)))
        vip.tap(R.id.newLinPrice2)
        // Moves the clock past the 500 ms in which ObjectOperateLock refuses a second tap on the
        // same view.
        passTime(500)
        vip.tap(R.id.btnNewPurchase)
        val before = api.orders.size
        confirm()
        // The plan tapped last, not the yearly one chosen earlier, is the one ordered: level 2 at
        // 39.90.
        assertEquals(listOf(2, "39.90"), newOrder(before).let { listOf(it.level_id, it.amount) })
    }

    @Test
    fun buyingGoesThroughAlipayOrTheCashierAndLeavesTheUserUnpaid() {
        val user = loggedInUser("13900070002")
        // With a 5.00 discount on this channel, the Alipay button reads 19.90 − 5.00 = 14.90,
        // while WeChat below still shows 19.90.
        vivo.addProperty("discount", "5.00")
        val vip = open()
        vip.tap(R.id.btnNewPurchase)
        // Alipay is the method marked when the sheet opens.
        assertTrue(marked(R.id.op_aliPay))
        assertEquals("支付宝支付：14.90元", sheetText(R.id.op_button))
        val before = api.orders.size
        confirm()
        val alipay = newOrder(before)
        // Alipay orders go out as merchant "alipay" with pay_type 2; WeChat goes through "sand"
        // with pay_type 1.
        assertEquals(listOf(1, "alipay", 2, "14.90"), listOf(alipay.level_id, alipay.merchant_type, alipay.pay_type, alipay.amount))
        assertNotMember(user)

        passTime(500)
        vip.tap(R.id.btnNewPurchase)
        sheet().findViewById<View>(R.id.op_weChat_payment_item).performClick()
        assertEquals("微信支付：19.90元", sheetText(R.id.op_button))
        confirm()
        assertEquals(listOf("sand", 1), newOrder(before + 1).let { listOf(it.merchant_type, it.pay_type) })
        cashier(vip)
        assertNotMember(user)
    }

    @Test
    fun theTappedPayMethodIsTheOneMarked() {
        loggedInUser("13900070003")
        open().tap(R.id.btnNewPurchase)
        // The rows repeat, so tapping a row that is already marked must keep it marked and the
        // other one unmarked.
        for (row in listOf(R.id.op_aliPay_item, R.id.op_weChat_payment_item, R.id.op_weChat_payment_item, R.id.op_aliPay_item, R.id.op_aliPay_item)) {
            sheet().findViewById<View>(row).performClick()
            val ali = row == R.id.op_aliPay_item
            assertEquals(listOf(ali, !ali), listOf(marked(R.id.op_aliPay), marked(R.id.op_weChat_payment)))
        }
    }

    @Test
    fun theHeaderFallsBackToVipOrToTheBackgroundByTheVipSettings() {
        loggedInUser("13900070009")
        val set = api.settings["vip_set"].asJsonObject
        val kept = set.deepCopy()
        // vip_set is outside what @After restores, so it is saved and put back here.
        try {
            // A head_id of 0 falls back to the "VIP" title; is_head 0 then shows the plain
            // background.
            set.addProperty("head_id", 0)
            assertEquals("VIP", open().text(R.id.toolbar_vip))
            set.addProperty("is_head", 0)
            assertEquals(View.VISIBLE, open().findViewById<View>(R.id.bg_new).visibility)
        } finally {
            api.settings.add("vip_set", kept)
        }
    }

    @Test
    fun eachPayCodeTakesItsOwnOrderRoute() {
        val user = loggedInUser("13900070010")
        // Pay codes that differ from the defaults send each method down another route.
        vivo.addProperty("pay_wx", "primeval")
        vivo.addProperty("pay_ali", "sxy")
        val vip = open()
        vip.tap(R.id.btnNewPurchase)
        sheet().findViewById<View>(R.id.op_weChat_payment_item).performClick()
        val before = api.orders.size
        confirm()
        // The primeval WeChat order carries an empty terminal_info and starts no activity.
        assertEquals(listOf("primeval", 1, ""), newOrder(before).let { listOf(it.merchant_type, it.pay_type, it.terminal_info) })
        assertNull(nextStarted(vip))

        passTime(500)
        vip.tap(R.id.btnNewPurchase)
        confirm()
        val browser = nextStarted(vip)!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(api.baseUrl + "pay/" + newOrder(before + 1).order_no + "?merchant_type=sxy", browser.dataString)
        assertNotMember(user)
    }

    @Test
    fun otherPayVersionsRouteByTheChannelsPayStatus() {
        val user = loggedInUser("13900070004")
        // With pay_version 1, the purchase button places the order at once, without the sheet:
        // "sand" with pay_type 0.
        vivo.addProperty("pay_version", 1)
        val vip = open()
        val before = api.orders.size
        vip.tap(R.id.btnNewPurchase)
        assertEquals(listOf("sand", 0), newOrder(before).let { listOf(it.merchant_type, it.pay_type) })
        cashier(vip)

        // pay_status then chooses the route: "alipay" gives pay_type 2, and "false" refuses with a
        // toast and adds no order, so the count stays at before + 2.
        vivo.addProperty("pay_status", "alipay")
        passTime(500)
        vip.tap(R.id.btnNewPurchase)
        assertEquals(listOf("alipay", 2), newOrder(before + 1).let { listOf(it.merchant_type, it.pay_type) })

        vivo.addProperty("pay_status", "false")
        passTime(500)
        vip.tap(R.id.btnNewPurchase)
        assertEquals("暂停会员充值业务！", ShadowToast.getTextOfLatestToast())
        assertEquals(before + 2, api.orders.size)
        assertNotMember(user)
    }

    @Test
    fun theSheetOffersOnlyTheMethodsThePaySettingsAllow() {
        loggedInUser("13900070005")
        // With Alipay switched off, its row is hidden and WeChat is marked in its place.
        vivo.addProperty("is_pay_ali", 0)
        val vip = open()
        vip.tap(R.id.btnNewPurchase)
        assertEquals(View.GONE, sheet().findViewById<View>(R.id.op_aliPay_item).visibility)
        assertTrue(marked(R.id.op_weChat_payment))
        assertEquals("微信支付：19.90元", sheetText(R.id.op_button))

        vivo.addProperty("is_pay_wx", 0)
        // Opened anew after both methods are switched off; the confirm button then shows a pause
        // notice and makes no order.
        val closed = open()
        closed.tap(R.id.btnNewPurchase)
        assertEquals("暂停支付业务", sheetText(R.id.op_button))
        val before = api.orders.size
        confirm()
        assertEquals("已暂停支付业务", ShadowToast.getTextOfLatestToast())
        assertEquals(before, api.orders.size)
    }

    @Test
    fun thePaywallAfterLoginLogsOutOnBackAndLetsAMemberIntoHome() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etPhone).setText("13900070006")
        login.tap(R.id.tvValidation)
        login.findViewById<EditText>(R.id.etValidation).setText(api.codes["13900070006"]!!.code)
        login.tap(R.id.selectLayout)
        login.tap(R.id.tvValidationLogin)
        val paywall = nextStarted(login)!!
        val user = api.usersByMobile["13900070006"]!!

        val controller = Robolectric.buildActivity(VipActivity::class.java, paywall).setup()
        settle()
        // A user who is not a member stays on the paywall.
        assertNull(nextStarted(controller.get()))
        makeMember(user)
        controller.pause().resume()
        settle()
        assertEquals(HomeActivity::class.java.name, nextStarted(controller.get())!!.component!!.className)
        assertTrue(controller.get().isFinishing)

        val again = open(paywall)
        // Back on the paywall clears the token and returns to the login screen.
        again.onBackPressed()
        assertNull(SaveUtil.getToken())
        assertEquals(LoginActivity::class.java.name, nextStarted(again)!!.component!!.className)
    }

    private fun engineerLink(page: Activity, name: String, id: Int) {
        val web = page.findViewById<WebView>(R.id.webView)
        val urls = api.settings["engurl"].asJsonObject[name].asJsonObject
        // The page must first load the configured url; the test then simulates a tap on a link
        // made of url1 plus the engineer id.
        assertEquals(urls["url"].asString, shadowOf(web).lastLoadedUrl)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, urls["url1"].asString + id)
        settle()
    }

    @Test
    fun anEngineerLinkBooksAFreeEngineerInTheChatAndSellsAPaidOne() {
        val user = loggedInUser("13900070007")
        // Sets up the chat helper and logs in with the user's hx credentials, so the free engineer
        // link can open the chat.
        DemoHelper.getInstance().init(app)
        AppGlobals.login(user.hx_username, user.hx_password)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        settle()
        nextStarted(home)
        home.tap(R.id.rl_gcs)
        val page = Robolectric.buildActivity(EngineerH5Activity::class.java, nextStarted(home)).setup().get()
        settle()
        // Engineer 1 opens the chat. Engineer 2 is sold through the sheet at 29.90 for 永久, ordered
        // as level 102.
        engineerLink(page, "engineer", 1)
        assertEquals(MyChatActivity::class.java.name, nextStarted(page)!!.component!!.className)

        engineerLink(page, "engineer", 2)
        assertEquals(listOf("永久", "29.90"), listOf(sheetText(R.id.op_time), sheetText(R.id.op_price)))
        sheet().findViewById<View>(R.id.op_aliPay_item).performClick()
        assertEquals(listOf(true, false), listOf(marked(R.id.op_aliPay), marked(R.id.op_weChat_payment)))
        val before = api.orders.size
        confirm()
        assertEquals(listOf(102, "alipay", 2), newOrder(before).let { listOf(it.level_id, it.merchant_type, it.pay_type) })
        assertNotMember(user)
    }

    @Test
    fun aFunctionPagesPaidEngineerGoesThroughTheChannelToTheCashier() {
        val user = loggedInUser("13900070008")
        vivo.addProperty("pay_version", 1)
        val intent = Intent(app, FunctionActivity::class.java).putExtra("name", "照片恢复")
        val page = Robolectric.buildActivity(FunctionActivity::class.java, intent).setup().get()
        settle()
        val before = api.orders.size
        engineerLink(page, "function", 3)
        // On a function page with pay_version 1, engineer 3 is ordered straight away as level 103
        // through "sand" and goes to the cashier.
        assertEquals(listOf(103, "sand", 0), newOrder(before).let { listOf(it.level_id, it.merchant_type, it.pay_type) })
        cashier(page)
        assertNotMember(user)
    }

    @Test
    fun theAlipayTestScreenPaysItsOrderAndIsAnsweredUnpaid() {
        // Only created, so the activity starts its payment and the reply is posted to the main
        // looper.
        Robolectric.buildActivity(TestAlipayActivity::class.java).create()
        val queue = Looper.getMainLooper().queue
        val end = System.currentTimeMillis() + 10_000
        // Walks the main queue's pending messages through the mMessages and next fields to find
        // one whose obj is a Map. The queue is read without running it, so the reply is seen
        // before its handler takes it.
        fun answer() = generateSequence(ReflectionHelpers.getField<Message?>(queue, "mMessages")) { ReflectionHelpers.getField<Message?>(it, "next") }
            .firstNotNullOfOrNull { it.obj as? Map<*, *> }
        while (answer() == null) {
            check(System.currentTimeMillis() < end)
            Thread.sleep(5)
        }
        // The reply's resultStatus must differ from "9000"; the final idle then lets the queued
        // message run.
        assertNotEquals("9000", answer()!!["resultStatus"])
        shadowOf(Looper.getMainLooper()).idle()
    }
}
