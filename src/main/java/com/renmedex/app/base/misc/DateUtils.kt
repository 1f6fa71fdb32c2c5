package com.renmedex.app.base.misc

import com.renmedex.model.charging.WEEKDAY

import org.threeten.bp.DayOfWeek
import org.threeten.bp.format.TextStyle

import java.util.Locale

object DateUtils {

    /**
     * Full weekday name in the device's language, e.g. "Monday" or "Montag".
     */
    fun getLocaleWeekday(day: WEEKDAY): String =
        DayOfWeek.valueOf(day.name).getDisplayName(TextStyle.FULL, Locale.getDefault())
}
