package com.renmedex.app.base.misc

import android.text.Editable
import android.text.TextWatcher

/**
 * Tells [onChange] after every change of the text whether the text is not blank.
 */
class NotBlankTextWatcher(private val onChange: (isNotBlank: Boolean) -> Unit) : TextWatcher {

    /**
     * Only the settled text matters, so the two earlier callbacks do nothing.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        // Null counts as blank, so a missing text reports false.
        onChange(!s.isNullOrBlank())
    }
}
