/*
 * Checks the splash screen's delayed agreement dialog and what follows it. The delay is read in
 * seconds from the api's "open_time" setting, and the dialog appears after three seconds when the
 * api server is stopped. startSplash waits for the delayed task to be queued before tests advance
 * virtual time with passTime. Tests that change the shared settings or stop the server restore
 * them in finally so later tests see the defaults.
 */
package com.garmevex.sjhfz.ui.activity.guide

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.api
import com.garmevex.sjhfz.latestDialog
import com.garmevex.sjhfz.nextStarted
import com.garmevex.sjhfz.passTime
import com.garmevex.sjhfz.ui.activity.home.HomeActivity
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.waitForDelayedTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.ApiServer

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private fun startSplash(): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Waits until the delayed task is queued, so that later passTime calls count from a
        // scheduled delay.
        waitForDelayedTask()
        return splash
    }

    /**
     * Reads only the most recent dialog, so an older agreement dialog that is still showing
     * elsewhere is not considered.
     */
    private fun agreementShown() = latestDialog()?.isShowing == true

    @Test
    fun agreeingOpensHomeWithItsTabsAndIsNotAskedAgain() {
        val splash = startSplash()
        // open_time is in seconds: a value of 2 becomes passTime(2000).
        passTime(api.settings["open_time"].asLong * 1000)
        assertTrue(agreementShown())
        latestDialog()!!.findViewById<TextView>(R.id.tvConfirm).performClick()

        // Confirming leaves SaveUtil.private false; declining sets it true.
        assertFalse(SaveUtil.private)
        val home = nextStarted(splash)!!
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertTrue(splash.isFinishing)
        val homeActivity = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
        // HomeActivity built from the captured intent must have three pager pages.
        assertEquals(3, homeActivity.findViewById<ViewPager>(R.id.vp2_fragment).adapter!!.count)

        // On the second launch the latest dialog must still be the earlier one, so no new
        // agreement dialog was created, and HomeActivity is started directly.
        val dialog = latestDialog()
        val again = startSplash()
        passTime(api.settings["open_time"].asLong * 1000)
        assertTrue(latestDialog() === dialog && !agreementShown())
        assertEquals(HomeActivity::class.java.name, nextStarted(again)!!.component!!.className)
    }

    @Test
    fun decliningClosesTheApp() {
        val splash = startSplash()
        passTime(api.settings["open_time"].asLong * 1000)
        latestDialog()!!.findViewById<TextView>(R.id.tvCancel).performClick()
        assertTrue(splash.isFinishing)
        assertNull(nextStarted(splash))
        assertTrue(SaveUtil.private)
    }

    @Test
    fun takesItsDelayFromTheApi() {
        val openTime = api.settings["open_time"]
        // With open_time set to 5, nothing shows at 4900 ms and the dialog is up at 5100 ms. The
        // original JSON value is put back afterwards.
        api.settings.addProperty("open_time", 5)
        try {
            startSplash()
            passTime(4900)
            assertFalse(agreementShown())
            passTime(200)
            assertTrue(agreementShown())
        } finally {
            api.settings.add("open_time", openTime)
        }
    }

    @Test
    fun waitsThreeSecondsWhenTheApiDoesNotAnswer() {
        // With the server stopped, the dialog appears between 2900 ms and 3100 ms. The server is
        // restarted in finally even if an assertion fails.
        api.stop()
        try {
            startSplash()
            passTime(2900)
            assertFalse(agreementShown())
            passTime(200)
            assertTrue(agreementShown())
        } finally {
            ApiServer.start()
        }
    }

    @Test
    fun leavingBeforeTheDelayEndsOpensNothing() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitForDelayedTask()
        // Destroying the activity before the delay passes must leave no dialog showing and no
        // activity started.
        splash.pause().stop().destroy()
        passTime(api.settings["open_time"].asLong * 1000)
        assertFalse(agreementShown())
        assertNull(nextStarted(splash.get()))
    }
}
