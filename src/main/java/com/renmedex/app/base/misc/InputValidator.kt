package com.renmedex.app.base.misc

import java.math.BigInteger

/**
 * Checks of user input before it is sent.
 */
object InputValidator {

    /**
     * IBAN lengths per country, as the IBAN registry (ISO 13616) lists them.
     */
    private val IBAN_LENGTHS = mapOf(
        "AD" to 24, "AE" to 23, "AL" to 28, "AT" to 20, "AZ" to 28, "BA" to 20, "BE" to 16,
        "BG" to 22, "BH" to 22, "BI" to 27, "BR" to 29, "BY" to 28, "CH" to 21, "CR" to 22,
        "CY" to 28, "CZ" to 24, "DE" to 22, "DJ" to 27, "DK" to 18, "DO" to 28, "EE" to 20,
        "EG" to 29, "ES" to 24, "FI" to 18, "FK" to 18, "FO" to 18, "FR" to 27, "GB" to 22,
        "GE" to 22, "GI" to 23, "GL" to 18, "GR" to 27, "GT" to 28, "HR" to 21, "HU" to 28,
        "IE" to 22, "IL" to 23, "IQ" to 23, "IS" to 26, "IT" to 27, "JO" to 30, "KW" to 30,
        "KZ" to 20, "LB" to 28, "LC" to 32, "LI" to 21, "LT" to 20, "LU" to 20, "LV" to 21,
        "LY" to 25, "MC" to 27, "MD" to 24, "ME" to 22, "MK" to 19, "MN" to 20, "MR" to 27,
        "MT" to 31, "MU" to 30, "NI" to 28, "NL" to 18, "NO" to 15, "OM" to 23, "PK" to 24,
        "PL" to 28, "PS" to 29, "PT" to 25, "QA" to 29, "RO" to 24, "RS" to 22, "RU" to 33,
        "SA" to 24, "SC" to 31, "SD" to 18, "SE" to 24, "SI" to 19, "SK" to 24, "SM" to 27,
        "SO" to 23, "ST" to 25, "SV" to 28, "TL" to 23, "TN" to 24, "TR" to 26, "UA" to 29,
        "VA" to 22, "VG" to 24, "XK" to 20, "YE" to 30
    )

    /**
     * Checked after upper-casing; any character outside A–Z and 0–9 fails.
     */
    private val IBAN_FORM = Regex("[A-Z]{2}[0-9]{2}[A-Z0-9]+")

    private val NINETY_SEVEN = BigInteger.valueOf(97)

    /**
     * True when [iban] (spaces allowed, any case) has its country's length and its check digits
     * pass the mod-97 check: the first four characters moved to the end, letters as 10..35, the
     * number modulo 97 is 1.
     */
    fun validateIban(iban: String): Boolean {
        // Only spaces are removed; other separators fail the form check.
        val compact = iban.replace(" ", "").toUpperCase()
        // A country missing from the table gives null, which never equals a length, so it fails.
        if (!IBAN_FORM.matches(compact) || IBAN_LENGTHS[compact.take(2)] != compact.length) {
            return false
        }
        // Letters become 10..35, e.g. "AB12XY" becomes "XYAB12", then "33" "34" "10" "11" "1" "2",
        // giving "3334101112".
        val digits = (compact.drop(4) + compact.take(4))
            .map { Character.getNumericValue(it) }
            .joinToString("")
        // With letters taking two digits the number runs far past Long's 19 digits, hence
        // BigInteger.
        return BigInteger(digits).mod(NINETY_SEVEN) == BigInteger.ONE
    }
}
