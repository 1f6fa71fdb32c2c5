package com.renmedex.app.charging_start

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.renmedex.model.exception.NetworkingException
import java.net.UnknownHostException

/** No connection, the server's own message, or the generic one. */
fun Context.chargingErrorMessage(error: Throwable): String = when {
    // The cause is checked too, so a wrapped lookup failure still reads as no connection.
    error is UnknownHostException || error.cause is UnknownHostException ->
        getString(R.string.network_error_no_connection)
    // A blank server message falls through to the generic text.
    error is NetworkingException && !error.message.isNullOrBlank() -> error.message!!
    else -> getString(R.string.network_error_loading_failed)
}

private fun Activity.show(id: Int, visible: Boolean) {
    findViewById<View>(id)!!.visibility = if (visible) View.VISIBLE else View.GONE
}

/** activity_charging_option_picker: progress while loading, the info text if any, else the options. */
internal fun Activity.showPickerState(loading: Boolean, info: String? = null) {
    show(R.id.pbOptionPicker, loading)
    findViewById<TextView>(R.id.tvOptionPickerInfo)!!.text = info
    show(R.id.tvOptionPickerInfo, info != null)
    // With no info, exactly one of progress and list shows; loading with info shows both progress
    // and info.
    show(R.id.svOptionPicker, !loading && info == null)
}

/** One row per item (title, short and long text); a tap hands the item on. */
internal fun <T> Activity.showPickerOptions(items: List<T>, texts: (T) -> List<String>, onClick: (T) -> Unit) {
    val container = findViewById<LinearLayout>(R.id.llOptionPicker)!!
    // Clears the rows of an earlier load, so a reload does not duplicate them.
    container.removeAllViews()
    items.forEach { item ->
        val row = layoutInflater.inflate(R.layout.item_charging_option, container, false) as TextView
        row.text = texts(item).joinToString("\n")
        row.setOnClickListener { onClick(item) }
        container.addView(row)
    }
    // An empty list shows the empty text rather than a blank area.
    showPickerState(false, if (items.isEmpty()) getString(R.string.charging_options_empty) else null)
}
