/*
 * Drives the video scan screen under Robolectric. Each test writes files into the emulated
 * external storage and builds VideoActivity with an intent whose "file" extra picks a source. It
 * then waits for the scan result dialog before touching the grid. Tests follow the same order:
 * write files, grant storage permission, log a user in, scan, then tap cells by adapter position
 * and press download. Export tests check the toast, the user's upvideo_num counter, and either the
 * copy on disk or the MediaStore insert. Play tests follow a long press into PlayVideoActivity and
 * check the time limit for non-members against virtual time.
 */
package com.garmevex.sjhfz.ui.activity.file

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.app
import com.garmevex.sjhfz.latestDialog
import com.garmevex.sjhfz.loggedInUser
import com.garmevex.sjhfz.makeMember
import com.garmevex.sjhfz.nextStarted
import com.garmevex.sjhfz.passTime
import com.garmevex.sjhfz.ui.activity.PlayVideoActivity
import com.garmevex.sjhfz.ui.activity.VipActivity
import com.garmevex.sjhfz.ui.activity.home.HomeActivity
import com.garmevex.sjhfz.ui.adapter.ImgAdapter
import com.garmevex.sjhfz.utils.APKVersionCodeUtils
import com.garmevex.sjhfz.utils.FileUtil
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.settle
import com.garmevex.sjhfz.waitFor
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoActivityTest {

    /**
     * A getter, so every use reads the current external storage directory instead of a value
     * captured when the test instance was built.
     */
    private val root get() = Environment.getExternalStorageDirectory()

    /**
     * Creates the parent directories first so nested paths such as "Movies/a.mp4" can be written,
     * gives each file a 3000-byte body, and returns the File so tests can compare paths.
     */
    private fun write(path: String) = File(root, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(3000)) }

    /**
     * Builds and sets up VideoActivity with the given intent, then blocks until an AlertDialog is
     * showing, which these tests take as the end of the scan. settle() runs the remaining queued
     * work so the grid is filled before callers use it.
     */
    private fun scan(intent: Intent) = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get().also {
        waitFor { (latestDialog() as? AlertDialog)?.isShowing == true }
        settle()
    }

    /**
     * The view holder for a position exists only once the RecyclerView has laid that position out,
     * hence the wait; the !! relies on the wait having succeeded.
     */
    private fun cell(activity: Activity, position: Int): View {
        val grid = activity.findViewById<RecyclerView>(R.id.imgList)
        waitFor { grid.findViewHolderForAdapterPosition(position) != null }
        return grid.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Casts the latest dialog without a check, so it throws if that dialog is not an AlertDialog.
     */
    private fun message() = (latestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * Class name of the next started activity, or null when nothing was started.
     */
    private fun started(activity: Activity) = nextStarted(activity)?.component?.className

    @Test
    fun scanFromHomeListsVideosAndExportCopiesThemToMediabox() {
        // Three files are written, yet the dialog below must report exactly one video, so this
        // scan must not count the DingTalk .mkv or the text file.
        val clip = write("Movies/a.mp4")
        write("DingTalk/b.mkv")
        write("Movies/notes.txt")
        // Permission is granted before HomeActivity starts, and the user is logged in after the
        // click but before VideoActivity is built from the captured intent.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitFor { home.findViewById<View>(R.id.home_bt8) != null }
        home.findViewById<View>(R.id.home_bt8).performClick()
        val user = loggedInUser("13900000611")

        val video = scan(nextStarted(home)!!)
        assertEquals("已为你扫描到1个视频", message())
        val shown = (video.findViewById<RecyclerView>(R.id.imgList).adapter as ImgAdapter).data
        // The test does not assume grid order: it finds the clip's position by matching its path
        // in the adapter data.
        val position = shown.indexOfFirst { it.filePath == clip.path }
        cell(video, position).performClick()
        video.findViewById<View>(R.id.downloadBt).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "已导出到相册" }
        // A single export must leave upvideo_num at 1 and put a copy with the same file name under
        // mediabox/Video.
        assertEquals(1, user.upvideo_num)
        assertTrue(File(root, "mediabox/Video/a.mp4").exists())
    }

    @Test
    fun exportOverTheQuotaOpensVipAndNeedsASelection() {
        write("DingTalk/a.mp4")
        write("DingTalk/b.mp4")
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        // The user already has upvideo_num 1, so the export after selecting both clips must open
        // VipActivity. Before that, pressing download with nothing selected only shows the "请选择视频"
        // toast.
        loggedInUser("13900000612").upvideo_num = 1
        val video = scan(Intent().putExtra("file", "ddVideo"))
        video.findViewById<View>(R.id.downloadBt).performClick()
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast())
        cell(video, 0).performClick()
        cell(video, 1).performClick()
        video.findViewById<View>(R.id.downloadBt).performClick()
        assertEquals(VipActivity::class.java.name, started(video))
    }

    /**
     * Shared setup for the playback tests: one DingTalk clip, an optional membership, and a scan
     * with "ddVideo". It waits until SaveUtil.member matches the requested state, dismisses the
     * scan dialog with its positive button, and long-presses the first cell.
     */
    private fun play(mobile: String, member: Boolean): PlayVideoActivity {
        val clip = write("DingTalk/a.mp4")
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val user = loggedInUser(mobile)
        if (member) makeMember(user)
        val video = scan(Intent().putExtra("file", "ddVideo"))
        waitFor { SaveUtil.member == member }
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        cell(video, 0).performLongClick()
        val intent = nextStarted(video)!!
        // The long press must start a screen whose "url" extra is the clip path. The player built
        // from that intent must hand the same path to the JzvdStd view.
        assertEquals(clip.path, intent.getStringExtra("url"))
        val player = Robolectric.buildActivity(PlayVideoActivity::class.java, intent).setup().get()
        assertEquals(clip.path, player.findViewById<cn.jzvd.JzvdStd>(R.id.jz_video).jzDataSource.currentUrl)
        return player
    }

    @Test
    fun longPressPlaysTheVideoForThreeSecondsThenOffersVip() {
        val player = play("13900000613", member = false)
        // Virtual time brackets the cutoff: nothing is showing at 2900 ms, and the limit dialog is
        // up at 3100 ms.
        passTime(2900)
        assertFalse((latestDialog() as? AlertDialog)?.isShowing == true)
        passTime(200)
        assertTrue(message().startsWith("您暂时只能查看3秒视频"))
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Advancing time by 1 ms lets the work posted by the positive button run, so VipActivity
        // has been started before the check.
        passTime(1)
        assertEquals(VipActivity::class.java.name, started(player))
    }

    @Test
    fun aMemberWatchesOn() {
        val player = play("13900000614", member = true)
        // For a member, 5000 ms is past the non-member cutoff, yet the lin view is gone and no
        // dialog shows.
        passTime(5000)
        assertEquals(View.GONE, player.findViewById<View>(R.id.lin).visibility)
        assertFalse((latestDialog() as? AlertDialog)?.isShowing == true)
    }

    @Test
    fun exportedVideosListAndPlay() {
        // VideoCopyActivity lists files under erd/Video. A long press must send the file's path as
        // "url".
        val clip = write("erd/Video/a.mp4")
        val copies = Robolectric.buildActivity(VideoCopyActivity::class.java).setup().get()
        cell(copies, 0).performLongClick()
        assertEquals(clip.path, nextStarted(copies)!!.getStringExtra("url"))
    }

    @Test
    fun exportedVideosGoIntoTheGallerysVideos() {
        val clip = write("erd/Video/a.mp4")
        val copies = Robolectric.buildActivity(VideoCopyActivity::class.java).setup().get()
        cell(copies, 0).performClick()
        copies.findViewById<View>(R.id.downloadBt).performClick()
        // single() requires exactly one insert. It must target the external video content URI and
        // carry the file path in the DATA column.
        val insert = shadowOf(copies.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals(clip.path, insert.contentValues.getAsString(MediaStore.Video.Media.DATA))
    }

    @Test
    fun videoPreviewShowsTheFrameWithTheAppName() {
        // The preview screen receives the FileInfo as JSON in the "file" extra. With
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION, the search counts views whose content description
        // matches the app name, and exactly one must.
        val clip = FileUtil.getFileInfoFromFile(write("Movies/a.mp4"))
        val preview = Robolectric.buildActivity(VideoShowActivity::class.java, Intent().putExtra("file", Gson().toJson(clip))).setup().get()
        val marks = ArrayList<View>()
        preview.window.decorView.findViewsWithText(marks, APKVersionCodeUtils.getAppName(app), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        assertEquals(1, marks.size)
    }
}
