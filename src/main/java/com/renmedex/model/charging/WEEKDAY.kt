package com.renmedex.model.charging

/**
 * Days in display order, Monday first. The id counts from Sunday 0 to Saturday 6 (see isToday).
 */
enum class WEEKDAY(val id: Int) {
    MONDAY(1),
    TUESDAY(2),
    WEDNESDAY(3),
    THURSDAY(4),
    FRIDAY(5),
    SATURDAY(6),
    /**
     * Declared last for display order, though its id is 0.
     */
    SUNDAY(0)
}
