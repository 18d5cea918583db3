/*
 * Tests the photo scan screen and the photo copy screen. Files are written under external storage,
 * a scan is started with a category extra, and scan waits until either the result dialog or the
 * empty view appears. The tests then select grid cells and export. They check the started
 * activity, the user's counter, the media scanner broadcasts the app sent and the names the media
 * store lists. The gallery tests use real PNGs in native graphics mode, and the rest use
 * zero-filled files of chosen sizes.
 */
package com.garmevex.sjhfz.ui.activity.file

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore.Images
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.app
import com.garmevex.sjhfz.bean.FileInfo
import com.garmevex.sjhfz.latestDialog
import com.garmevex.sjhfz.loggedInUser
import com.garmevex.sjhfz.makeMember
import com.garmevex.sjhfz.nextStarted
import com.garmevex.sjhfz.ui.activity.VipActivity
import com.garmevex.sjhfz.ui.activity.home.HomeActivity
import com.garmevex.sjhfz.ui.activity.login.LoginActivity
import com.garmevex.sjhfz.ui.adapter.ImgAdapter
import com.garmevex.sjhfz.utils.APKVersionCodeUtils
import com.garmevex.sjhfz.utils.FileUtil
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.settle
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class PhotoActivityTest {

    /**
     * Writes zero bytes of the given size; the default of 2048 is above the 1 KB line the scan
     * keeps.
     */
    private fun write(path: String, size: Int = 2048) = File(Environment.getExternalStorageDirectory(), path)
        .apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    /** A real picture the gallery can decode: a PNG of noise, so over 1 KB. */
    private fun picture(path: String) = File(Environment.getExternalStorageDirectory(), path).apply {
        parentFile!!.mkdirs()
        // Seeding with the path's hash gives the same pixels for the same path, and OR-ing in 0xff
        // shl 24 makes every pixel opaque. Random noise compresses poorly, so a 40 by 40 PNG stays
        // above 1 KB.
        val pixels = Random(path.hashCode()).let { random -> IntArray(40 * 40) { random.nextInt() or (0xff shl 24) } }
        outputStream().use { Bitmap.createBitmap(pixels, 40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The names of the pictures the gallery (the media store) shows: published, not pending. */
    private fun gallery() = app.contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI, arrayOf(Images.Media.DISPLAY_NAME),
        "${Images.Media.IS_PENDING} = 0", null, Images.Media.DISPLAY_NAME)!!
        .use { generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList() }

    /** The files the app asked the media scanner to add to the gallery. */
    private fun scanned() = shadowOf(app).broadcastIntents
        .filter { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }.map { it.data!!.path }.toSet()

    private fun grantStorage() = shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)

    /**
     * The screen is opened from home so that its intent carries the extras the home button sets.
     */
    private fun fromHome(button: Int): Intent {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitFor { home.findViewById<View>(button) != null }
        home.findViewById<View>(button).performClick()
        return nextStarted(home)!!
    }

    private fun scan(file: String, intent: Intent = Intent(app, PhotoActivity::class.java).putExtra("file", file)) =
        Robolectric.buildActivity(PhotoActivity::class.java, intent).setup().get().also {
            // Either state ends a scan: the count dialog when images were found, or the no_more
            // view when none were.
            waitFor { (latestDialog() as? AlertDialog)?.isShowing == true || it.findViewById<View>(R.id.no_more).isShown }
            settle()
        }

    private fun grid(activity: Activity) = activity.findViewById<RecyclerView>(R.id.imgList)

    private fun cell(activity: Activity, position: Int): View {
        waitFor { grid(activity).findViewHolderForAdapterPosition(position) != null }
        return grid(activity).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun export(activity: Activity) = activity.findViewById<View>(R.id.downloadBt).performClick()

    private fun started(activity: Activity) = nextStarted(activity)?.component?.className

    @Test
    fun scanFromHomeListsTheCategorysImagesOverOneKilobyte() {
        val camera = write("DCIM/Camera/a.jpg")
        val pictures = write("Pictures/b.png", 4096)
        // 1000 bytes is below the 1 KB limit, so small.png is left out, and Music/c.jpg is not
        // listed either; two images remain.
        write("Pictures/small.png", 1000)
        write("Music/c.jpg")
        grantStorage()
        val intent = fromHome(R.id.home_bt3)
        loggedInUser("13900000601")

        val photo = scan("img", intent)
        val popup = shadowOf(app).latestPopupWindow.contentView
        // The progress popup shows 100% once the scan ends.
        assertEquals("100%", popup.findViewById<TextView>(R.id.numTV).text)
        assertEquals("已为你扫描到2张图片", (latestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message).text)
        val adapter = grid(photo).adapter as ImgAdapter
        assertEquals(setOf(camera.path, pictures.path), adapter.data.map { it.filePath }.toSet())
    }

    @Test
    fun emptyScanShowsTheEmptyViewAndNoPermissionAsksForIt() {
        write("DCIM/Camera/a.jpg")
        Robolectric.buildActivity(PhotoActivity::class.java, Intent().putExtra("file", "img")).setup()
        // Storage permission has not been granted yet, so the screen asks for it with a toast.
        assertEquals("请打开存储权限", ShadowToast.getTextOfLatestToast())

        grantStorage()
        // None of the written files is found for "wximg", so the empty view shows, the bottom bar
        // stays hidden and no result dialog appears.
        val photo = scan("wximg")
        assertTrue(photo.findViewById<View>(R.id.no_more).isShown)
        assertFalse(photo.findViewById<View>(R.id.bottomLin).isShown)
        assertNull(latestDialog() as? AlertDialog)
    }

    private fun watermark(activity: Activity) = ArrayList<View>().also {
        // The watermark is found as any view whose content description equals the app name.
        activity.window.decorView.findViewsWithText(it, APKVersionCodeUtils.getAppName(app), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
    }

    @Test
    fun longPressPreviewsTheImageWithTheAppNameExceptTheFirst() {
        write("DCIM/Camera/a.jpg")
        write("DCIM/Camera/b.jpg")
        grantStorage()
        loggedInUser("13900000602")
        val photo = scan("img")
        cell(photo, 1).performLongClick()
        val preview = nextStarted(photo)!!
        val item = Gson().fromJson(preview.getStringExtra("file"), FileInfo::class.java)
        assertEquals((grid(photo).adapter as ImgAdapter).data[1].filePath, item.filePath)
        // The preview of the second image shows one app-name view, and the preview of the first,
        // below, shows none.
        assertEquals(1, watermark(Robolectric.buildActivity(PhotoShowActivity::class.java, preview).setup().get()).size)

        cell(photo, 0).performLongClick()
        val first = nextStarted(photo)!!
        assertEquals(0, watermark(Robolectric.buildActivity(PhotoShowActivity::class.java, first).setup().get()).size)
    }

    @Test
    fun notLoggedInPreviewAndExportOpenLogin() {
        write("DCIM/Camera/a.jpg")
        grantStorage()
        val photo = scan("img")
        cell(photo, 0).performLongClick()
        assertEquals(LoginActivity::class.java.name, started(photo))
        export(photo)
        assertEquals(LoginActivity::class.java.name, started(photo))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun exportWithinTheQuotaIsCountedAndAddsEachImageToTheGallery() {
        val a = picture("DCIM/Camera/a.jpg")
        val b = picture("DCIM/Camera/b.jpg")
        grantStorage()
        val user = loggedInUser("13900000603")
        val photo = scan("img")
        cell(photo, 0).performClick()
        cell(photo, 1).performClick()
        export(photo)
        waitFor { scanned().size == 2 }
        // After exporting two images, upimg_num reads 1.
        assertEquals(1, user.upimg_num)
        assertEquals(setOf(a.path, b.path), scanned())
        // Both images are published, and they come back in name order because the query sorts by
        // DISPLAY_NAME.
        assertEquals(listOf("a.jpg", "b.jpg"), gallery())
    }

    @Test
    fun exportNeedsASelectionAndTheQuotaOrMembership() {
        write("DCIM/Camera/a.jpg")
        write("DCIM/Camera/b.jpg")
        grantStorage()
        val user = loggedInUser("13900000604")
        // Starting from 1, the two-image export opens VipActivity instead of exporting.
        user.upimg_num = 1
        val controller = Robolectric.buildActivity(PhotoActivity::class.java, Intent().putExtra("file", "img")).setup()
        val photo = controller.get()
        waitFor { (latestDialog() as? AlertDialog)?.isShowing == true }
        export(photo)
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())
        cell(photo, 0).performClick()
        cell(photo, 1).performClick()
        export(photo)
        assertEquals(VipActivity::class.java.name, started(photo))

        makeMember(user)
        // Pausing and resuming the same screen comes before the wait below, which sees the member
        // flag set.
        controller.pause().resume()
        waitFor { SaveUtil.member }
        export(photo)
        waitFor { scanned().size == 2 }
        // The export made as a member leaves upimg_num at 0.
        assertEquals(0, user.upimg_num)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun exportedPhotosAreCopiedListedAndSentToTheGallery() {
        val picked = FileUtil.getFileInfoFromFile(picture("DCIM/Camera/a.jpg"))
        val intent = Intent().putExtra("file", Gson().toJson(listOf(picked)))
        val copies = Robolectric.buildActivity(PhotoCopyActivity::class.java, intent).setup().get()
        // The copy is placed under erd/Photo and keeps its file name.
        val copy = File(Environment.getExternalStorageDirectory(), "erd/Photo/a.jpg")
        assertEquals(listOf(copy.path), (grid(copies).adapter as ImgAdapter).data.map { it.filePath })
        cell(copies, 0).performClick()
        export(copies)
        assertEquals(setOf(copy.path), scanned())
        assertEquals(listOf("a.jpg"), gallery())
    }

    @Test
    fun aMissingSourceIsLeftOutOfTheCopies() {
        val gone = FileInfo().apply { fileName = "gone.jpg"; filePath = File(Environment.getExternalStorageDirectory(), fileName).path }
        // gone.jpg has no file on disk and is dropped, while a.jpg, written directly under DCIM,
        // is kept.
        val intent = Intent().putExtra("file", Gson().toJson(listOf(gone, FileUtil.getFileInfoFromFile(write("DCIM/a.jpg")))))
        val copies = Robolectric.buildActivity(PhotoCopyActivity::class.java, intent).setup().get()
        assertEquals(listOf("a.jpg"), (grid(copies).adapter as ImgAdapter).data.map { it.fileName })
    }

    @Test
    fun aScanOfFiveThousandImagesCountsUpFromZero() {
        // 5000 files of 2048 bytes each, all above the size limit.
        repeat(5000) { write("DCIM/Camera/$it.jpg") }
        grantStorage()
        ShadowChoreographer.setPaused(true) // frames, and the progress bar's animation, move only with the clock
        Robolectric.buildActivity(PhotoActivity::class.java, Intent().putExtra("file", "img")).setup()
        waitFor { shadowOf(app).latestPopupWindow?.isShowing == true }
        val popup = shadowOf(app).latestPopupWindow.contentView
        // The popup starts at 0% with a count of 0 before any progress.
        assertEquals("0%", popup.findViewById<TextView>(R.id.numTV).text)
        assertEquals("已扫描到0张图片", popup.findViewById<TextView>(R.id.content).text)
        // Time is measured from the moment the popup shows: ten ticks of 1500 ms plus 2000 ms is
        // 17000 ms, so the bound below allows 100 ms of slack.
        val shown = SystemClock.uptimeMillis()
        waitFor { (latestDialog() as? AlertDialog)?.isShowing == true }
        assertTrue(SystemClock.uptimeMillis() - shown < 17100) // ten ticks of 1.5 s, then 2 s
        assertEquals("已为你扫描到5000张图片", (latestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message).text)
    }
}
