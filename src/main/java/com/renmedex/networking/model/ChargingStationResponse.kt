/*
 * Holds one page of location results: paging info, site groups with their stations, ungrouped
 * stations and error messages.
 */
package com.renmedex.networking.model

import com.renmedex.model.charging.ChargingStation
import com.renmedex.model.charging.CpGroup
import com.renmedex.networking.queries.graphql.ChargepointsAndSitesQuery

data class ChargingStationResponse(
	val pagination: ChargepointsAndSitesQuery.Pagination,
	val sites: List<CpGroup>,
	val cps: List<ChargingStation>,
	val errors: List<String>
)
