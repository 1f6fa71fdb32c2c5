package com.renmedex.model.misc

/**
 * What a user enters to register; the same fields as [LocalProfile] plus the password.
 */
data class RegistrationData(
    val email: String,
    val password: String,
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
