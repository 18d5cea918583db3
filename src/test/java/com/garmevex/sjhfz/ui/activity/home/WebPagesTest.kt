/*
 * Drives the app's web pages: EngineerH5Activity, FunctionActivity, BanerActivity, WebActivity and
 * the web view in Home3Fragment. Each test waits for the page to load the URL named in the api
 * settings, then calls the WebViewClient's shouldOverrideUrlLoading with a link, as a tap would.
 * Depending on the link and the login state, the page opens another screen, opens LoginActivity,
 * or opens MyChatActivity and sends a booking message to an IM account. chatOpened checks that
 * message through the chat client's stored messages. The chat is logged out before each test, and
 * tests that change pay_status restore it in finally.
 */
package com.garmevex.sjhfz.ui.activity.home

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.api
import com.garmevex.sjhfz.app
import com.garmevex.sjhfz.chat.DemoHelper
import com.garmevex.sjhfz.chat.MyChatActivity
import com.garmevex.sjhfz.loggedInUser
import com.garmevex.sjhfz.nextStarted
import com.garmevex.sjhfz.settle
import com.garmevex.sjhfz.ui.activity.login.LoginActivity
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.waitFor
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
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

@RunWith(RobolectricTestRunner::class)
class WebPagesTest {

    @Before
    fun chatSignedOut() = ChatClient.getInstance().logout(false, null)

    /**
     * Initialises DemoHelper before logging the api user into the chat with its hx credentials.
     */
    private fun chatUser(mobile: String) = loggedInUser(mobile).also {
        DemoHelper.getInstance().init(app)
        ChatClient.getInstance().login(it.hx_username, it.hx_password, null)
    }

    /**
     * Builds and sets up an activity of type A; with a null intent Robolectric uses a default one.
     */
    private inline fun <reified A : Activity> start(intent: Intent? = null): A =
        Robolectric.buildActivity(A::class.java, intent).setup().get()

    private fun Activity.web(): WebView = findViewById(R.id.webView)

    /** Waits for the page to load the URL, then taps a link to the given URL. */
    private fun tap(web: WebView, loaded: String, link: String) {
        // The link is tried only after the expected URL has loaded. The assertion requires the
        // client to return true for the link.
        waitFor { shadowOf(web).lastLoadedUrl == loaded }
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
    }

    /**
     * Reads a settings object by key and, when a name is given, the object nested under that name.
     */
    private fun page(key: String, name: String? = null) =
        api.settings.getAsJsonObject(key).let { if (name == null) it else it.getAsJsonObject(name) }

    private fun chatOpened(from: Activity, title: String, text: String?, im: String) {
        // Keeps the intent found inside the wait so it is not looked up a second time. A null text
        // skips the message check; otherwise the last message in the im conversation must have
        // that content.
        var chat: Intent? = null
        waitFor { nextStarted(from)?.also { chat = it } != null }
        assertEquals(MyChatActivity::class.java.name, chat!!.component!!.className)
        assertEquals(title, chat!!.getStringExtra(IntentBuilder.EXTRA_TITLE_NAME))
        if (text != null) assertEquals(text, ChatClient.getInstance().chatManager().getMessages(im).last().content)
    }

    private fun hostHome3(): Pair<FragmentActivity, WebView> {
        // Hosts Home3Fragment in a plain FragmentActivity. commitNow makes the fragment's view
        // exist at once, so requireView does not throw.
        val host = start<FragmentActivity>()
        val fragment = Home3Fragment.newInstance()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return host to fragment.requireView().findViewById(R.id.webView)
    }

