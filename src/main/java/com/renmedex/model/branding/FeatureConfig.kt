/*
 * Groups a fixed set of boolean switches into one immutable value; changing any switch means
 * building a new instance, for example with copy.
 */
package com.renmedex.model.branding

/**
 * No parameter has a default, so every one of the nineteen flags must be passed at construction.
 */
data class FeatureConfig(
    val hasFilter: Boolean,
    val hasCpFavorite: Boolean,
    val hasCpWatch: Boolean,
    val hasCharts: Boolean,
    val hasContracts: Boolean,
    val hasBills: Boolean,
    val hasChargeHistory: Boolean,
    val hasRegister: Boolean,
    val hasMenuCar: Boolean,
    val hasMenuStats: Boolean,
    val hasSettings: Boolean,
    val hasAnonymousLogin: Boolean,
    val userRegistration: Boolean,
    val companyRegistration: Boolean,
    val registerSuccessDialog: Boolean,
    val directPayment: Boolean,
    val hasCpRoute: Boolean,
    val hasSearchedLocationMarker: Boolean,
    val hasRegistrationViaAlternativeUrl: Boolean,
)
