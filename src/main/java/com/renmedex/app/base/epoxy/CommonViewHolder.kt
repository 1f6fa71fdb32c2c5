package com.renmedex.app.base.epoxy

import android.view.View
import com.airbnb.epoxy.EpoxyHolder

/**
 * Holder that keeps only the bound item view; models look their views up by id.
 */
class CommonViewHolder : EpoxyHolder() {

    /**
     * Set in bindView; reading it before the holder is bound throws.
     */
    lateinit var itemView: View

    override fun bindView(itemView: View) {
        this.itemView = itemView
    }
}
