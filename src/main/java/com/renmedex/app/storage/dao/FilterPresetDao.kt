/*
 * Stores presets across three tables: one preset row, config rows for its groups, and option rows,
 * each linked by presetId and options also by configId. Every multi-table write runs in one
 * transaction, so a half-written preset is never visible. loadPresets re-emits the full list after
 * each change, in insertion order.
 */
package com.renmedex.app.storage.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.renmedex.app.storage.model.FilterConfigDB
import com.renmedex.app.storage.model.FilterOptionDB
import com.renmedex.app.storage.model.FilterPresetDB
import com.renmedex.app.storage.model.FilterPresetWithConfigsDB
import com.renmedex.model.misc.FilterSettings
import com.renmedex.model.misc.FilterTemplate
import io.reactivex.Flowable

/**
 * Saved filter presets with their groups and options.
 */
@Dao
abstract class FilterPresetDao {

    /** All presets in the order they were saved, again after every change. */
    @Transaction
    @Query("SELECT * FROM filter_preset ORDER BY rowid")
    abstract fun loadPresets(): Flowable<List<FilterPresetWithConfigsDB>>

    @Transaction
    open fun insertPreset(preset: FilterTemplate) {
        // A plain @Insert aborts on a duplicate uid, and the transaction then rolls back.
        insert(FilterPresetDB(preset.uid, preset.name))
        insertSettings(preset.uid, preset.settings)
    }

    /** Renames the preset and replaces its groups and options. */
    @Transaction
    open fun updatePreset(uid: String, name: String, settings: FilterSettings) {
        rename(uid, name)
        // Old groups and options are deleted and inserted again rather than compared, so the
        // groups get new ids.
        deleteSettings(uid)
        insertSettings(uid, settings)
    }

    @Transaction
    open fun deletePresetData(uid: String) {
        // Child rows go before the preset row.
        deleteSettings(uid)
        deletePreset(uid)
    }

    private fun insertSettings(uid: String, settings: FilterSettings) {
        // Each group insert returns its generated rowid, which becomes the configId of that
        // group's options. Example: groups with 3 and 2 options give 2 config rows and 5 option
        // rows.
        settings.settings.forEach { config ->
            val configId = insert(FilterConfigDB(presetId = uid, slug = config.slug, label = config.label, type = config.type))
            insert(config.options.map {
                FilterOptionDB(
                    configId = configId, presetId = uid, slug = it.slug, label = it.label,
                    icon = it.icon, isEnabled = it.isEnabled
                )
            })
        }
    }

    private fun deleteSettings(uid: String) {
        // Options are deleted before their groups.
        deleteOptions(uid)
        deleteConfigs(uid)
    }

    @Insert
    protected abstract fun insert(preset: FilterPresetDB)

    @Insert
    protected abstract fun insert(config: FilterConfigDB): Long

    @Insert
    protected abstract fun insert(options: List<FilterOptionDB>)

    @Query("UPDATE filter_preset SET name = :name WHERE id = :uid")
    protected abstract fun rename(uid: String, name: String)

    @Query("DELETE FROM filter_preset_option WHERE presetId = :uid")
    protected abstract fun deleteOptions(uid: String)

    @Query("DELETE FROM filter_preset_config WHERE presetId = :uid")
    protected abstract fun deleteConfigs(uid: String)

    @Query("DELETE FROM filter_preset WHERE id = :uid")
    protected abstract fun deletePreset(uid: String)
}
