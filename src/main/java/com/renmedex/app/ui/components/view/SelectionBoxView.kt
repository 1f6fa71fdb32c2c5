/*
 * Shows a title and subtitle in a card whose background switches between an unselected colour
 * (primary variant) and a selected colour. The selected colour is configurable and defaults to the
 * accent colour. select and unselect only repaint this one card. A click runs the caller's
 * callback and then selects the card. Nothing here unselects sibling boxes; the caller has to do
 * that.
 */
package com.renmedex.app.ui.components.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat.getColor

import com.google.android.material.card.MaterialCardView
import com.renmedex.app.base.R

class SelectionBoxView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val selectedColor: Int
    init {
        View.inflate(context, R.layout.view_selection_box, this)
        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.SelectionBoxView)
        val title = attrsArray.getString(R.styleable.SelectionBoxView_selectionTitle)
        val subtitle = attrsArray.getString(R.styleable.SelectionBoxView_selectionSubtitle)
        // Falls back to the accent colour when the selectedColor attribute is absent.
        selectedColor = attrsArray.getColor(R.styleable.SelectionBoxView_selectedColor, getColor(context, R.color.colorAccent))
        attrsArray.recycle()

        // no selection on default
        findViewById<MaterialCardView>(R.id.vSelectionBox).setCardBackgroundColor(context.getColor(R.color.colorPrimaryVariant))

        // Absent attributes give null, which shows as empty text.
        findViewById<TextView>(R.id.tvSelectionBoxTitle).text = title
        findViewById<TextView>(R.id.tvSelectionBoxSubtitle).text = subtitle
    }

    fun select() {
        findViewById<MaterialCardView>(R.id.vSelectionBox).setCardBackgroundColor(selectedColor)
    }

    fun unselect() {
        findViewById<MaterialCardView>(R.id.vSelectionBox).setCardBackgroundColor(context.getColor(R.color.colorPrimaryVariant))
    }

    /**
     * The callback runs before select. So even if the callback unselects every box, including this
     * one, the clicked box ends up selected. Setting a new listener replaces any earlier one on
     * the card.
     */
    fun setupClickListener(doOnClick: () -> Unit) {
        findViewById<MaterialCardView>(R.id.vSelectionBox).setOnClickListener {
            doOnClick()
            select()
        }
    }
}
