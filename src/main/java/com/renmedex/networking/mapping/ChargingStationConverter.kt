/*
 * Maps GraphQL fragments to the app's models. A station is built from its base fragment plus an
 * optional detail fragment, with connectors and opening times converted by the overloads below. A
 * site wraps stations that were converted already. Server enums are mostly matched to the app's
 * enums by name, so an unknown value falls back to a default or is dropped. Only
 * convertToOccupancyDay maps the other way, from WEEKDAY to the server type, using valueOf.
 */
package com.renmedex.networking.mapping

import com.renmedex.model.charging.ChargingConnector
import com.renmedex.model.charging.ChargingState
import com.renmedex.model.charging.ChargingStation
import com.renmedex.model.charging.ConnectorType
import com.renmedex.model.charging.CpGroup
import com.renmedex.model.charging.DisplayHint
import com.renmedex.model.charging.Occupancy
import com.renmedex.model.charging.OpeningTimes
import com.renmedex.model.charging.OperatingHours
import com.renmedex.model.charging.OperatingTime
import com.renmedex.model.charging.RegularHours
import com.renmedex.model.charging.StationContact
import com.renmedex.model.charging.StationInformation
import com.renmedex.model.charging.WEEKDAY
import com.renmedex.networking.queries.graphql.OccupancyRateQuery
import com.renmedex.networking.queries.graphql.fragment.BaseChargingPoint
import com.renmedex.networking.queries.graphql.fragment.BaseConnector
import com.renmedex.networking.queries.graphql.fragment.BaseSite
import com.renmedex.networking.queries.graphql.fragment.DetailChargingPoint
import com.renmedex.networking.queries.graphql.type.Weekday

/**
 * Turns the GraphQL charge point, site, connector and occupancy types into the app's models.
 */
object ChargingStationConverter {

    /**
     * The base fragment gives position, state, address, connectors and opening times; the detail
     * fragment, where loaded, adds the information texts, contact and images. Information stays
     * null when neither holds any.
     */
    fun convert(base: BaseChargingPoint, detail: DetailChargingPoint? = null): ChargingStation {
        // Opening times come from the base fragment, so a station loaded without its detail
        // fragment still has them.
        val openingTimes = base.information()?.openingTimes()?.let { convert(it) }
        // Null when no detail fragment was passed or it carries no information.
        val info = detail?.information()
        // The direction fields keep their null defaults. For example, with opening times but no
        // detail fragment, information becomes StationInformation(times, null, null), and a
        // missing or unknown display hint gives DEFAULT.
        return ChargingStation(
            id = base.id(),
            label = base.label(),
            latitude = base.latitude(),
            longitude = base.longitude(),
            status = ChargingState(base.status().rawValue()),
            isFavourite = base.isFavourite(),
            isBeingWatched = base.isBeingWatched(),
            address = base.address()?.street(),
            city = base.address()?.city(),
            zip = base.address()?.zip(),
            country = base.address()?.country()?.rawValue(),
            information = if (openingTimes == null && info == null) null
            else StationInformation(openingTimes, info?.additional(), info?.payment()),
            contact = detail?.contact()?.let { StationContact(it.phone(), it.email()) },
            images = detail?.images().orEmpty(),
            connectors = base.connectors().map { convert(it.fragments().baseConnector()) },
            siteID = base.siteId(),
            displayHint = DisplayHint.values().firstOrNull { it.name == base.displayHint()?.rawValue() }
                ?: DisplayHint.DEFAULT
        )
    }

    /**
     * A connector as listed in its station, so without cp.
     */
    fun convert(connector: BaseConnector): ChargingConnector = ChargingConnector(
        id = connector.id(),
        evseId = connector.evseId(),
        status = ChargingState(connector.status().rawValue()),
        connectorType = ConnectorType(connector.connectorType().id())
    )

    /**
     * Days the app does not know (a newer server's values) are left out.
     */
    private fun convert(times: BaseChargingPoint.OpeningTimes): OpeningTimes = OpeningTimes(
        regularHours = times.regularHours().mapNotNull { hours ->
            WEEKDAY.values().firstOrNull { it.name == hours.weekday().rawValue() }?.let {
                // Keeps the server's order of entries; if two entries name the same day, both
                // stay, and begin and end are copied as given.
                RegularHours(it, OperatingHours(hours.operatingHours().begin(), hours.operatingHours().end()))
            }
        },
        description = times.description().orEmpty(),
        exceptionalOpenings = times.exceptionalOpenings().map { OperatingTime(it.begin(), it.end()) },
        exceptionalClosings = times.exceptionalClosings().map { OperatingTime(it.begin(), it.end()) }
    )

    /**
     * A site with the stations that belong to it.
     */
    fun convertSite(site: BaseSite, cps: List<ChargingStation>): CpGroup =
        CpGroup(site.id(), site.label(), site.latitude(), site.longitude(), cps)

    /**
     * Matches by enum name, so the numeric WEEKDAY ids play no part here.
     */
    fun convertToOccupancyDay(day: WEEKDAY): Weekday = Weekday.valueOf(day.name)

    /**
     * The hour and rate are copied as the server sends them.
     */
    fun convertOccupancyRate(rate: OccupancyRateQuery.CpOccupancyRate): Occupancy =
        Occupancy(rate.hour(), rate.rate())
}
