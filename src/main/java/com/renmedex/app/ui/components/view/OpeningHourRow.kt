/*
 * Lays out two text views side by side, for example a day and its hours, filled from XML
 * attributes and optionally bold. Later calls can replace either text or switch both views between
 * bold and normal. No child references are cached; every call looks the views up again with
 * findViewById.
 */
package com.renmedex.app.ui.components.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renmedex.app.base.R

class OpeningHourRow @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        View.inflate(context, R.layout.view_openinghour_row, this)
        // Orientation is set in code, so the inflated children line up horizontally whatever the
        // layout root declares.
        orientation = HORIZONTAL
        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.OpeningHourRow)
        val isBold = attrsArray.getBoolean(R.styleable.OpeningHourRow_isBold, false)
        val leftText = attrsArray.getString(R.styleable.OpeningHourRow_leftText)
        val rightText = attrsArray.getString(R.styleable.OpeningHourRow_rightText)
        attrsArray.recycle()

        // The two-argument setTypeface keeps each view's current typeface family and adds the bold
        // style to it.
        if (isBold) {
            findViewById<TextView>(R.id.tvOpeningHourLeft).let {
                it.setTypeface(it.typeface, Typeface.BOLD)
            }
            findViewById<TextView>(R.id.tvOpeningHourRight).let {
                it.setTypeface(it.typeface, Typeface.BOLD)
            }
        }
        // Absent attributes give null here, which a TextView shows as empty text.
        findViewById<TextView>(R.id.tvOpeningHourLeft).text = leftText
        findViewById<TextView>(R.id.tvOpeningHourRight).text = rightText
    }

    fun setLeftText(text: String) {
        findViewById<TextView>(R.id.tvOpeningHourLeft).text = text
    }

    fun setRightText(text: String) {
        findViewById<TextView>(R.id.tvOpeningHourRight).text = text
    }

    /**
     * Bolding and unbolding take different paths. The two-argument setTypeface with NORMAL would
     * keep a bold typeface unchanged, so the normal branch builds a non-bold variant with
     * Typeface.create instead.
     */
    fun setBold(isBold: Boolean) {
        if (isBold) {
            findViewById<TextView>(R.id.tvOpeningHourLeft).let {
                it.setTypeface(it.typeface, Typeface.BOLD)
            }
            findViewById<TextView>(R.id.tvOpeningHourRight).let {
                it.setTypeface(it.typeface, Typeface.BOLD)
            }
        } else {
            findViewById<TextView>(R.id.tvOpeningHourLeft).setTypeface(
                Typeface.create(findViewById<TextView>(R.id.tvOpeningHourRight).typeface, Typeface.NORMAL)
            )
            findViewById<TextView>(R.id.tvOpeningHourRight).let {
                it.setTypeface(Typeface.create(it.typeface, Typeface.NORMAL))
            }
        }
    }
}
