/*
 * Each layout pass scraps every attached view and places all items again in columns a quarter of
 * the parent's width. A new row starts every fourth item, and top moves down by the height of that
 * row's first item.
 */
package com.garmevex.sjhfz.utils

import androidx.recyclerview.widget.RecyclerView

/**
 * Lays the feedback pictures out in rows of four.
 */
class MyLayoutManager : RecyclerView.LayoutManager() {

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val cell = width / 4
        var top = 0
        for (i in 0 until state.itemCount) {
            val view = recycler.getViewForPosition(i)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            // Rows are spaced by one item's height, so they only line up when items share a
            // height. With width 1000 each cell is 250 wide, and item 5 sits at left 250 in row
            // two.
            if (i > 0 && i % 4 == 0) top += getDecoratedMeasuredHeight(view)
            val left = i % 4 * cell
            layoutDecorated(view, left, top, left + getDecoratedMeasuredWidth(view), top + getDecoratedMeasuredHeight(view))
        }
    }
}