    @Test
    fun engineerPageFromHomeBooksAFreeEngineerAndBackGoesBackInThePage() {
        chatUser("13900090011")
        val home = start<HomeActivity>()
        waitFor { home.findViewById<android.view.View>(R.id.rl_gcs) != null }
        home.findViewById<android.view.View>(R.id.rl_gcs).performClick()
        val h5 = start<EngineerH5Activity>(nextStarted(home))
        val urls = page("engurl", "engineer")
        // The booking link is the configured url1 with "1" appended. It must send the engineer
        // booking message to the service account.
        tap(h5.web(), urls["url"].asString, urls["url1"].asString + "1")
        chatOpened(h5, "客服", "预约高级数据恢复工程师张工", "YOUR_SERVICE_IM_NUMBER")

        // While the web view has history, the back button goes back once and the screen stays.
        // Without history, the same button finishes the screen.
        shadowOf(h5.web()).setCanGoBack(true)
        val back = h5.findViewById<android.view.View>(R.id.toolbar_left_image_back)
        back.performClick()
        assertEquals(1, shadowOf(h5.web()).goBackInvocations)
        assertFalse(h5.isFinishing)
        shadowOf(h5.web()).setCanGoBack(false)
        back.performClick()
        assertTrue(h5.isFinishing)
    }

    @Test
    fun recoverPageNameLinkOpensFunctionPageWhoseEngineerLinkBooksInTheChat() {
        chatUser("13900090012")
        val web = start<WebActivity>()
        // The name link on WebActivity opens FunctionActivity with name 照片. The engineer link
        // there books in the chat and finishes FunctionActivity.
        tap(web.web(), page("setRecoverurl")["url"].asString, "https://web.example/%E7%85%A7%E7%89%87")
        val function = nextStarted(web)!!
        assertEquals("照片", function.getStringExtra("name"))

        val fn = start<FunctionActivity>(function)
        val urls = page("engurl", "function")
        tap(fn.web(), urls["url"].asString, urls["url1"].asString + "1")
        chatOpened(fn, "客服", "预约照片高级数据恢复工程师张工", "YOUR_KEFU_IM_NUMBER")
        assertTrue(fn.isFinishing)
    }

    @Test
    fun nameLinksBookInTheChatWhenPayStatusIs2() {
        chatUser("13900090013")
        // With pay_status 2, name links book directly in a chat titled with the name, on
        // WebActivity and on Home3Fragment alike. The wait also needs ifUrls to be 2 before the
        // link is tried.
        page("setRecoverurl").addProperty("pay_status", 2)
        try {
            val web = start<WebActivity>()
            waitFor { web.ifUrls == 2 && shadowOf(web.web()).lastLoadedUrl != null }
            tap(web.web(), page("setRecoverurl")["url"].asString, "https://web.example/%E7%85%A7%E7%89%87")
            chatOpened(web, "照片", "预约照片", "YOUR_SERVICE_IM_NUMBER")

            val (host, view) = hostHome3()
            tap(view, page("setRecoverurl")["url"].asString, "https://file.appsite.example/%E8%A7%86%E9%A2%91")
            chatOpened(host, "视频", "预约视频", "IM_SERVICE_NUMBER")
        } finally {
            page("setRecoverurl").addProperty("pay_status", 1)
        }
    }

    @Test
    fun home3NameLinkOpensFunctionPage() {
        // With the default pay_status, the Home3 name link opens FunctionActivity with the name
        // 视频.
        loggedInUser("13900090014")
        val (host, view) = hostHome3()
        tap(view, page("setRecoverurl")["url"].asString, "https://file.appsite.example/%E8%A7%86%E9%A2%91")
        val function = nextStarted(host)!!
        assertEquals(FunctionActivity::class.java.name, function.component!!.className)
        assertEquals("视频", function.getStringExtra("name"))
    }

    @Test
    fun hPageRoutesSupportAndEngineerLinks() {
        chatUser("13900090015")
        val baner = start<BanerActivity>()
        // The kf link opens a chat titled 客服; its message is not checked. The gcs link opens
        // EngineerH5Activity.
        tap(baner.web(), page("setHurl")["url"].asString, "https://file.app.example/h5xcy/kf")
        chatOpened(baner, "客服", null, "")
        assertTrue(shadowOf(baner.web()).webViewClient.shouldOverrideUrlLoading(baner.web(), "https://file.app.example/h5xcy/gcs"))
        assertEquals(EngineerH5Activity::class.java.name, nextStarted(baner)!!.component!!.className)
    }

