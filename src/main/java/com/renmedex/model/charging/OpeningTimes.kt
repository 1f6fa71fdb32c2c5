package com.renmedex.model.charging

import org.threeten.bp.LocalDateTime

/**
 * Opening hours of a station: weekly hours, a free text, and dated exceptions.
 */
data class OpeningTimes(
    val regularHours: List<RegularHours>,
    val description: String,
    val exceptionalOpenings: List<OperatingTime>,
    val exceptionalClosings: List<OperatingTime>
)

/**
 * Hours of one weekday.
 */
data class RegularHours(
    val weekday: WEEKDAY,
    val operatingHours: OperatingHours
)

/**
 * Times of day as shown, e.g. "08:00" and "18:30".
 */
data class OperatingHours(
    val begin: String,
    val end: String
)

/**
 * A dated period, e.g. an exceptional opening or closing.
 */
data class OperatingTime(
    val begin: LocalDateTime,
    val end: LocalDateTime
)

/**
 * Maps ISO day-of-week (Monday 1 … Sunday 7) to ids 1–6 and Sunday 0, using device-local time.
 */
fun WEEKDAY.isToday(): Boolean {
    val now = LocalDateTime.now()
    val nowDayOfWeek = now.dayOfWeek.value
    val correctedDayOfWeek = nowDayOfWeek % 7 //1-6,0
    return (correctedDayOfWeek == id)
}
