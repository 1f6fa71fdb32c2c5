/*
 * Reserves a strip of bottom space under each item of a RecyclerView and, after the items are
 * drawn, paints one dot per adapter item centred in that strip. Nothing is drawn while the adapter
 * is null.
 */
package com.greenmountainenergy.gme.custom

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renmedex.app.base.extensions.dpToPx

/** Page dots below a horizontal list, the first visible item's dot in [activeColor]. */
class CirclePagerIndicatorDecoration(private val activeColor: Int, private val inactiveColor: Int) : RecyclerView.ItemDecoration() {
    private val height = 16.dpToPx()
    private val radius = 3.dpToPx().toFloat()
    private val gap = 12.dpToPx()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Every item gets this offset, not only the last one. In a horizontal list this makes the list
     * itself taller by the strip's height.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = height
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: return
        val active = (parent.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        // Centres the row of dots. With a width of 1080 px, three items and a 24 px gap, startX =
        // (1080 - 48) / 2 = 516, so the dots sit at 516, 540 and 564.
        val startX = (parent.width - gap * (count - 1)) / 2f
        val y = parent.height - height / 2f
        for (i in 0 until count) {
            paint.color = if (i == active) activeColor else inactiveColor
            c.drawCircle(startX + i * gap, y, radius, paint)
        }
    }
}
