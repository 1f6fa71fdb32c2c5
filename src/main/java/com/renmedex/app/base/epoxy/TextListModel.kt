/*
 * Binds a text row with an optional start icon, an end icon and a bottom separator from the fields
 * of the Epoxy-generated TextListModel_. Each bind sets the text, the click listener and the
 * visibility of every optional view.
 */
package com.renmedex.app.base.epoxy

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.renmedex.app.base.R

@EpoxyModelClass
abstract class TextListModel : EpoxyModelWithHolder<CommonViewHolder>() {

  @EpoxyAttribute
  var onClick: () -> Unit = {}

  @EpoxyAttribute
  var showBottomSeparator = false

  @EpoxyAttribute
  var showImageViewEnd = true

  @EpoxyAttribute
  var drawableResStart: Int? = null

  @EpoxyAttribute
  lateinit var text: CharSequence

  @LayoutRes
  override fun getDefaultLayout(): Int = R.layout.list_item_text

  override fun bind(holder: CommonViewHolder) {
    super.bind(holder)
    holder.itemView.findViewById<TextView>(R.id.tvItemText).text = this.text
    // Setting a listener makes the row clickable every time, so with the default empty lambda a
    // tap does nothing.
    holder.itemView.setOnClickListener { onClick() }
    holder.itemView.findViewById<View>(R.id.vBottomSeparator).isVisible = showBottomSeparator
    holder.itemView.findViewById<ImageView>(R.id.ivEnd).isVisible = showImageViewEnd
    // With no start drawable the old image stays set, but the next line hides the view, so a
    // recycled icon isn't shown.
    drawableResStart?.let { holder.itemView.findViewById<ImageView>(R.id.ivStart).setImageResource(it) }
    holder.itemView.findViewById<ImageView>(R.id.ivStart).isVisible = drawableResStart != null
  }
}
