/*
 * Drives the login screen under Robolectric: each test builds a fresh LoginActivity, fills in the
 * phone and code fields, taps buttons, then checks the toasts, the saved token and which activity
 * starts next. requestCode asks for a code and reads it back from api.codes. logIn types the code,
 * ticks the agreement when needed, taps login and waits for the outcome. Tests that log in twice
 * call openLogin again to get a new activity. The channel test changes shared channel state on api
 * and puts the status back in finally.
 */
package com.garmevex.sjhfz.ui.activity.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.api
import com.garmevex.sjhfz.chat.DemoHelper
import com.garmevex.sjhfz.nextStarted
import com.garmevex.sjhfz.passTime
import com.garmevex.sjhfz.ui.activity.VipActivity
import com.garmevex.sjhfz.ui.activity.agreement.ClauseActivity
import com.garmevex.sjhfz.ui.activity.agreement.PrivateActivity
import com.garmevex.sjhfz.ui.activity.home.HomeActivity
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.waitFor
import com.google.gson.JsonPrimitive
import com.hyphenate.chat.ChatClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private lateinit var login: LoginActivity

    @Before
    fun openLogin() {
        // Logging out first clears any chat user left signed in, so the channel test's check of
        // currentUserName starts from no user.
        ChatClient.getInstance().logout(false, null)
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners are ready for the taps below.
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun view(id: Int) = login.findViewById<TextView>(id)

    /** Asks for a code for the mobile and waits for the stand-in's SMS; returns the code. */
    private fun requestCode(mobile: String): String {
        view(R.id.etPhone).text = mobile
        // Counting toasts before the click lets the wait tell the reply's toast from one shown
        // earlier; checking only the latest text could match an old toast.
        val toasts = ShadowToast.shownToastCount()
        view(R.id.tvValidation).performClick()
        waitFor { ShadowToast.shownToastCount() > toasts }
        assertEquals("验证码发送成功!", ShadowToast.getTextOfLatestToast())
        // The !! fails the test if no code was stored for this mobile.
        return api.codes[mobile]!!.code
    }

    /** Types the code, ticks the agreement and taps login; waits for the reply's loading to end. */
    private fun logIn(code: String) {
        login.findViewById<EditText>(R.id.etValidation).setText(code)
        // ivSelect shows once the agreement is ticked; tapping selectLayout only while it is
        // hidden keeps a second logIn on the same activity from tapping it again.
        if (login.findViewById<View>(R.id.ivSelect).visibility != View.VISIBLE) login.findViewById<View>(R.id.selectLayout).performClick()
        val toasts = ShadowToast.shownToastCount()
        view(R.id.tvValidationLogin).performClick()
        // Waits for whichever comes first: the activity finishing, or a new toast.
        waitFor { login.isFinishing || ShadowToast.shownToastCount() > toasts }
    }

    @Test
    fun aNewUserLogsInAndMeetsTheVipPage() {
        logIn(requestCode("13800000001"))
        val user = api.usersByMobile["13800000001"]!!
        // The token saved on the device must be the one the api holds for this user; single()
        // fails unless exactly one token maps to that user.
        assertEquals(SaveUtil.token, api.usersByToken.entries.single { it.value === user }.key)
        val vip = nextStarted(login)!!
        assertEquals(VipActivity::class.java.name, vip.component!!.className)
        assertEquals("login", vip.getStringExtra("login"))
    }

    @Test
    fun aReturningUserPastTheLoginCountGoesHome() {
        logIn(requestCode("13800000002"))
        // The second visit uses a new activity; the same mobile logging in again must reach
        // HomeActivity instead of VipActivity.
        openLogin()
        logIn(requestCode("13800000002"))
        assertEquals(HomeActivity::class.java.name, nextStarted(login)!!.component!!.className)
    }

    @Test
    fun channelMinusOneSignsTheChatInAndGoesHome() {
        val channel = api.channel("vivo")
        // JsonObject.add replaces an existing member, so status -1 overrides the channel's status
        // until finally sets it back to 1.
        channel.add("status", JsonPrimitive(-1))
        try {
            SaveUtil.private = false
            DemoHelper.getInstance().init(login)
            logIn(requestCode("13800000003"))
            val user = api.usersByMobile["13800000003"]!!
            // userBean is stored as text, so the check only asks that it contain the user's chat
            // name.
            assertTrue(SaveUtil.userBean!!.contains(user.hx_username))
            assertEquals(user.hx_username, ChatClient.getInstance().currentUserName())
            assertEquals(HomeActivity::class.java.name, nextStarted(login)!!.component!!.className)
        } finally {
            channel.add("status", JsonPrimitive(1))
        }
    }

    @Test
    fun wrongAndUsedCodesAreRefused() {
        val code = requestCode("13800000004")
        // Picks a wrong code that cannot equal the real one: 111111 when the sent code is 000000,
        // otherwise 000000.
        logIn(if (code == "000000") "111111" else "000000")
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        // The right code now logs in and uses the code up; a new activity then tries the same code
        // for the same number and must be refused.
        logIn(code)
        openLogin()
        // The number is typed directly because no new code is requested here.
        view(R.id.etPhone).text = "13800000004"
        logIn(code)
        assertEquals("请重新获取验证码", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun codeButtonChecksTheNumberAndCountsDown() {
        // Seven digits is refused before any request, so api.codes gets no entry for it.
        view(R.id.etPhone).text = "1380000"
        view(R.id.tvValidation).performClick()
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        assertNull(api.codes["1380000"])

        requestCode("13800000005")
        // One second into the countdown the button reads 59 and cannot be tapped; 60 more seconds
        // bring back its first text.
        passTime(1000)
        assertEquals("(59)后重新获取", view(R.id.tvValidation).text)
        assertFalse(view(R.id.tvValidation).isClickable)
        passTime(60000)
        assertEquals("获取验证码", view(R.id.tvValidation).text)
    }

    @Test
    fun loginNeedsSixCharactersAndTheAgreement() {
        login.findViewById<EditText>(R.id.etValidation).setText("12345")
        // The login button is marked selected only from six characters of code; five leave it
        // unselected.
        assertFalse(view(R.id.tvValidationLogin).isSelected)
        login.findViewById<EditText>(R.id.etValidation).setText("123456")
        assertTrue(view(R.id.tvValidationLogin).isSelected)
        // With six characters but the agreement unticked, tapping login only shows the toast
        // asking to tick it.
        view(R.id.tvValidationLogin).performClick()
        assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        view(R.id.tvUserRegister).performClick()
        assertEquals(ClauseActivity::class.java.name, nextStarted(login)!!.component!!.className)
        view(R.id.tvPrivate).performClick()
        assertEquals(PrivateActivity::class.java.name, nextStarted(login)!!.component!!.className)
    }
}
