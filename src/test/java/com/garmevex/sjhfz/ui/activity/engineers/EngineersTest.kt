/*
 * Tests the engineer list and the booking screen. A signed-in user picks the first engineer, sees
 * the details, is refused with a blank request, then books and lands in the chat with a booking
 * message and a stored record. The chat client is signed out before every test so that no session
 * carries over between tests. The other tests cover a details screen opened without a stored user,
 * and screens opened with no token, no engineer extra or an empty user object.
 */
package com.garmevex.sjhfz.ui.activity.engineers

import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.api
import com.garmevex.sjhfz.app
import com.garmevex.sjhfz.chat.DemoHelper
import com.garmevex.sjhfz.chat.MyChatActivity
import com.garmevex.sjhfz.latestDialog
import com.garmevex.sjhfz.loggedInUser
import com.garmevex.sjhfz.nextStarted
import com.garmevex.sjhfz.texts
import com.garmevex.sjhfz.ui.activity.login.LoginActivity
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.waitFor
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EngineersTest {

    @Before
    fun chatSignedOut() = ChatClient.getInstance().logout(false, null)

    @Test
    fun bookingAnEngineerFromTheListOpensTheChat() {
        val user = loggedInUser("13900090001")
        // as LoginActivity's chat sign-in path keeps the user and signs in to the chat
        SaveUtil.setUserBean(Gson().toJson(user))
        DemoHelper.getInstance().init(app)
        ChatClient.getInstance().login(user.hx_username, user.hx_password, null)

        val list = Robolectric.buildActivity(EngineersListActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.engineers_recyclerView)
        // The list loads asynchronously, and position 0 has a view holder only after the items are
        // bound.
        waitFor { rv.findViewHolderForAdapterPosition(0) != null }
        // The fake backend's settings are expected to hold three engineers.
        assertEquals(3, rv.adapter!!.itemCount)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.engineers_btn).performClick()

        val info = Robolectric.buildActivity(EngineersInfoActivity::class.java, nextStarted(list)).setup().get()
        // The detail texts arrive after a load, so the test waits for one of them and then checks
        // all of them together.
        waitFor { texts(info.window.decorView).contains("专业(320+)") }
        assertTrue(texts(info.window.decorView).containsAll(listOf("张工", "高级数据恢复工程师", "擅长：微信聊天记录恢复",
            "满意度：99%", "一对一远程指导恢复", "8", "1280", "5", "从事数据恢复工作八年。", "耐心(210+)", "很快就找回来了")))

        val btn = info.findViewById<android.view.View>(R.id.engineers_info_btn)
        info.findViewById<EditText>(R.id.engineers_info_phone).setText("13900090001")
        info.findViewById<EditText>(R.id.engineers_info_qq).setText("10001")
        // Content made only of spaces is treated as missing, so the click shows the toast and
        // stores no booking.
        info.findViewById<EditText>(R.id.engineers_info_content1).setText("  ")
        btn.performClick()
        assertEquals("请填写必要信息", ShadowToast.getTextOfLatestToast())
        // orEmpty covers the case where the backend has no bookings list yet.
        assertTrue(api.records["bookings"].orEmpty().none { it["qq"].asString == "10001" })

        info.findViewById<EditText>(R.id.engineers_info_content1).setText("找回照片")
        btn.performClick()
        var chat: Intent? = null
        // The booking goes to the backend before the chat opens, so the test polls for the started
        // intent and keeps it in chat.
        waitFor { nextStarted(info)?.also { chat = it } != null }
        assertEquals(MyChatActivity::class.java.name, chat!!.component!!.className)
        assertEquals("高级数据恢复工程师", chat!!.getStringExtra(IntentBuilder.EXTRA_TITLE_NAME))
        // The booking message is the last one in the conversation held by the chat manager.
        assertEquals("预约高级数据恢复工程师",
            ChatClient.getInstance().chatManager().getMessages("YOUR_SERVICE_IM_NUMBER").last().content)
        // The last stored booking holds the phone number, QQ and request text exactly as they were
        // typed.
        assertEquals(listOf("13900090001", "10001", "找回照片"), api.records["bookings"]!!.last().let { b -> listOf("mobile", "qq", "content").map { b[it].asString } })
    }

    @Test
    fun detailsSendToLoginWithoutAStoredUser() {
        // The user exists on the backend but is never saved locally with setUserBean, so the
        // details screen sends to login and finishes.
        loggedInUser("13900090002")
        val engineer = api.settings.getAsJsonArray("engineers")[0].toString()
        val info = Robolectric.buildActivity(EngineersInfoActivity::class.java,
            Intent(app, EngineersInfoActivity::class.java).putExtra("info", engineer)).setup().get()
        assertEquals(LoginActivity::class.java.name, nextStarted(info)!!.component!!.className)
        assertTrue(info.isFinishing)
    }

    @Test
    fun withoutATokenOrAnEngineerNothingHangs() {
        // Without the info extra, the details screen finishes during setup.
        assertTrue(Robolectric.buildActivity(EngineersInfoActivity::class.java).setup().get().isFinishing)

        // With a null token the list screen must not leave a loading dialog showing.
        SaveUtil.token = null
        Robolectric.buildActivity(EngineersListActivity::class.java).setup()
        assertFalse(latestDialog()?.isShowing == true)

        // An empty JSON user has none of the fields a booking sends; the click must still leave no
        // dialog open.
        SaveUtil.setUserBean("{}")
        val info = Robolectric.buildActivity(EngineersInfoActivity::class.java, Intent(app, EngineersInfoActivity::class.java)
            .putExtra("info", api.settings.getAsJsonArray("engineers")[0].toString())).setup().get()
        listOf(R.id.engineers_info_phone, R.id.engineers_info_qq, R.id.engineers_info_content1).forEach { info.findViewById<EditText>(it).setText("1") }
        info.findViewById<android.view.View>(R.id.engineers_info_btn).performClick()
        assertFalse(latestDialog()?.isShowing == true)
    }
}
