package com.renmedex.app.base.misc

import java.util.Locale

import kotlin.math.roundToInt

object NumberUtils {

    /**
     * Whole metres below one kilometre ("850 m"), else kilometres with one decimal in the
     * device's number format ("1.3 km").
     */
    fun formatDistance(meters: Double): String =
        if (meters < 1000) {
            "${meters.roundToInt()} m"
        } else {
            // 1250 m gives "1.3 km"; some locales print a comma instead of the point.
            String.format(Locale.getDefault(), "%.1f km", meters / 1000)
        }
}
