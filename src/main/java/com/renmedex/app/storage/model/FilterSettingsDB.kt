package com.renmedex.app.storage.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.renmedex.model.misc.FilterSettings

/**
 * The applied filter settings (stored as JSON); the table holds at most this one row.
 */
@Entity(tableName = "filter_settings")
data class FilterSettingsDB(
    @PrimaryKey val id: Int = 0,
    val settings: FilterSettings
)
