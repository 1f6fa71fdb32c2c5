/*
 * Epoxy model for a divider row bound to a CommonViewHolder; each bind sets the line's start
 * margin from the startMargin attribute, given in dp.
 */
package com.renmedex.app.base.epoxy

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.renmedex.app.base.R
import com.renmedex.app.base.extensions.dpToPx

/**
 * Thin divider line; startMargin (dp) insets it from the start edge.
 */
@EpoxyModelClass
abstract class ListSeparatorModel : EpoxyModelWithHolder<CommonViewHolder>() {

    @EpoxyAttribute
    var startMargin: Float = 0f

    @LayoutRes
    override fun getDefaultLayout(): Int = R.layout.list_separator

    override fun bind(holder: CommonViewHolder) {
        super.bind(holder)
        // Set on every bind because recycled views keep the margin of their last model. The layout
        // params must be MarginLayoutParams, or the cast throws.
        val line = holder.itemView.findViewById<View>(R.id.vSeparator)
        (line.layoutParams as ViewGroup.MarginLayoutParams).marginStart =
            holder.itemView.context.dpToPx(startMargin)
        line.requestLayout()
    }
}
