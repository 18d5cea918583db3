/*
 * Checks that the login screen's two links and the clickable spans in the splash agreement dialog
 * each start an agreement page with the expected title and URL. The page helper turns a started
 * intent into a running activity and reads back its toolbar title and the web view's last loaded
 * URL. Every assertion then compares those pairs against clause and private.
 */
package com.garmevex.sjhfz.ui.activity.agreement

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.api
import com.garmevex.sjhfz.latestDialog
import com.garmevex.sjhfz.nextStarted
import com.garmevex.sjhfz.passTime
import com.garmevex.sjhfz.ui.activity.guide.SplashActivity
import com.garmevex.sjhfz.ui.activity.login.LoginActivity
import com.garmevex.sjhfz.utils.AgreementUtil
import com.garmevex.sjhfz.waitForDelayedTask
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AgreementPagesTest {

    /** The title and the loaded URL of the agreement page the intent opens. */
    private fun page(intent: Intent?): Pair<String, String> {
        // The activity class is taken from the intent's component, so one helper serves whichever
        // agreement page a link starts; a null intent fails at once on the !!.
        val type = Class.forName(intent!!.component!!.className).asSubclass(Activity::class.java)
        val page = Robolectric.buildActivity(type, intent).setup().get()
        return page.findViewById<TextView>(R.id.toolbar_title).text.toString() to
            shadowOf(page.findViewById<WebView>(R.id.myWebView)).lastLoadedUrl
    }

    private val clause = "用户协议" to AgreementUtil.VIVO_USER_URL
    private val private = "隐私政策" to AgreementUtil.VIVO_PRIVATE_URL

    @Test
    fun loginLinksShowTheAgreementPages() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tvUserRegister).performClick()
        assertEquals(clause, page(nextStarted(login)))
        login.findViewById<View>(R.id.tvPrivate).performClick()
        assertEquals(private, page(nextStarted(login)))
    }

    @Test
    fun theAgreementDialogsLinksShowThePages() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitForDelayedTask()
        // open_time is kept in seconds and the clock is advanced in milliseconds, so a value of 3
        // becomes 3000 before the dialog is expected.
        passTime(api.settings["open_time"].asLong * 1000)
        val explain = latestDialog()!!.findViewById<TextView>(R.id.tvExplain)
        // Collects every ClickableSpan across the whole explanation text, from 0 to its length.
        val links = (explain.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        // Each span is clicked and its started page is opened before the next click, so each
        // result matches one link.
        val shown = links.map { it.onClick(explain); page(nextStarted(splash)) }
        // The explanation holds four links, and they open the user agreement and the privacy
        // policy twice over, in that order.
        assertEquals(listOf(clause, private, clause, private), shown)
    }
}
