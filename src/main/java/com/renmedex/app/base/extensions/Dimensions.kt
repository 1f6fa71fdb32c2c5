package com.renmedex.app.base.extensions

import android.content.res.Resources

/** dp to px on the device's display. */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
