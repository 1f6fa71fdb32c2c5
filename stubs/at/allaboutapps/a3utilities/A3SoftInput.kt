// Stand-in for at.allaboutapps.a3utilities.A3SoftInput (the maker's utilities library, not served):
// only the member the app calls, over Android's InputMethodManager.
package at.allaboutapps.a3utilities

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * Shows and hides the soft keyboard.
 */
object A3SoftInput {

    /**
     * Hides the keyboard from the activity's focused view, or from its window when nothing has
     * focus.
     */
    fun hide(activity: Activity) {
        val token = (activity.currentFocus ?: activity.window.decorView).windowToken
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(token, 0)
    }
}
