/*
 * Shows a list row with an optional icon, a title and a caption, using the SummaryTextListModel_
 * subclass that Epoxy generates from the annotated fields. bind copies each field into the row's
 * views. Whether onClick is null decides between a clickable row and a plain one, and each branch
 * resets the state the other sets, so a recycled view keeps nothing stale.
 */
package com.renmedex.app.base.epoxy

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.renmedex.app.base.R
import com.renmedex.app.base.extensions.addRipple
import com.renmedex.app.base.extensions.getColorFromAttr
import com.renmedex.app.base.extensions.setSafeOnClickListener

@EpoxyModelClass
abstract class SummaryTextListModel : EpoxyModelWithHolder<CommonViewHolder>() {

  /**
   * DoNotHash stops a fresh lambda on each rebuild from counting as a change. Only null gives a
   * non-clickable row; the default empty lambda still shows the hint and ripple.
   */
  @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash)
  var onClick: (() -> Unit)? = {}

  @EpoxyAttribute
  lateinit var title: String

  @EpoxyAttribute
  var showBottomSeparator = true

  @EpoxyAttribute
  var caption = ""

  @EpoxyAttribute
  var redCaption = false

  @EpoxyAttribute
  var iconDrawable: Drawable? = null

  /**
   * Zero means no tint, so fully transparent black can't be applied as a tint.
   */
  @EpoxyAttribute
  @ColorInt
  var tintColor: Int = 0

  @EpoxyAttribute
  var hideValue = false

  @LayoutRes
  override fun getDefaultLayout(): Int = R.layout.list_item_text_summary

  override fun bind(holder: CommonViewHolder) {
    super.bind(holder)

    // mutate gives this drawable its own state, so the tint below doesn't spread to other users of
    // the same resource.
    iconDrawable?.mutate()
    if (tintColor != 0) {
      iconDrawable?.setTint(tintColor)
    }
    holder.itemView.findViewById<ImageView>(R.id.ivItemTextSummary).setImageDrawable(iconDrawable)
    holder.itemView.findViewById<TextView>(R.id.tvItemTextSummary).text = title
    holder.itemView.findViewById<TextView>(R.id.tvItemCaptionSummary).text = caption
    holder.itemView.findViewById<TextView>(R.id.tvItemCaptionSummary).setTextColor(
      if (redCaption) Color.RED else
        holder.itemView.context.getColorFromAttr(R.attr.colorControlNormal)
    )
    // Assigning null restores plain text on a row that earlier showed a masked value.
    holder.itemView.findViewById<TextView>(R.id.tvItemCaptionSummary).transformationMethod =
      if (hideValue) PasswordTransformationMethod() else null
    holder.itemView.findViewById<View>(R.id.vBottomSeparator).isVisible = showBottomSeparator

    // A local copy lets the null check smart-cast and fixes the lambda the listener calls.
    val onClick = this.onClick
    if (onClick != null) {
      holder.itemView.findViewById<ImageView>(R.id.ivClickHint).isVisible = true

      holder.itemView.isClickable = true
      holder.itemView.addRipple()
      holder.itemView.setSafeOnClickListener { onClick() }
    } else {
      // INVISIBLE rather than GONE keeps the hint's space, so text layout matches clickable rows.
      holder.itemView.findViewById<ImageView>(R.id.ivClickHint).isInvisible = true

      holder.itemView.isClickable = false
      // Clearing the background removes the ripple added when this recycled view was last bound as
      // clickable.
      holder.itemView.background = null
      holder.itemView.setOnClickListener(null)
    }
  }
}