    @Test
    fun backKeyGoesBackInThePageFirst() {
        val fn = Intent(app, FunctionActivity::class.java).putExtra("name", "a")
        // Each pair holds a screen and whether a back press at the first page finishes it. Every
        // screen first goes back within the page while it has history.
        for ((screen, leavesAtFirstPage) in listOf(start<FunctionActivity>(fn) to true, start<EngineerH5Activity>() to true,
                start<BanerActivity>() to false, start<WebActivity>() to false)) {
            shadowOf(screen.web()).setCanGoBack(true)
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            assertEquals(1, shadowOf(screen.web()).goBackInvocations)
            assertFalse(screen.isFinishing)
            shadowOf(screen.web()).setCanGoBack(false)
            // a first back at the first page only arms the double-back exit on the home pages
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            assertEquals(leavesAtFirstPage, screen.isFinishing)
        }
    }

    @Test
    fun linksOpenLoginWithoutAToken() {
        // With no token, a link on each of the five screens must open LoginActivity. The list
        // builds every screen before any link is tried.
        SaveUtil.setToken(null)
        val screens = listOf(
            start<EngineerH5Activity>().let { Triple(it, it.web(), page("engurl", "engineer")["url1"].asString + "1") },
            start<FunctionActivity>(Intent(app, FunctionActivity::class.java).putExtra("name", "a")).let { Triple(it, it.web(), page("engurl", "function")["url1"].asString + "1") },
            start<BanerActivity>().let { Triple(it, it.web(), "https://file.app.example/h5xcy/kf") },
            start<WebActivity>().let { Triple(it, it.web(), "https://web.example/a") },
            hostHome3().let { Triple(it.first, it.second, "https://file.appsite.example/a") })
        for ((activity, web, link) in screens) {
            waitFor { shadowOf(web).lastLoadedUrl != null }
            assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
            assertEquals(LoginActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        }
    }

    @Test
    fun aBookingGoesOnAfterTheLoginAndIsNotRepeatedOnReturn() {
        // The booking is made while logged out, so LoginActivity opens. After the chat user logs
        // in, the next resume sends the booking.
        SaveUtil.setToken(null)
        val h5 = Robolectric.buildActivity(EngineerH5Activity::class.java).setup()
        val urls = page("engurl", "engineer")
        tap(h5.get().web(), urls["url"].asString, urls["url1"].asString + "1")
        assertEquals(LoginActivity::class.java.name, nextStarted(h5.get())!!.component!!.className)
        chatUser("13900090016")
        h5.pause().resume()
        chatOpened(h5.get(), "客服", "预约高级数据恢复工程师张工", "YOUR_SERVICE_IM_NUMBER")

        // A second tap books again, but a later resume starts nothing and adds no message, so a
        // booking left over from before the login is sent only once.
        assertTrue(shadowOf(h5.get().web()).webViewClient.shouldOverrideUrlLoading(h5.get().web(), urls["url1"].asString + "1"))
        chatOpened(h5.get(), "客服", null, "YOUR_SERVICE_IM_NUMBER")
        val sent = ChatClient.getInstance().chatManager().getMessages("YOUR_SERVICE_IM_NUMBER").size
        h5.pause().resume()
        settle()
        assertNull(nextStarted(h5.get()))
        assertEquals(sent, ChatClient.getInstance().chatManager().getMessages("YOUR_SERVICE_IM_NUMBER").size)
    }

    @Test
    fun leavingBeforeTheRepliesArriveDoesNotCrash() {
        // Removes the fragment before its replies arrive. settle() then runs the queued callbacks,
        // and the test passes if none of them throws.
        loggedInUser("13900090017")
        val (host, _) = hostHome3()
        host.supportFragmentManager.beginTransaction().remove(host.supportFragmentManager.fragments[0]).commitNow()
        settle()
    }
}
