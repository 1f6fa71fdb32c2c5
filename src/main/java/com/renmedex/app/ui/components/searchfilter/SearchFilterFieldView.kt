/*
 * Builds the map's search bar from an inflated layout and exposes its query and focus as Rx
 * streams. Callers switch modes with setSearchActive, which shows or hides the buttons. Leaving
 * search also empties the query, clears the focus and hides the keyboard. The hasFilter flag, set
 * by setupFilter, is remembered so that the filter button comes back after a search only on
 * screens that have a filter.
 */
package com.renmedex.app.ui.components.searchfilter

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.renmedex.app.base.R
import io.reactivex.Observable

/**
 * The map's search field: menu, query and filter; while searching, back and clear instead of menu
 * and filter.
 */
class SearchFilterFieldView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val input: EditText
    private val filter: ImageView
    /**
     * Defaults to true; setSearchActive reads it, so leaving search does not bring back a filter
     * button that setupFilter turned off.
     */
    private var hasFilter = true

    init {
        View.inflate(context, R.layout.view_search_filter_field, this)
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(Color.WHITE)
        // takes the focus the query gives up, so clearing it does not refocus the query
        isFocusableInTouchMode = true
        input = findViewById(R.id.etSearch)
        filter = findViewById(R.id.btnSearchFilter)
        // Starts in the idle mode: menu and filter shown, return and cancel hidden, query empty.
        setSearchActive(false)
    }

    /**
     * RxTextView emits the current text on subscribe and then every change, trimmed, so "  a " and
     * "a" give the same query; the reset in setSearchActive(false) emits an empty string.
     */
    fun searchQuery(): Observable<String> = RxTextView.textChanges(input).map { it.toString().trim() }

    /**
     * Like searchQuery, this starts with the field's current focus state and then emits each
     * change.
     */
    fun searchFocus(): Observable<Boolean> = RxView.focusChanges(input)

    fun setupFilter(hasFilter: Boolean) {
        this.hasFilter = hasFilter
        // Applies at once, whatever the search mode; the next setSearchActive call reapplies its
        // own visibility rule.
        filter.visibility = if (hasFilter) VISIBLE else GONE
    }

    /**
     * Tints the filter icon with the accent colour while active and dark grey otherwise.
     */
    fun setFilterActive(active: Boolean) =
        filter.setColorFilter(ContextCompat.getColor(context, if (active) R.color.colorAccent else R.color.colorGreyDark))

    /** Leaving the search clears the query. */
    fun setSearchActive(active: Boolean) {
        findViewById<View>(R.id.btnSearchMenu).visibility = if (active) GONE else VISIBLE
        findViewById<View>(R.id.btnSearchReturn).visibility = if (active) VISIBLE else GONE
        findViewById<View>(R.id.btnSearchCancel).visibility = if (active) VISIBLE else GONE
        // Visible only outside search and only when the screen has a filter.
        filter.visibility = if (!active && hasFilter) VISIBLE else GONE
        if (!active) {
            // Setting null empties the field, which searchQuery subscribers see as an empty query.
            input.text = null
            clearSearchFocus()
        }
    }

    fun clearSearchFocus() {
        // Because the layout is focusable in touch mode, focus moves to it; the keyboard is then
        // hidden through this view's window token.
        input.clearFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * These listeners are set on the child buttons, not on this layout.
     */
    fun setOnMenuClickListener(l: OnClickListener) = findViewById<View>(R.id.btnSearchMenu).setOnClickListener(l)
    fun setOnReturnClickListener(l: OnClickListener) = findViewById<View>(R.id.btnSearchReturn).setOnClickListener(l)
    fun setOnCancelClickListener(l: OnClickListener) = findViewById<View>(R.id.btnSearchCancel).setOnClickListener(l)
    fun setOnFilterClickListener(l: OnClickListener) = filter.setOnClickListener(l)
}
