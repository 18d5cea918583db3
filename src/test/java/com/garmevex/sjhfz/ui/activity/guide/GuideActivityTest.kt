/*
 * Exercises the guide screen: tapping choice buttons toggles their selection, guide_selectLayout
 * ticks the agreement, and guide_btn confirms. On success the chosen labels are saved to
 * SaveUtil.phoneContent and LoginActivity opens, which sends them to the api's userFeedback
 * endpoint. The screen is a field, and JUnit makes a new test instance per method, so each test
 * starts on a fresh GuideActivity.
 */
package com.garmevex.sjhfz.ui.activity.guide

import android.view.View
import android.widget.Button
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.api
import com.garmevex.sjhfz.nextStarted
import com.garmevex.sjhfz.ui.activity.login.LoginActivity
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.waitFor
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GuideActivityTest {

    private val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()

    private fun tap(id: Int) = guide.findViewById<View>(id).performClick()

    @Test
    fun choicesAreSavedAndTheLoginScreenSendsThem() {
        tap(R.id.guide_btn2)
        tap(R.id.guide_btn5)
        tap(R.id.guide_selectLayout)
        tap(R.id.guide_btn)

        // The saved value must be the Gson JSON array of the labels of btn2 and btn5, in that
        // order.
        val chosen = listOf(R.id.guide_btn2, R.id.guide_btn5).map { guide.findViewById<Button>(it).text.toString() }
        assertEquals(Gson().toJson(chosen), SaveUtil.phoneContent)
        assertEquals(LoginActivity::class.java.name, nextStarted(guide)!!.component!!.className)

        // The record count is taken before LoginActivity starts, so the wait ends only on a new
        // userFeedback record. That record's content must equal the saved JSON.
        val before = api.records["userFeedback"]?.size ?: 0
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        waitFor { (api.records["userFeedback"]?.size ?: 0) > before }
        assertEquals(SaveUtil.phoneContent, api.records["userFeedback"]!!.last()["content"].asString)
    }

    @Test
    fun refusesWithoutTheAgreementOrAChoice() {
        // Confirming with a choice but no agreement gives "请勾选". After agreeing and tapping btn1
        // again to deselect it, confirming gives "请至少选择一项". In both cases nothing is started and
        // phoneContent stays null.
        tap(R.id.guide_btn1)
        assertTrue(guide.findViewById<Button>(R.id.guide_btn1).isSelected)
        tap(R.id.guide_btn)
        assertEquals("请勾选", ShadowToast.getTextOfLatestToast())

        tap(R.id.guide_selectLayout)
        tap(R.id.guide_btn1)
        assertFalse(guide.findViewById<Button>(R.id.guide_btn1).isSelected)
        tap(R.id.guide_btn)
        assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted(guide))
        assertNull(SaveUtil.phoneContent)
    }
}
