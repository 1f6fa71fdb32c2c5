/*
 * Builds a flat, rounded, clickable card around one image, with a light grey background and a grey
 * ripple. The icon comes either from the drawable attribute during construction or from a later
 * call to setImageDrawable. When a tint attribute was given, the icon is tinted with it. The tint
 * is read once in init and fixed for the life of the view.
 */
package com.renmedex.app.ui.components.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat.getColor
import androidx.core.graphics.drawable.DrawableCompat

import com.google.android.material.card.MaterialCardView
import com.renmedex.app.base.R
import com.renmedex.app.base.extensions.dpToPx

class RoundImageButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : MaterialCardView(context, attrs) {
    /**
     * Holds -1 when no tint attribute is set, which makes setImageDrawable show drawables
     * untinted.
     */
    private val color: Int
    init {
        View.inflate(context, R.layout.view_roundbutton, this)

        isClickable = true
        isFocusable = true
        setCardBackgroundColor(getColor(context, R.color.colorGreySuperLight))
        // BORDER_RADIUS and PADDING_DEFAULT are dp values, converted to pixels through dpToPx.
        radius = context.dpToPx(BORDER_RADIUS).toFloat()
        cardElevation = 0f
        setRippleColor(ColorStateList.valueOf(getColor(context, R.color.colorGrey)))

        val padding = context.dpToPx(PADDING_DEFAULT)
        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageButton)
        val drawable = attrsArray.getDrawable(R.styleable.RoundImageButton_drawable)
        color = attrsArray.getColor(R.styleable.RoundImageButton_tint, -1)
        // Only the horizontal padding is configurable and defaults to the same 8dp as the vertical
        // padding. Top and bottom always use the default.
        val horizontal = attrsArray.getDimension(R.styleable.RoundImageButton_horizontalpadding, padding.toFloat()).toInt()
        attrsArray.recycle()

        setContentPadding(horizontal, padding, horizontal, padding)
        // This calls the class's own overload, which reads color, so it has to run after color is
        // assigned above.
        if(drawable != null) setImageDrawable(drawable)
    }

    fun setImageDrawable(drawable: Drawable) {
        if(color == -1) {
            findViewById<ImageView>(R.id.ivRoundButton).apply {
                setImageDrawable(drawable)
            }
        } else {
            // Mutating first means that tinting this icon leaves other users of the same drawable
            // resource unchanged.
            val wrapDrawable = drawable.mutate()
            DrawableCompat.setTint(wrapDrawable, color)
            findViewById<ImageView>(R.id.ivRoundButton).apply {
                setImageDrawable(wrapDrawable)
            }
        }
    }

    companion object {
        const val BORDER_RADIUS: Float = 24f
        const val PADDING_DEFAULT: Float = 8f
    }
}
