/*
 * Shows an image above or beside a title and subtitle, all styled from XML attributes with one
 * shared tint colour, and optionally drops the container's background. The init block reads every
 * attribute once, fills the three child views and caches the title and subtitle views, so that the
 * two setters can later replace only the text.
 */
package com.renmedex.app.ui.components.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renmedex.app.base.R

class InfoBoxView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val tvTitle: TextView
    private val tvSubtitle: TextView
    private val imageView: ImageView

    init {
        View.inflate(context, R.layout.view_info_box, this)
        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.InfoBoxView)
        val drawable = attrsArray.getDrawable(R.styleable.InfoBoxView_image)
        // Missing title or subtitle attributes become empty text rather than null.
        val title = attrsArray.getString(R.styleable.InfoBoxView_title) ?: ""
        val subtitle = attrsArray.getString(R.styleable.InfoBoxView_subtitle) ?: ""
        val hasBorder = attrsArray.getBoolean(R.styleable.InfoBoxView_hasBorder, false)
        // Without a tint attribute, the icon and both texts are drawn black.
        val tint = attrsArray.getColor(R.styleable.InfoBoxView_tint, Color.BLACK)
        // All attribute reads must happen before recycle, because the typed array cannot be used
        // afterwards.
        attrsArray.recycle()

        tvTitle = findViewById(R.id.tvInfoBoxTitle)
        tvSubtitle = findViewById(R.id.tvInfoBoxSubtitle)
        imageView = findViewById(R.id.ivInfoBox)

        // Mutating gives this icon its own drawable state, so the tint below does not spread to
        // other users of the same drawable resource.
        drawable?.mutate()

        findViewById<ImageView>(R.id.ivInfoBox).apply {
            drawable?.setTint(tint)
            setImageDrawable(drawable)
        }
        findViewById<TextView>(R.id.tvInfoBoxTitle).apply {
            text = title
            setTextColor(tint)
        }
        findViewById<TextView>(R.id.tvInfoBoxSubtitle).apply {
            text = subtitle
            setTextColor(tint)
        }

        // hasBorder defaults to false, so the layout's background on the container is kept only
        // when the attribute is set to true.
        if (!hasBorder) {
            findViewById<LinearLayout>(R.id.vInfoBox).background = null
        }
    }

    fun setTitle(text: String) {
        tvTitle.text = text
    }

    fun setSubtitle(text: String) {
        tvSubtitle.text = text
    }
}
