package com.renmedex.model.charging

import com.renmedex.model.PointLatLng

/**
 * A charge point as shown on the map and the detail screen. The last two fields are not stored;
 * they come from the directions lookup (see [withDirection]).
 */
data class ChargingStation(
    val id: String,
    val label: String,
    val latitude: Double,
    val longitude: Double,
    val status: ChargingState,
    val isFavourite: Boolean,
    val isBeingWatched: Boolean,
    val address: String?,
    val city: String?,
    val zip: String?,
    val country: String?,
    val information: StationInformation?,
    val contact: StationContact?,
    val images: List<String>,
    val connectors: List<ChargingConnector>,
    val siteID: String?,
    val displayHint: DisplayHint = DisplayHint.DEFAULT,
    val lastKnownDistanceInMeters: Double? = null,
    val lastKnownRoutePolylinePoints: List<String>? = null
) {
    /**
     * Built from latitude and longitude on each read, so a station at (0, 0) equals
     * PointLatLng.NOTHING.
     */
    val point: PointLatLng
        get() = PointLatLng(latitude, longitude)

    /**
     * Address line as "street, zip city"; blank parts and their separators are left out.
     */
    val fullAddress: String
        get() = listOf(address, listOf(zip, city).filterNot { it.isNullOrBlank() }.joinToString(" "))
            .filterNot { it.isNullOrBlank() }
            .joinToString(", ")

    /**
     * Copy with the route distance and encoded route polylines set; nulls clear earlier values.
     */
    fun withDirection(distance: Double?, points: List<String>?): ChargingStation =
        copy(lastKnownDistanceInMeters = distance, lastKnownRoutePolylinePoints = points)
}

/**
 * Texts of the detail screen's information tab.
 */
data class StationInformation(
    val openingTimes: OpeningTimes?,
    val additional: String?,
    val payment: String?
)

/**
 * Set only from the detail fragment, so a station loaded without it has no contact.
 */
data class StationContact(
    val phone: String?,
    val email: String?
)
