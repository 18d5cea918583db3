/*
 * Tests the 我的 tab of HomeActivity: the header's name and status lines, the avatar, the row list
 * and where each row leads. It covers logged-in, logged-out, member and chat-signed-in users.
 * Users come from the api either through loggedInUser or through a full LoginActivity flow in
 * chatSignedIn. The chat client is logged out before every test, so chat state does not carry over
 * between tests. Several tests edit the shared "vivo" channel settings and put the old values back
 * in finally.
 */
package com.garmevex.sjhfz.ui.activity.home

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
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
import com.garmevex.sjhfz.texts
import com.garmevex.sjhfz.ui.activity.FeedbackActivity
import com.garmevex.sjhfz.ui.activity.VipActivity
import com.garmevex.sjhfz.ui.activity.agreement.ClauseActivity
import com.garmevex.sjhfz.ui.activity.agreement.PrivateActivity
import com.garmevex.sjhfz.ui.activity.agreement.WebViewActivity
import com.garmevex.sjhfz.ui.activity.login.LoginActivity
import com.garmevex.sjhfz.utils.DateUtil
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.waitFor
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.UIProvider
import com.makeramen.roundedimageview.RoundedDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubserver.User

@RunWith(RobolectricTestRunner::class)
class Home4FragmentTest {

    @Before
    fun chatSignedOut() = ChatClient.getInstance().logout(false, null)

    /** HomeActivity on its 我的 tab, once the channel's reply has added 联系客服. */
    private fun mine(screen: ActivityController<HomeActivity> = Robolectric.buildActivity(HomeActivity::class.java).setup()): HomeActivity {
        val home = screen.get()
        home.findViewById<View>(R.id.tab3).performClick()
        // Both conditions must hold before returning, so no test reads a half-filled header or a
        // list without the support row.
        waitFor { "联系客服" in rows(home) && home.findViewById<TextView>(R.id.tvName).text != "" }
        return home
    }

