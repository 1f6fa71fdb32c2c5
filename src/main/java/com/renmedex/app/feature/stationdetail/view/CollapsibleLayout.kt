package com.renmedex.app.feature.stationdetail.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible

/**
 * A header line over the views declared inside it; tapping the header shows or hides them.
 * Starts collapsed.
 */
class CollapsibleLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * typeface is the new TextView's own, so only the weight changes.
     */
    private val header = TextView(context).apply { setTypeface(typeface, Typeface.BOLD) }
    private val content = LinearLayout(context).apply { orientation = VERTICAL }

    var isExpanded = false
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        orientation = VERTICAL
        // The views inflated from XML move into content. They are copied to a list first, because
        // removeAllViews would empty children.
        children.toList().also { removeAllViews() }.forEach(content::addView)
        addView(header)
        addView(content)
        header.setOnClickListener { setExpanded(!isExpanded) }
        // Sets the collapsed start state: content hidden, down arrow shown.
        setExpanded(false)
    }

    fun setHeaderText(text: String) {
        header.text = text
    }

    /** Keeps the header fixed: it no longer toggles, and the content stays shown. */
    fun disableToggling() {
        header.setOnClickListener(null)
        header.isClickable = false
        setExpanded(true)
        // Must come after setExpanded, which sets the arrow again.
        header.setCompoundDrawables(null, null, null, null)
    }

    private fun setExpanded(expanded: Boolean) {
        isExpanded = expanded
        content.isVisible = expanded
        header.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, if (expanded) android.R.drawable.arrow_up_float else android.R.drawable.arrow_down_float, 0
        )
    }
}
