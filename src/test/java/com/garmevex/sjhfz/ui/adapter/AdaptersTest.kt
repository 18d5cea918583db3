/*
 * Hosts each of the app's RecyclerView adapters in a real RecyclerView inside a bare activity and
 * checks what its rows show or report. show lays the list out with a LinearLayoutManager. row
 * waits until layout, pending adapter updates and animations are done before taking a row's view.
 * Several tests change the data after the first layout and then tap the reused row, checking that
 * listeners and visibility follow the row's current item, not the one it was first bound to.
 */
package com.garmevex.sjhfz.ui.adapter

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.sjhfz.R
import com.garmevex.sjhfz.bean.DownloadListBean
import com.garmevex.sjhfz.bean.FileInfo
import com.garmevex.sjhfz.bean.FormatBean
import com.garmevex.sjhfz.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdaptersTest {

    private fun show(adapter: RecyclerView.Adapter<*>): RecyclerView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter; activity.setContentView(this) }
    }

    private fun row(list: RecyclerView, position: Int): View {
        // Until layout, adapter updates and animations settle, the row at a position may be
        // missing or still bound to old data; the wait keeps the !! below from failing early.
        waitFor { !list.isLayoutRequested && !list.hasPendingAdapterUpdates() && !list.isAnimating }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun file(name: String) = FileInfo().apply { fileName = name; filePath = name }

    @Test
    fun myAdapterShowsItsImages() {
        val list = show(MyAdapter().apply { list = mutableListOf(R.drawable.image, R.drawable.image) })
        // Waiting on row 1 makes sure both image rows are laid out before the children are
        // counted.
        row(list, 1)
        assertEquals(2, list.childCount)
    }

    @Test
    fun home2DeletesTheRecordItsRecycledRowShows() {
        val deleted = ArrayList<String>()
        val adapter = Home2Adapter().apply { setOnDeleteClickListener(object : Home2Adapter.OnDeleteClickLister {
            override fun onDeleteClick(view: View?, position: Int, item: DownloadListBean.DataBean) { deleted += item.title }
        }) }
        val (a, b) = listOf("a", "b").map { DownloadListBean.DataBean().apply { title = it; url = "$it.pdf" } }
        val list = show(adapter.apply { setList(listOf(a)) })
        row(list, 0)
        // Replacing a with b rebinds the same row; the delete tap must report b, the item the row
        // now shows.
        adapter.setList(listOf(b))
        row(list, 0).findViewById<View>(R.id.tv_delete).performClick()
        assertEquals(listOf("b"), deleted)
    }

    @Test
    fun formatAdapterHidesOnlyTheNamedRow() {
        val adapter = FormatAdapter().apply { setName("a") }
        val list = show(adapter.apply { setList(listOf(FormatBean().apply { name = "a" })) })
        row(list, 0)
        // The row first held the named item a; once rebound to b it must be visible again.
        adapter.setList(listOf(FormatBean().apply { name = "b" }))
        assertEquals(View.VISIBLE, row(list, 0).visibility)
    }

    @Test
    fun zipShowLongPressGivesTheRowsPositionAfterAnInsertAbove() {
        val pressed = ArrayList<Int>()
        val adapter = ZipShowAdapter().apply { setLongItemClickListener(object : ZipShowAdapter.LongItemClickListener {
            override fun onItemLongClick(pos: Int, item: FileInfo) { pressed += pos }
        }) }
        val list = show(adapter.apply { setList(listOf(file("a.pdf"))) })
        row(list, 0)
        // Inserting b above moves a to position 1; the long press must report 1, the row's current
        // position, not the 0 it had when bound.
        adapter.addData(0, file("b.pdf"))
        row(list, 1).findViewById<View>(R.id.layoutView).performLongClick()
        assertEquals(listOf(1), pressed)
    }

    @Test
    fun homeAdapterTellsItsListenerOfAClick() {
        val clicked = ArrayList<String>()
        val adapter = HomeAdapter().apply { setOnItemClickListener(object : HomeAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int, item: FileInfo, isPhoto: Boolean) { clicked += item.fileName }
        }) }
        row(show(adapter.apply { setList(listOf(file("a.pdf"))) }), 0).findViewById<View>(R.id.rl_main).performClick()
        assertEquals(listOf("a.pdf"), clicked)
    }
}
