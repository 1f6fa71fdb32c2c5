/*
 * Caches sites by coordinates. Reads select a latitude/longitude box and re-emit after every
 * change to the table. After a poll, upsertAndDeleteRemoved clears the polled box and writes the
 * new sites in one transaction. limitCache trims the table to the 300 newest rows by rowid.
 */
package com.renmedex.app.storage.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.renmedex.app.storage.model.ChargingStationGroupDB
import com.renmedex.app.storage.model.toDB
import com.renmedex.model.charging.CpGroup
import com.renmedex.model.misc.LatLngBounds
import io.reactivex.Observable

/**
 * The cache of sites, kept like [ChargingStationDao]'s stations.
 */
@Dao
abstract class ChargingStationGroupDao {

    /**
     * The box runs from the southwest to the northeast corner. BETWEEN includes both ends, and a
     * box whose west value exceeds its east value matches no rows.
     */
    fun groupsInRegion(region: LatLngBounds): Observable<List<ChargingStationGroupDB>> = groupsInRegion(
        region.southwest.latitude, region.northeast.latitude,
        region.southwest.longitude, region.northeast.longitude
    )

    @Query(
        "SELECT * FROM charging_station_group WHERE latitude BETWEEN :south AND :north " +
            "AND longitude BETWEEN :west AND :east"
    )
    protected abstract fun groupsInRegion(
        south: Double,
        north: Double,
        west: Double,
        east: Double
    ): Observable<List<ChargingStationGroupDB>>

    /** Replaces the cached sites within the polled region with the given ones. */
    @Transaction
    open fun upsertAndDeleteRemoved(groups: List<CpGroup>, region: LatLngBounds) {
        // Deleting first removes sites the server no longer lists. The transaction keeps readers
        // from seeing the empty box.
        deleteInRegion(
            region.southwest.latitude, region.northeast.latitude,
            region.southwest.longitude, region.northeast.longitude
        )
        // Sites outside the box are replaced on a key clash, and their other rows remain.
        upsert(groups.map { it.toDB() })
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun upsert(groups: List<ChargingStationGroupDB>)

    @Query(
        "DELETE FROM charging_station_group WHERE latitude BETWEEN :south AND :north " +
            "AND longitude BETWEEN :west AND :east"
    )
    protected abstract fun deleteInRegion(south: Double, north: Double, west: Double, east: Double)

    /** Keeps only the [CACHE_SIZE] most recently written sites (see ChargingStationDao). */
    fun limitCache() = deleteAllButNewest(CACHE_SIZE)

    @Query(
        "DELETE FROM charging_station_group WHERE rowid NOT IN " +
            "(SELECT rowid FROM charging_station_group ORDER BY rowid DESC LIMIT :keep)"
    )
    /**
     * A replacing insert gives the row a new rowid, so ordering by rowid keeps the most recently
     * written sites. Example: with 350 rows, the 50 lowest rowids are deleted.
     */
    protected abstract fun deleteAllButNewest(keep: Int)

    companion object {
        const val CACHE_SIZE = 300
    }
}
