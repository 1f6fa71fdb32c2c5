package com.renmedex.app.storage.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.renmedex.app.storage.model.FilterSettingsDB
import io.reactivex.Observable

/**
 * The applied filter settings: one row, replaced on each save.
 */
@Dao
interface FilterSettingsDao {

    /** The stored row (none before the first save), again after every save. */
    @Query("SELECT * FROM filter_settings")
    fun loadSettings(): Observable<List<FilterSettingsDB>>

    /**
     * With the default id 0, each save overwrites the one row instead of adding another.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveSettings(settings: FilterSettingsDB)
}
