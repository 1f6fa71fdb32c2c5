/*
 * Queries charging points and sites around a position with paging and connector filters, and the
 * user's favourite charging points, through Apollo GraphQL as RxJava observables. Location results
 * pass through transformResponse, which converts each charging point, assigns it to sites by
 * matching site id and splits the result into non-empty site groups and leftover stations.
 */
package com.renmedex.networking.services

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.fetcher.ApolloResponseFetchers
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.rx2.Rx2Apollo
import com.renmedex.model.PointLatLng
import com.renmedex.model.charging.ChargingStation
import com.renmedex.networking.mapping.ChargingStationConverter
import com.renmedex.networking.model.ChargingStationResponse
import com.renmedex.networking.queries.graphql.ChargepointsAndSitesQuery
import com.renmedex.networking.queries.graphql.FavoriteCPQuery
import com.renmedex.networking.queries.graphql.type.ConnectorFilter
import com.renmedex.networking.queries.graphql.type.LocationFilter
import com.renmedex.networking.queries.graphql.type.PaginationFilter
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Query for loading stuff
 */
@Singleton
class ChargingStationsApi @Inject constructor(
	private val apolloClient: ApolloClient
) {

	private val converter = ChargingStationConverter

	/**
	 * Callers cannot choose the page size; it is fixed at the default of 50 in loadPagedStations.
	 */
	fun loadStations(
		pos: PointLatLng,
		radiusInKm: Double,
		pageOffset: Int = 0,
		filter: List<ConnectorFilter> = emptyList()
	): Observable<ChargingStationResponse> {
		return loadPagedStations(pos, radiusInKm, pageOffset, filter = filter)
	}

	private fun loadPagedStations(
		pos: PointLatLng,
		radiusInKm: Double,
		pageOffset: Int,
		pageLimit: Int = 50,
		filter: List<ConnectorFilter> = emptyList()
	): Observable<ChargingStationResponse> {
		val spQuery = ChargepointsAndSitesQuery.builder()
			.location(
				LocationFilter.builder()
					.latitude(pos.latitude)
					.longitude(pos.longitude)
					.radius(radiusInKm)
					.build()
			)
			.pagination(
				PaginationFilter.builder()
					.offset(pageOffset)
					.limit(pageLimit)
					.build()
			)
			.connectors(filter)
			.build()

		// No response fetcher is set, so the client's default fetch policy applies.
		return Rx2Apollo.from(apolloClient.query(spQuery))
			.map { transformResponse(it) }

	}

	fun loadFavourites(): Observable<List<ChargingStation>> {
		val favQuery = FavoriteCPQuery.builder().build()

		return Rx2Apollo.from(apolloClient.query(favQuery).responseFetcher(ApolloResponseFetchers.NETWORK_FIRST))
			.map { transformFavourites(it) }
	}


	private fun transformResponse(response: Response<ChargepointsAndSitesQuery.Data>): ChargingStationResponse {
		val sites = response.data()?.sitesPagedLocationBased()?.data() ?: emptyList()
		val cps = response.data()?.cpsPagedLocationBased()?.data() ?: emptyList()
		val pageInfo = response.data()?.cpsPagedLocationBased()?.pagination()
		// Missing pagination, for example when cpsPagedLocationBased is null, fails the observable
		// even if sites were returned.
		if (pageInfo == null) throw IllegalStateException()
		val cs = cps.map { converter.convert(it.fragments().baseChargingPoint()) }
		val foundSites: MutableList<ChargingStation> = mutableListOf()

		// Example: sites A and B, stations 1 and 2 with site A and 3 with none give group A with 1
		// and 2 and group B with nothing. B is then dropped by the empty-cps filter, and only
		// station 3 stays ungrouped. Null results from convertSite are removed.
		val groups = sites.map { site ->
			val sitesCps = cs.filter { it.siteID == site.fragments().baseSite().id() }
			// Stations collected here are assigned to a site, so they are excluded from the
			// ungrouped list below.
			foundSites += sitesCps
			converter.convertSite(site.fragments().baseSite(), sitesCps)
		}.filterNotNull()

		return ChargingStationResponse(
			pageInfo,
			groups.filter { !it.cps.isNullOrEmpty() },
			cs.filter { it !in foundSites },
			response.errors().orEmpty().mapNotNull { it.message() }.filter { !it.isNullOrBlank() }
		)
	}

	private fun transformFavourites(response: Response<FavoriteCPQuery.Data>): List<ChargingStation> {
		// Null data or a null favourites list yields an empty list instead of an error, unlike
		// transformResponse.
		val cps = response.data()?.getFavouriteCps() ?: emptyList()
		return cps.map { converter.convert(it.fragments().baseChargingPoint()) }
	}


}
