/*
 * Stores a filter preset across three Room tables: the preset row, one config row per filter group
 * linked by presetId, and one option row per choice linked by configId and presetId. On load, Room
 * rebuilds the nested preset through two levels of @Relation, from FilterPresetWithConfigsDB down
 * to FilterConfigWithOptionsDB.
 */
package com.renmedex.app.storage.model

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.Relation

/**
 * A saved filter preset; its groups are [FilterConfigDB] rows, their options [FilterOptionDB] rows.
 */
@Entity(tableName = "filter_preset")
data class FilterPresetDB(
    @PrimaryKey val id: String,
    val name: String
)

/**
 * The id is generated on insert, and FilterOptionDB.configId points to it, so a group row must be
 * inserted before its options.
 */
@Entity(tableName = "filter_preset_config", indices = [Index("presetId")])
data class FilterConfigDB(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val presetId: String,
    val slug: String,
    val label: String,
    val type: String
)

/**
 * Carries both presetId and configId, and both columns are indexed, so options can be found by
 * group or by preset.
 */
@Entity(tableName = "filter_preset_option", indices = [Index("configId"), Index("presetId")])
data class FilterOptionDB(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val configId: Long,
    val presetId: String,
    val slug: String,
    val label: String,
    val icon: String?,
    val isEnabled: Boolean
)

/** A preset row with its groups, in the order they were saved. */
data class FilterPresetWithConfigsDB(
    @Embedded val presetDB: FilterPresetDB,
    @Relation(entity = FilterConfigDB::class, parentColumn = "id", entityColumn = "presetId")
    val settings: List<FilterConfigWithOptionsDB>
)

/**
 * Room fills options with the option rows whose configId equals this group's generated id.
 */
data class FilterConfigWithOptionsDB(
    @Embedded val configDB: FilterConfigDB,
    @Relation(parentColumn = "id", entityColumn = "configId")
    val options: List<FilterOptionDB>
)
