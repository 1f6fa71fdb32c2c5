/*
 * Caches a site for the map as one Room row: CpGroup.toDB copies id, label and position, and
 * passes the nested station list on unchanged so it is stored as a JSON column.
 */
package com.renmedex.app.storage.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.renmedex.model.charging.ChargingStation
import com.renmedex.model.charging.CpGroup

/**
 * A cached site with its charge points (stored as JSON).
 */
@Entity(tableName = "charging_station_group")
data class ChargingStationGroupDB(
    @PrimaryKey val id: String,
    val label: String,
    val latitude: Double,
    val longitude: Double,
    val cps: List<ChargingStation>
)

fun CpGroup.toDB() = ChargingStationGroupDB(id, label, latitude, longitude, cps)
