package com.renmedex.app.ui.extensions

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.renmedex.app.base.R

/**
 * Shows an error dialog. The message is [messageRes]'s text when given (not 0), else [message];
 * a button title of 0 leaves that button out. [positiveBtnClick] runs on the positive button.
 */
fun Context.showErrorDialog(
    title: String = getString(R.string.network_error_generic),
    message: String = "",
    @StringRes messageRes: Int = 0,
    @StringRes positiveBtnTitle: Int = R.string.global_button_ok,
    @StringRes negativeBtnTitle: Int = R.string.global_button_cancel,
    positiveBtnClick: () -> Unit = {},
    cancelable: Boolean = true
): AlertDialog {
    val builder = AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(if (messageRes != 0) getString(messageRes) else message)
        .setCancelable(cancelable)
    if (positiveBtnTitle != 0) {
        builder.setPositiveButton(positiveBtnTitle) { _, _ -> positiveBtnClick() }
    }
    if (negativeBtnTitle != 0) {
        // A null listener still closes the dialog when tapped.
        builder.setNegativeButton(negativeBtnTitle, null)
    }
    // Returned already shown, so callers can keep it to dismiss it later.
    return builder.show()
}
