package com.renmedex.app.base.extensions

import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.widget.EditText

/**
 * Gives the view the theme's selectable item background, so touches show a ripple.
 */
fun View.addRipple() {
    val typedValue = TypedValue()
    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
    // Only resourceId is used, so the attribute has to resolve to a resource.
    setBackgroundResource(typedValue.resourceId)
}

/**
 * Click listener that drops clicks arriving within [interval] ms of the last handled one, so a
 * double tap does not run the action twice.
 */
fun View.setSafeOnClickListener(interval: Long = 1000L, onSafeClick: (View) -> Unit) {
    // Each listener keeps its own last time, so views do not block one another.
    var lastClick: Long? = null
    setOnClickListener {
        // elapsedRealtime does not jump when the wall clock is changed.
        val now = SystemClock.elapsedRealtime()
        // With interval 1000, clicks at 0, 400 and 1100 ms run at 0 and 1100.
        if (lastClick.let { last -> last == null || now - last >= interval }) {
            lastClick = now
            onSafeClick(it)
        }
    }
}

/**
 * The entered text without surrounding blanks.
 */
fun EditText.inputText(): String = text.toString().trim()
