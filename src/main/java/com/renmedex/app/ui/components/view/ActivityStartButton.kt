/*
 * Gives a button its own background and white text, and drops its opacity to half whenever it is
 * disabled.
 */
package com.renmedex.app.ui.components.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.renmedex.app.base.R

/** The prominent button that starts a screen's main action; faded while disabled. */
class ActivityStartButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    init {
        setBackgroundResource(R.drawable.bg_activity_start_button)
        setTextColor(Color.WHITE)
    }

    /**
     * The opacity follows every enabled change made through this method.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = if (enabled) 1f else .5f
    }
}
