package com.renmedex.app.feature.stationdetail.view

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.viewpager.widget.ViewPager

/**
 * One dot per page of a [ViewPager], the current page's filled; hidden while there is at most one page.
 */
class PageIndicatorView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    /** Follows the pages of the adapter the pager holds now. */
    fun setViewPager(pager: ViewPager) {
        // For example, three pages with page 1 current show "○ ● ○".
        val update = {
            val count = pager.adapter?.count ?: 0
            text = (0 until count).joinToString(" ") { if (it == pager.currentItem) "●" else "○" }
            isVisible = count > 1
        }
        pager.adapter?.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() = update()
        })
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = update()
        })
        // Drawn once now, because neither listener fires until something changes.
        update()
    }
}
