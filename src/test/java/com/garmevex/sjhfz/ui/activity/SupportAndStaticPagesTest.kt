/*
 * Robolectric tests for the customer-service screen and for four toolbar pages. Each test builds
 * the activity through setup, reads its views and clicks its buttons. The checks cover clipboard
 * contents, toast text, the loaded URL, the title and whether the screen is finishing. The support
 * address comes from the shared api settings, so the fallback test removes that key and puts it
 * back in a finally block, which keeps later tests seeing the same settings.
 */
package com.garmevex.sjhfz.ui.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.api
import com.garmevex.sjhfz.app
import com.garmevex.sjhfz.texts
import com.garmevex.sjhfz.ui.activity.banner.GuidanceActivity
import com.garmevex.sjhfz.ui.activity.banner.InvitationActivity
import com.garmevex.sjhfz.ui.activity.strategy.StrategyActivity
import com.garmevex.sjhfz.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SupportAndStaticPagesTest {

    @Test
    fun supportContactShowsTheEmailAndCopiesIt() {
        val screen = Robolectric.buildActivity(CustomerServiceActivity::class.java).setup().get()
        // The expected address is read from the same settings the screen loads, so the test
        // follows whatever value the fake backend holds.
        val email = api.settings["support_email"].asString
        // The text is filled in after setup completes, so the condition is rechecked until it
        // matches instead of being asserted once.
        waitFor { screen.findViewById<TextView>(R.id.tvContent1).text.toString() == email }
        screen.findViewById<android.view.View>(R.id.ivCopy1).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(email, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun supportContactFallsBackToTheBuiltInAddress() {
        // remove returns the removed element, and it is kept so that finally can add it back even
        // when the wait fails; without the restore, later tests would run with no configured
        // address.
        val email = api.settings.remove("support_email")
        try {
            val screen = Robolectric.buildActivity(CustomerServiceActivity::class.java).setup().get()
            waitFor { screen.findViewById<TextView>(R.id.tvContent1).text.toString() == "support@service.example" }
        } finally {
            api.settings.add("support_email", email)
        }
    }

    @Test
    fun staticPagesShowTheirPageWithTitleAndBack() {
        val url = api.baseUrl + "page/h.html"
        val strategy = Robolectric.buildActivity(StrategyActivity::class.java,
            Intent(app, StrategyActivity::class.java).putExtra("url", url).putExtra("title", "微信")).setup().get()
        assertEquals(url, shadowOf(strategy.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        // The toolbar shows the title extra with more text appended, not the extra alone.
        assertEquals("微信攻略详情", strategy.findViewById<TextView>(R.id.toolbar_title).text.toString())

        // Each opened screen is paired with the text expected first in its view tree; the strategy
        // screen built above is reused rather than opened again.
        for ((screen, title) in listOf(strategy to "微信攻略详情", open(HelpShowActivity::class.java) to "使用帮助",
                open(GuidanceActivity::class.java) to "新手指引", open(InvitationActivity::class.java) to "邀请码引导")) {
            assertEquals(title, texts(screen.window.decorView).first())
            screen.findViewById<android.view.View>(R.id.toolbar_left_image_back).performClick()
            // The back button has to finish the activity, which isFinishing confirms right after
            // the click.
            assertTrue(screen.isFinishing)
        }
    }

    private fun open(type: Class<out Activity>): Activity = Robolectric.buildActivity(type).setup().get()
}