    /** The rows of the 我的 list, laid out at full length. */
    private fun rowViews(home: HomeActivity): List<View> {
        // Measuring and laying out by hand makes the RecyclerView bind its rows now. getChildAt
        // only sees rows that fit in the 1000×2000 box.
        val list = home.findViewById<RecyclerView>(R.id.rvMine).apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * A row's label is its first text. tap picks the first row whose texts contain the label and
     * throws NoSuchElementException when none does.
     */
    private fun rows(home: HomeActivity) = rowViews(home).map { texts(it).first() }

    private fun tap(home: HomeActivity, label: String) = rowViews(home).first { label in texts(it) }.performClick()

    /**
     * Returns the header as [name line, second line]; tests index 1 for the membership or
     * remaining-uses text.
     */
    private fun header(home: HomeActivity) = listOf(R.id.tvName, R.id.tvTime).map { home.findViewById<TextView>(it).text.toString() }

    /** Signs in as LoginActivity does when the channel answers status -1: the chat logs in too. */
    private fun chatSignedIn(mobile: String): User {
        // DemoHelper is initialised before the chat is used. The channel status is set back to 1
        // in finally even when a wait fails.
        DemoHelper.getInstance().init(app)
        val channel = api.settings.getAsJsonObject("channels").getAsJsonObject("vivo")
        channel.addProperty("status", -1)
        try {
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            login.findViewById<EditText>(R.id.etPhone).setText(mobile)
            login.findViewById<View>(R.id.tvValidation).performClick()
            // Steps follow the login screen: request a code and wait for the success toast, tick
            // the agreement, enter the code the api issued for this mobile, then log in and wait
            // for the chat client to report a login.
            waitFor { ShadowToast.getTextOfLatestToast() == "验证码发送成功!" }
            login.findViewById<View>(R.id.selectLayout).performClick()
            login.findViewById<EditText>(R.id.etValidation).setText(api.codes[mobile]!!.code)
            login.findViewById<View>(R.id.tvValidationLogin).performClick()
            waitFor { ChatClient.getInstance().isLoggedInBefore() }
        } finally {
            channel.addProperty("status", 1)
        }
        return api.usersByMobile[mobile]!!
    }

    /** Whether the view shows the stand-in's avatar, a plain square of this colour. */
    private fun avatarShown(view: ImageView) = ((view.drawable as? RoundedDrawable)?.sourceBitmap
        ?: (view.drawable as? BitmapDrawable)?.bitmap)?.let { it.getPixel(it.width / 2, it.height / 2) } == 0xFF3F8EF7.toInt()

    /**
     * Class name of the next started activity, or null when nothing was started.
     */
    private fun started(activity: Activity) = nextStarted(activity)?.component?.className

    @Test
    fun loggedInShowsTheUserAndAllRowsAndTheVipEntryOpensVip() {
        val user = loggedInUser("13800040001")
        val home = mine()
        // A logged-in non-member sees "昵称：" plus the name and the VIP prompt, and all six rows in
        // this order.
        assertEquals(listOf("昵称：${user.name}", "升级VIP，享受更多专属特权"), header(home))
        waitFor { avatarShown(home.findViewById(R.id.head_view)) }
        assertEquals(listOf("意见反馈", "隐私协议", "用户协议", "联系客服", "注销账户", "退出账户"), rows(home))
        home.findViewById<View>(R.id.rl_go_vip).performClick()
        assertEquals(VipActivity::class.java.name, started(home))
        tap(home, "意见反馈")
        assertEquals(FeedbackActivity::class.java.name, started(home))
        tap(home, "隐私协议")
        assertEquals(PrivateActivity::class.java.name, started(home))
        tap(home, "用户协议")
        assertEquals(ClauseActivity::class.java.name, started(home))
    }

    @Test
    fun headerShowsTheMemberStateExpiryOrRemainingUses() {
        val user = loggedInUser("13800040002")
        makeMember(user)
        // For a member, the second header line is member_time in seconds, times 1000, formatted by
        // DateUtil.TimeYMDHM: member_time 1700000000 is formatted from "1700000000000". The User
        // is then edited in place, and a fresh mine() shows "还剩5次使用次数" for member_type 7 with
        // remain_num 5.
        assertEquals(DateUtil.TimeYMDHM((user.member_time.toLong() * 1000).toString()), header(mine())[1])
        user.member_type = 7
        user.remain_num = 5
        assertEquals("还剩5次使用次数", header(mine())[1])
    }

    @Test
    fun loggedOutAsksToLogInAndTheAuditFlagNamesTheFeedbackRow() {
        // Logged out, with isAudit false, the feedback row reads 申诉退款 and only four rows remain.
        // That row, the support row and the VIP icon all lead to LoginActivity. isAudit is set
        // back to true afterwards.
        SaveUtil.token = null
        val audit = api.settings.getAsJsonObject("channels").getAsJsonObject("vivo")
        audit.addProperty("isAudit", false)
        try {
            val home = mine()
            assertEquals(listOf("请先登录", "升级VIP，享受更多专属特权"), header(home))
            assertFalse(avatarShown(home.findViewById(R.id.head_view)))
            assertEquals(listOf("申诉退款", "隐私协议", "用户协议", "联系客服"), rows(home))
            for (entry in listOf("申诉退款", "联系客服")) {
                tap(home, entry)
                assertEquals(LoginActivity::class.java.name, started(home))
            }
            home.findViewById<View>(R.id.home4_vip_icon).performClick()
            assertEquals(LoginActivity::class.java.name, started(home))
        } finally {
            audit.addProperty("isAudit", true)
        }
    }

    @Test
    fun aLoginElsewhereShowsOnReturnAndTheSupportRowStays() {
        // The screen is built logged out, then a user is logged in and the vivo channel removed.
        // After pause and resume, the header must show the new user and the support row must still
        // be listed.
        SaveUtil.token = null
        val screen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = mine(screen)
        val user = loggedInUser("13800040008")
        val channels = api.settings.getAsJsonObject("channels")
        val vivo = channels.remove("vivo")
        try {
            screen.pause().resume()
            waitFor { header(home)[0] == "昵称：${user.name}" }
            assertEquals(listOf("意见反馈", "隐私协议", "用户协议", "联系客服", "注销账户", "退出账户"), rows(home))
        } finally {
            channels.add("vivo", vivo)
        }
    }

    /**
     * Clicks a button of the latest dialog, then passTime(0) runs the work that click posted.
     */
    private fun answer(button: Int) {
        (latestDialog() as AlertDialog).getButton(button).performClick()
        passTime(0)
    }

    @Test
    fun deletingTheAccountAsksFirstThenDeletesTheUserAndOpensLogin() {
        loggedInUser("13800040003")
        val home = mine()
        tap(home, "注销账户")
        // Of the dialog's texts, the first one containing 注销 is checked. The negative button keeps
        // the token and closes the dialog. The positive one clears the token, removes the user
        // from the api, opens LoginActivity and resets the name line.
        assertEquals("是否要注销当前账号？", texts(latestDialog()!!.window!!.decorView).first { "注销" in it })
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(SaveUtil.token != null && !latestDialog()!!.isShowing)
        tap(home, "注销账户")
        answer(DialogInterface.BUTTON_POSITIVE)
        waitFor { SaveUtil.token == null }
        assertNull(api.usersByMobile["13800040003"])
        assertEquals(LoginActivity::class.java.name, started(home))
        assertEquals("昵称：暂未登录", header(home)[0])
    }

    @Test
    fun loggingOutSignsTheChatOutAndResetsTheHeader() {
        // Before the confirmation, both the token and the chat login are still present. After it,
        // both are gone, the header is reset, and the login intent carries
        // FLAG_ACTIVITY_CLEAR_TOP.
        chatSignedIn("13800040004")
        val home = mine()
        tap(home, "退出账户")
        assertTrue(SaveUtil.token != null && ChatClient.getInstance().isLoggedInBefore())
        answer(DialogInterface.BUTTON_POSITIVE)
        assertTrue(SaveUtil.token == null && !ChatClient.getInstance().isLoggedInBefore())
        assertEquals(listOf("昵称：暂未登录", "会员有效期：暂无开通会员"), header(home))
        val login = nextStarted(home)!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun supportRowOpensTheChatWhereTheUserSendsAMessage() {
        // After sending "你好", the chat window's texts must be exactly the title, the user's
        // hx_username, the message and the send button. The first row's avatar must then load.
        val user = chatSignedIn("13800040005")
        val home = mine()
        tap(home, "联系客服")
        val chat = Robolectric.buildActivity(MyChatActivity::class.java, nextStarted(home)).setup().get()
        chat.findViewById<EditText>(R.id.chat_input).setText("你好")
        chat.findViewById<View>(R.id.chat_send).performClick()
        val list = chat.findViewById<RecyclerView>(R.id.chat_list).apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        assertEquals(listOf("客服", user.hx_username, "你好", "发送"), texts(chat.window.decorView))
        waitFor { avatarShown(list.getChildAt(0).findViewById(R.id.chat_avatar)) }
    }

    /** The page Home1's top banner opens. */
    private fun banner(home: HomeActivity): WebViewActivity {
        // rl_top is the top banner on the home tab; the WebViewActivity is built from the intent
        // it starts.
        home.findViewById<View>(R.id.rl_top).performClick()
        return Robolectric.buildActivity(WebViewActivity::class.java, nextStarted(home)).setup().get()
    }

    @Test
    fun headerIconAndBookingLinksOpenTheChatWithTheBooking() {
        chatSignedIn("13800040006")
        val home = mine()
        // The header chat icon opens MyChatActivity and installs InitClickProfileProvider as the
        // UI provider's profile provider.
        home.findViewById<View>(R.id.img_call_me).performClick()
        assertEquals(MyChatActivity::class.java.name, started(home))
        assertTrue(UIProvider.getInstance().userProfileProvider === InitClickProfileProvider)

        val web = banner(home)
        val page = web.findViewById<WebView>(R.id.myWebView)
        // The page must have loaded web.urls. The link call must return true and open a chat
        // titled 微信恢复 that shows 预约微信恢复.
        assertEquals(web.urls, shadowOf(page).lastLoadedUrl)
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "https://file.webapp.example/%E5%BE%AE%E4%BF%A1%E6%81%A2%E5%A4%8D"))
        val chat = Robolectric.buildActivity(MyChatActivity::class.java, nextStarted(web)).setup().get()
        chat.findViewById<RecyclerView>(R.id.chat_list).apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        assertEquals("微信恢复", chat.findViewById<TextView>(R.id.toolbar_title).text)
        assertTrue("预约微信恢复" in texts(chat.window.decorView))
    }

    @Test
    fun withoutTheChatSignedInTheChatEntriesDoNothing() {
        // Logged in to the app but not to the chat, the support row, the header icon and a page
        // link must all start nothing.
        loggedInUser("13800040007")
        val home = mine()
        tap(home, "联系客服")
        home.findViewById<View>(R.id.img_call_me).performClick()
        assertNull(nextStarted(home))
        val web = banner(home)
        val page = web.findViewById<WebView>(R.id.myWebView)
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "https://file.webapp.example/abc")
        assertNull(nextStarted(web))
    }
}
