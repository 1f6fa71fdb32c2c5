package com.renmedex.model.branding

import com.renmedex.model.PointLatLng

// Data class for a single branding configuration
data class BrandingConfig(
    val appNameDisplay: String,
    val evesIdExample: String,
    val loginEnabled: Boolean,
    val serverApiUrl: String,
    val subscriptionApiUrl: String,
    val onboardingUser: LinkedHashMap<String, Boolean>,
    val onboardingCompany: LinkedHashMap<String, Boolean>,
    val defaultPosition: PointLatLng,
    val defaultZoomLevel: Int,
    val loginToken: String,
    val featureConfig: FeatureConfig,
    val alternativeRegistrationUrl: String?
)
