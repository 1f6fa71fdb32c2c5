/*
 * Room type converters that store nested model fields as JSON text, all through one shared Gson.
 * The single-object converters map null to null. The list and FilterSettings converters take and
 * return non-null values. LocalDateTime values inside the station models are written as ISO text,
 * so they read back exactly.
 */
package com.renmedex.app.storage

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.renmedex.model.charging.ChargingConnector
import com.renmedex.model.charging.ChargingStation
import com.renmedex.model.charging.StationContact
import com.renmedex.model.charging.StationInformation
import com.renmedex.model.misc.FilterSettings
import org.threeten.bp.LocalDateTime

/**
 * Room type converters: the nested model fields are stored as JSON text.
 */
class Converters {

    @TypeConverter
    fun fromInformation(value: StationInformation?): String? = value?.let(gson::toJson)

    @TypeConverter
    fun toInformation(value: String?): StationInformation? =
        value?.let { gson.fromJson(it, StationInformation::class.java) }

    @TypeConverter
    fun fromContact(value: StationContact?): String? = value?.let(gson::toJson)

    @TypeConverter
    fun toContact(value: String?): StationContact? =
        value?.let { gson.fromJson(it, StationContact::class.java) }

    @TypeConverter
    fun fromStrings(value: List<String>): String = gson.toJson(value)

    @TypeConverter
    fun toStrings(value: String): List<String> = gson.fromJson(value, object : TypeToken<List<String>>() {}.type)

    @TypeConverter
    fun fromConnectors(value: List<ChargingConnector>): String = gson.toJson(value)

    @TypeConverter
    fun toConnectors(value: String): List<ChargingConnector> =
        gson.fromJson(value, object : TypeToken<List<ChargingConnector>>() {}.type)

    @TypeConverter
    fun fromStations(value: List<ChargingStation>): String = gson.toJson(value)

    @TypeConverter
    fun toStations(value: String): List<ChargingStation> =
        gson.fromJson(value, object : TypeToken<List<ChargingStation>>() {}.type)

    @TypeConverter
    fun fromSettings(value: FilterSettings): String = gson.toJson(value)

    @TypeConverter
    fun toSettings(value: String): FilterSettings = gson.fromJson(value, FilterSettings::class.java)

    /** Opening times' dates as ISO text, e.g. "2024-05-01T08:00". */
    private object LocalDateTimeAdapter : TypeAdapter<LocalDateTime>() {
        override fun write(out: JsonWriter, value: LocalDateTime?) {
            // nullSafe() at registration handles nulls, so write and read only ever see real
            // dates.
            out.value(value?.toString())
        }

        // This parses the format toString produces, so a written date reads back unchanged.
        override fun read(reader: JsonReader): LocalDateTime = LocalDateTime.parse(reader.nextString())
    }

    companion object {
        /**
         * One Gson instance serves all converter instances, and the adapter covers LocalDateTime
         * fields at any depth.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeAdapter(LocalDateTime::class.java, LocalDateTimeAdapter.nullSafe())
            .create()
    }
}
