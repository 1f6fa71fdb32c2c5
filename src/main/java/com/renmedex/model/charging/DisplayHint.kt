package com.renmedex.model.charging

/**
 * How a station may be used: DISPLAY_ONLY stations are shown but cannot start a charge.
 */
enum class DisplayHint {
    /**
     * The fallback whenever the server sends no hint or an unknown one.
     */
    DEFAULT,
    DISPLAY_ONLY
}
