package com.renmedex.app.base.misc

/**
 * The pattern is unanchored, so find() also hits ids inside longer text.
 */
object RegexUtils {

    /** An EVSE id like "AT*REN*E0001": country, operator, "E" and the outlet; '*' optional. */
    val EVSEID_REGEX = Regex("[A-Z]{2}\\*?[A-Z0-9]{3}\\*?E[A-Z0-9][A-Z0-9*]{0,29}", RegexOption.IGNORE_CASE)
}
