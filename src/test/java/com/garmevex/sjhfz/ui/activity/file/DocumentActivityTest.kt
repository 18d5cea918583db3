/*
 * Tests the document screens. The behaviour covered is listing files by type from the media store,
 * keeping a selection across tabs, exporting, and copying into a folder on storage. It also covers
 * opening and sharing copies, the per-user export counter, the remain count for members, and a
 * folder listing. MediaStoreHost is an in-memory SQLite content provider registered under the
 * media store authority, and document writes a file and inserts its path as a row, so the app's
 * queries see exactly the files each test creates. setUp clears FileProvider's cached roots,
 * registers the provider and grants storage access, and tearDown closes the database.
 */
package com.garmevex.sjhfz.ui.activity.file

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.app
import com.garmevex.sjhfz.bean.FileInfo
import com.garmevex.sjhfz.loggedInUser
import com.garmevex.sjhfz.makeMember
import com.garmevex.sjhfz.nextStarted
import com.garmevex.sjhfz.texts
import com.garmevex.sjhfz.ui.activity.VipActivity
import com.garmevex.sjhfz.ui.activity.home.HomeActivity
import com.garmevex.sjhfz.utils.SaveUtil
import com.garmevex.sjhfz.settle
import com.garmevex.sjhfz.waitFor
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DocumentActivityTest {

    /** The device's media store, as far as the app asks it: the files table. */
    class MediaStoreHost : ContentProvider() {
        /**
         * A null path gives an in-memory database that disappears when tearDown closes it. The
         * columns are the path, mime type, size and modified time.
         */
        val db: SQLiteDatabase = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, _size INTEGER, date_modified INTEGER)")
        }

        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            db.query("files", projection, selection, args, null, null, sort)
        /**
         * Appends the new row id to the uri as the result; in an empty table the first insert gets
         * id 1.
         */
        override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, db.insert("files", null, values))
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private val root get() = Environment.getExternalStorageDirectory()

    /** A file on the storage that the media store knows. */
    private fun document(path: String) = File(root, path).apply {
        parentFile!!.mkdirs()
        writeText(path)
        app.contentResolver.insert(MediaStore.Files.getContentUri("external"), ContentValues().apply { put("_data", absolutePath) })
    }

    private lateinit var mediaStore: MediaStoreHost

    @Before
    fun setUp() {
        // Each test has a storage folder of its own, but FileProvider keeps the roots it saw first.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<Any, Any>())
        // Registering under MediaStore.AUTHORITY routes the app's media store queries to this
        // table.
        mediaStore = Robolectric.setupContentProvider(MediaStoreHost::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() = mediaStore.db.close()

    private fun rows(activity: Activity, list: Int = R.id.recycler): List<View> {
        val recycler = activity.findViewById<RecyclerView>(list)
        // Waits for layout and adapter updates to finish so that each position has a bound holder;
        // an unbound one would fail on the !! below.
        waitFor { !recycler.isLayoutRequested && !recycler.hasPendingAdapterUpdates() }
        return (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * The first text found in a row is taken as the file name.
     */
    private fun names(activity: Activity) = rows(activity).map { texts(it).first() }

    @Test
    fun tabsListTheTypesAndExportCopiesTheSelectionToBaiSai() {
        document("Documents/a.doc")
        document("Documents/b.docx")
        document("Documents/c.pptx")
        document("Download/d.pdf")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitFor { home.findViewById<View>(R.id.ll_word) != null }
        home.findViewById<View>(R.id.ll_word).performClick()
        val user = loggedInUser("13900000621")

        val documents = Robolectric.buildActivity(DocumentActivity::class.java, nextStarted(home)).setup().get()
        // Tabs filter by extension: the first shows doc and docx, the wx tab pptx and the qq tab
        // pdf.
        assertEquals(listOf("a.doc", "b.docx"), names(documents))
        // The a.doc selection made here survives the tab switches, so the export below sends both
        // a.doc and d.pdf.
        rows(documents)[0].performClick()
        documents.findViewById<View>(R.id.wx).performClick()
        assertEquals(listOf("c.pptx"), names(documents))
        documents.findViewById<View>(R.id.qq).performClick()
        assertEquals(listOf("d.pdf"), names(documents))
        rows(documents)[0].performClick()
        settle()
        documents.findViewById<View>(R.id.download).performClick()
        var export: Intent? = null
        waitFor { nextStarted(documents)?.also { export = it } != null }
        // After this export of two files, upfile_num reads 0; the three-file attempt in the next
        // test instead opens VipActivity and leaves it at 2.
        assertEquals(0, user.upfile_num)
        // The selection travels as JSON under the "file" extra and is decoded back into FileInfo
        // objects.
        val sent: List<FileInfo> = Gson().fromJson(export!!.getStringExtra("file"), object : TypeToken<List<FileInfo>>() {}.type)
        assertEquals(listOf("a.doc", "d.pdf"), sent.map { it.fileName })

        val copies = Robolectric.buildActivity(DocumentCopyActivity::class.java, export).setup().get()
        waitFor { names(copies).size == 2 }
        // Copies are written under BaiSai/File on storage and keep their file names.
        assertTrue(File(root, "BaiSai/File/a.doc").exists() && File(root, "BaiSai/File/d.pdf").exists())
        // Compared as a set because the order of the copied list is not asserted.
        assertEquals(setOf("a.doc", "d.pdf"), names(copies).toSet())
        rows(copies)[0].performClick()
        // A click starts a wrapper intent whose EXTRA_INTENT views the file, and a long click
        // wraps a send action.
        val open = nextStarted(copies)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, open.action)
        rows(copies)[0].performLongClick()
        assertEquals(Intent.ACTION_SEND, nextStarted(copies)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
    }

    @Test
    fun exportNeedsASelectionAndTheQuota() {
        document("Documents/a.doc")
        document("Documents/b.doc")
        document("Documents/c.doc")
        val user = loggedInUser("13900000622")
        // Passing "word" as the extra opens the word tab directly, without going through home.
        val documents = Robolectric.buildActivity(DocumentActivity::class.java, Intent().putExtra("file", "word")).setup().get()
        settle()
        documents.findViewById<View>(R.id.download).performClick()
        // With nothing selected, export shows only a toast.
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast())
        rows(documents).forEach { it.performClick() }
        documents.findViewById<View>(R.id.download).performClick()
        assertEquals(VipActivity::class.java.name, nextStarted(documents)!!.component!!.className)
        assertEquals(2, user.upfile_num)
    }

    @Test
    fun copyScreensUseOneRemainEachForATypeSevenMember() {
        val user = loggedInUser("13900000623")
        makeMember(user)
        user.member_type = 7
        user.remain_num = 5
        Robolectric.buildActivity(VideoCopyActivity::class.java).setup()
        waitFor { SaveUtil.memberNum == 7 }
        Robolectric.buildActivity(PhotoCopyActivity::class.java).setup()
        Robolectric.buildActivity(VideoCopyActivity::class.java).setup()
        Robolectric.buildActivity(DocumentCopyActivity::class.java, Intent().putExtra("file", "[]")).setup()
        // Four copy screens are opened in this test, and remain_num is expected to drop from 5 to
        // 2, three fewer.
        waitFor { user.remain_num == 2 }
    }

    @Test
    fun aMissingSourceIsLeftOutOfTheCopies() {
        // gone.doc has no file on disk, so only a.doc can be copied and listed.
        val files = listOf("gone.doc", "a.doc").map { FileInfo().apply { fileName = it; filePath = File(root, it).path } }
        document("a.doc")
        val copies = Robolectric.buildActivity(DocumentCopyActivity::class.java, Intent().putExtra("file", Gson().toJson(files))).setup().get()
        waitFor { names(copies) == listOf("a.doc") }
    }

    @Test
    fun folderListOpensItsFilesAndPlaysVideos() {
        // These files are created directly and not through the media store, because the folder
        // screen lists the directory passed as path.
        val clip = File(root, "Zip/a.mp4").apply { parentFile!!.mkdirs(); writeText("mp4") }
        File(root, "Zip/b.pdf").writeText("pdf")
        val folder = Robolectric.buildActivity(ZipShowActivity::class.java, Intent().putExtra("path", clip.parent)).setup().get()
        // Sorting by name makes the destructuring give the mp4 row first and the pdf row second.
        val (video, pdf) = rows(folder, R.id.recyList).sortedBy { texts(it).first() }
        // A long click on a file row is not handled and returns false.
        assertFalse(pdf.performLongClick())
        pdf.performClick()
        assertEquals(Intent.ACTION_VIEW, nextStarted(folder)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // A null here shows that the pdf click started a single intent, which the call above
        // already took.
        assertNull(nextStarted(folder))
        video.performClick()
        // The video click starts two intents: the first carries the clip path under "url", and the
        // second is a chooser.
        assertEquals(clip.path, nextStarted(folder)!!.getStringExtra("url"))
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(folder)!!.action)
    }
}
