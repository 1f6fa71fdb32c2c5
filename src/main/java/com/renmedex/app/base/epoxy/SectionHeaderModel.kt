/*
 * Epoxy model for a text header row; each bind writes header into the row's TextView.
 */
package com.renmedex.app.base.epoxy

import android.widget.TextView
import androidx.annotation.LayoutRes
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.renmedex.app.base.R

/**
 * Header text above a section of a list.
 */
@EpoxyModelClass
abstract class SectionHeaderModel : EpoxyModelWithHolder<CommonViewHolder>() {

    @EpoxyAttribute
    lateinit var header: String

    @LayoutRes
    override fun getDefaultLayout(): Int = R.layout.list_section_header

    override fun bind(holder: CommonViewHolder) {
        super.bind(holder)
        // header is lateinit, so binding before it is set throws
        // UninitializedPropertyAccessException.
        holder.itemView.findViewById<TextView>(R.id.tvSectionHeader).text = header
    }
}
