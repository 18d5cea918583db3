/*
 * Checks HomeActivity's tab switching and the entry buttons on the home and file library tabs.
 * Each button must start the expected activity with the expected "file" extra, which the file
 * screens use to choose their source. The engineer entry must also post a setCount statistic to
 * the api. The activity is a field, so each test method starts on a new HomeActivity.
 */
package com.garmevex.sjhfz.ui.activity.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.api
import com.garmevex.sjhfz.nextStarted
import com.garmevex.sjhfz.ui.activity.agreement.WebViewActivity
import com.garmevex.sjhfz.ui.activity.file.DocumentActivity
import com.garmevex.sjhfz.ui.activity.file.PhotoActivity
import com.garmevex.sjhfz.ui.activity.file.VideoActivity
import com.garmevex.sjhfz.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    private val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * Robolectric records which resource a drawable was loaded from, so this returns the mipmap id
     * the tab icon shows.
     */
    private fun icon(id: Int) = shadowOf(home.findViewById<ImageView>(id).drawable).createdFromResId

    /**
     * Checks the started class and the "file" extra; passing null expects no such extra.
     */
    private fun opens(buttonId: Int, screen: Class<*>, file: String?) {
        home.findViewById<View>(buttonId).performClick()
        val intent = nextStarted(home)!!
        assertEquals(screen.name, intent.component!!.className)
        assertEquals(file, intent.getStringExtra("file"))
    }

    @Test
    fun tabsShowTheirPageTitleAndIcon() {
        val pager = home.findViewById<ViewPager>(R.id.vp2_fragment)
        val title = home.findViewById<TextView>(R.id.toolbar_title)
        // The selected tab shows its _n icon and the others their _s icons. The toolbar title
        // follows the tab and is empty on the first one.
        home.findViewById<View>(R.id.tab2).performClick()
        assertEquals(1, pager.currentItem)
        assertEquals("文件库", title.text)
        assertEquals(listOf(R.mipmap.tab1_s, R.mipmap.tab2_n, R.mipmap.tab3_s), listOf(icon(R.id.tab_img1), icon(R.id.tab_img2), icon(R.id.tab_img3)))
        home.findViewById<View>(R.id.tab3).performClick()
        assertEquals(2, pager.currentItem)
        assertEquals("我的", title.text)
        assertEquals(listOf(R.mipmap.tab1_s, R.mipmap.tab2_s, R.mipmap.tab3_n), listOf(icon(R.id.tab_img1), icon(R.id.tab_img2), icon(R.id.tab_img3)))
        home.findViewById<View>(R.id.tab1).performClick()
        assertEquals(0, pager.currentItem)
        assertEquals("", title.text)
        assertEquals(R.mipmap.tab1_n, icon(R.id.tab_img1))
    }

    @Test
    fun homeButtonsOpenTheirScreens() {
        opens(R.id.home_bt1, PhotoActivity::class.java, "qqimg")
        opens(R.id.home_bt2, PhotoActivity::class.java, "wximg")
        opens(R.id.home_bt3, PhotoActivity::class.java, "img")
        opens(R.id.home_bt4, PhotoActivity::class.java, "allimg")
        opens(R.id.home_bt5, VideoActivity::class.java, "wxVideo")
        opens(R.id.home_bt6, VideoActivity::class.java, "qqVideo")
        opens(R.id.home_bt7, VideoActivity::class.java, "ddVideo")
        opens(R.id.home_bt8, VideoActivity::class.java, "video")
        opens(R.id.ll_word, DocumentActivity::class.java, "word")
        opens(R.id.ll_ppt, DocumentActivity::class.java, "ppt")
        opens(R.id.ll_pdf, DocumentActivity::class.java, "pdf")
        // The top banner opens WebViewActivity without a "file" extra.
        opens(R.id.rl_top, WebViewActivity::class.java, null)
    }

    @Test
    fun fileLibraryButtonsOpenTheirScreens() {
        // Switches to the file library tab before tapping its buttons.
        home.findViewById<View>(R.id.tab2).performClick()
        opens(R.id.ll_wx_pic, PhotoActivity::class.java, "wximg")
        opens(R.id.ll_qq_pic, PhotoActivity::class.java, "qqimg")
        opens(R.id.ll_photo_pic, PhotoActivity::class.java, "img")
        opens(R.id.ll_other_pic, PhotoActivity::class.java, "allimg")
        opens(R.id.ll_video_qq, VideoActivity::class.java, "qqVideo")
        opens(R.id.ll_video_wx, VideoActivity::class.java, "wxVideo")
        opens(R.id.ll_video_dd, VideoActivity::class.java, "ddVideo")
        opens(R.id.ll_video_other, VideoActivity::class.java, "video")
    }

    @Test
    fun engineerEntryRecordsTheStatisticAndOpensItsPage() {
        // The count before the tap makes the wait end only on a new setCount record. That record
        // must name the "engineer" entry with the label 工程师.
        val before = api.records["setCount"]?.size ?: 0
        opens(R.id.rl_gcs, EngineerH5Activity::class.java, null)
        waitFor { (api.records["setCount"]?.size ?: 0) > before }
        val record = api.records["setCount"]!!.last()
        assertEquals("engineer", record["fixed"].asString)
        assertEquals("工程师", record["fixed_name"].asString)
    }
}
