package com.renmedex.model.charging

import org.threeten.bp.LocalDateTime

/**
 * Maps ISO day-of-week (Monday 1 … Sunday 7) to ids 1–6 and Sunday 0, using device-local time.
 */
fun WEEKDAY.isToday(): Boolean {
    val now = LocalDateTime.now()
    val nowDayOfWeek = now.dayOfWeek.value
    val correctedDayOfWeek = nowDayOfWeek % 7 //1-6,0
    return (correctedDayOfWeek == id)
}
