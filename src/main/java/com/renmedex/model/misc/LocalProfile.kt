/*
 * Groups contact and address fields of a profile; only vat is nullable, and it defaults to null
 * when omitted.
 */
package com.renmedex.model.misc

data class LocalProfile(
    val email: String,
    val gender: Gender,
    val firstname: String,
    val name: String,
    val street: String,
    val city: String,
    val zip: String,
    val countryCode: String,
    val isCompany: Boolean,
    val vat: String? = null
)
