package com.renmedex.app.storage.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.renmedex.app.storage.model.ChargingStationDB
import com.renmedex.app.storage.model.ChargingStationIsFavouriteUpdateDB
import com.renmedex.app.storage.model.toDB
import com.renmedex.model.charging.ChargingStation
import com.renmedex.model.misc.LatLngBounds
import io.reactivex.Observable

/**
 * The cache of charge points.
 */
@Dao
abstract class ChargingStationDao {

    /** The cached stations inside the region, again after every change to the cache. */
    fun stationsInRegion(region: LatLngBounds): Observable<List<ChargingStationDB>> = stationsInRegion(
        region.southwest.latitude, region.northeast.latitude,
        region.southwest.longitude, region.northeast.longitude
    )

    @Query(
        "SELECT * FROM charging_station WHERE latitude BETWEEN :south AND :north " +
            "AND longitude BETWEEN :west AND :east"
    )
    protected abstract fun stationsInRegion(
        south: Double,
        north: Double,
        west: Double,
        east: Double
    ): Observable<List<ChargingStationDB>>

    /**
     * A station that is already cached is replaced whole.
     */
    fun upsert(station: ChargingStation) = upsert(listOf(station.toDB()))

    /**
     * Replaces the cached stations within the polled region with the given ones: stations there
     * the server no longer lists are removed, all of them when it lists none.
     */
    @Transaction
    open fun upsertAndDeleteRemoved(stations: List<ChargingStation>, region: LatLngBounds) {
        // Both steps run in one transaction, so the region is never seen empty in between.
        // Stations outside it stay.
        deleteInRegion(
            region.southwest.latitude, region.northeast.latitude,
            region.southwest.longitude, region.northeast.longitude
        )
        upsert(stations.map { it.toDB() })
    }

    /**
     * REPLACE deletes the conflicting row and inserts a new one with a new rowid, which limitCache
     * relies on.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun upsert(stations: List<ChargingStationDB>)

    @Query(
        "DELETE FROM charging_station WHERE latitude BETWEEN :south AND :north " +
            "AND longitude BETWEEN :west AND :east"
    )
    protected abstract fun deleteInRegion(south: Double, north: Double, west: Double, east: Double)

    /**
     * Writes only the columns of the favourite update.
     */
    @Update(entity = ChargingStationDB::class)
    abstract fun update(favourite: ChargingStationIsFavouriteUpdateDB)

    /** Keeps only the [CACHE_SIZE] most recently written stations. */
    fun limitCache() = deleteAllButNewest(CACHE_SIZE)

    /** A replacing insert gives the row a new rowid, so the highest rowids are the newest rows. */
    @Query(
        "DELETE FROM charging_station WHERE rowid NOT IN " +
            "(SELECT rowid FROM charging_station ORDER BY rowid DESC LIMIT :keep)"
    )
    /**
     * With 1,200 rows and keep 1,000, the 200 rows with the lowest rowids are deleted.
     */
    protected abstract fun deleteAllButNewest(keep: Int)

    companion object {
        const val CACHE_SIZE = 1000
    }
}
