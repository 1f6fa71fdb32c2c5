package com.renmedex.app.storage.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.renmedex.model.charging.ChargingConnector
import com.renmedex.model.charging.ChargingStation
import com.renmedex.model.charging.StationContact
import com.renmedex.model.charging.StationInformation

/**
 * A cached charge point; the nested fields are stored as JSON (see Converters). status is the raw
 * server status.
 */
@Entity(tableName = "charging_station")
data class ChargingStationDB(
    @PrimaryKey val id: String,
    val label: String,
    val latitude: Double,
    val longitude: Double,
    val status: String?,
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
    val siteID: String?
)

/**
 * Only the raw status string is kept. The display hint, route distance and polylines are not
 * carried into the row.
 */
fun ChargingStation.toDB() = ChargingStationDB(
    id, label, latitude, longitude, status.status, isFavourite, isBeingWatched, address, city, zip,
    country, information, contact, images, connectors, siteID
)

/**
 * Partial row for changing only the favourite flag of a cached station.
 */
data class ChargingStationIsFavouriteUpdateDB(
    val id: String,
    val isFavourite: Boolean
)
