/*
 * Declares the Room database: six entity tables, four DAOs, schema version 1, with no schema
 * export. The station and site tables are read and trimmed by region, the three preset tables back
 * FilterPresetDao, and FilterSettingsDB holds the applied filter. Nested model fields go through
 * Converters.
 */
package com.renmedex.app.storage

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.renmedex.app.storage.dao.ChargingStationDao
import com.renmedex.app.storage.dao.ChargingStationGroupDao
import com.renmedex.app.storage.dao.FilterPresetDao
import com.renmedex.app.storage.dao.FilterSettingsDao
import com.renmedex.app.storage.model.ChargingStationDB
import com.renmedex.app.storage.model.ChargingStationGroupDB
import com.renmedex.app.storage.model.FilterConfigDB
import com.renmedex.app.storage.model.FilterOptionDB
import com.renmedex.app.storage.model.FilterPresetDB
import com.renmedex.app.storage.model.FilterSettingsDB

/**
 * The app's local database: the station and site cache, filter presets and the applied filter.
 */
@Database(
    entities = [
        ChargingStationDB::class,
        ChargingStationGroupDB::class,
        FilterPresetDB::class,
        FilterConfigDB::class,
        FilterOptionDB::class,
        FilterSettingsDB::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * These converters apply to every entity and DAO in this database.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun chargingStationDao(): ChargingStationDao

    abstract fun chargingStationGroupDao(): ChargingStationGroupDao

    abstract fun filterPresetDao(): FilterPresetDao

    abstract fun filterSettingsDao(): FilterSettingsDao

    companion object {
        /**
         * This is the file name of the database on the device.
         */
        const val NAME = "renmedex.db"
    }
}
