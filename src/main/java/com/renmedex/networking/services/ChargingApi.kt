/*
 * Loads a single charging station by id, and the occupancy rates of one station for a weekday,
 * through Apollo GraphQL queries exposed as RxJava observables subscribed on the IO scheduler.
 * Each method builds a query, wraps the call with Rx2Apollo and maps the response through a
 * private transform. That transform logs every GraphQL error and throws when the expected data is
 * absent, so the observable ends with an error instead of emitting. ChargingStationConverter turns
 * the query types into model objects.
 */
package com.renmedex.networking.services

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.fetcher.ApolloResponseFetchers
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.rx2.Rx2Apollo
import com.renmedex.model.charging.ChargingStation
import com.renmedex.model.charging.Occupancy
import com.renmedex.model.charging.WEEKDAY
import com.renmedex.model.exception.NetworkingException
import com.renmedex.networking.mapping.ChargingStationConverter
import com.renmedex.networking.queries.graphql.CpByIdQuery
import com.renmedex.networking.queries.graphql.OccupancyRateQuery
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.logging.Level
import java.util.logging.Logger
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ChargingApi @Inject constructor(
	private val apolloClient: ApolloClient
) {
	/**
	 * As a BehaviorSubject, it replays the latest error string to each new subscriber.
	 */
	val errors: BehaviorSubject<String> = BehaviorSubject.create()

	private val logger by lazy { Logger.getLogger(ChargingApi::class.java.name) }
	private val converter = ChargingStationConverter


	fun loadSingleStation(uid: String): Observable<ChargingStation> {
		val query = CpByIdQuery.builder().cpId(uid).build()

		// NETWORK_FIRST asks the server first and falls back to the cache only if the network
		// request fails.
		return Rx2Apollo.from(apolloClient.query(query).responseFetcher(ApolloResponseFetchers.NETWORK_FIRST))
			.doOnError {
				logger.log(Level.ALL,
							  ""
				)
			}
			.map { transformElement(it) }
			.subscribeOn(Schedulers.io())
	}


	fun loadOccupancyRates(cpId: String, day: WEEKDAY) : Observable<List<Occupancy>>{
		// The model weekday is converted into the day type the query expects.
		val query = OccupancyRateQuery.builder().cpId(cpId).day(converter.convertToOccupancyDay(day)).build()
		// CACHE_FIRST answers from the cache when an entry exists, so repeated lookups for the
		// same station and day skip the network.
		return Rx2Apollo.from(apolloClient.query(query).responseFetcher(ApolloResponseFetchers.CACHE_FIRST))
			.doOnError {
				logger.log(Level.ALL,
							  ""
				)
			}
			.map { transformOccupancyRates(it) }
			.subscribeOn(Schedulers.io())

	}


	private fun transformElement(response: Response<CpByIdQuery.Data>): ChargingStation {
		val cp = response.data()?.cp()
		if (response.hasErrors()) {
			response.errors().orEmpty().forEach { logger.log(Level.ALL, "Apollo-Error: ${it.message()}") }
		}
		// Without a cp, the first GraphQL error becomes the thrown exception; with no errors at
		// all a generic NetworkingException is thrown. If cp is present, it is converted even when
		// errors were reported.
		if (cp == null) throw response.errors().orEmpty().firstOrNull()?.toException()
			?: (NetworkingException("Undefined Apollo-Error", null, ""))
		return converter.convert(cp.fragments().baseChargingPoint(), cp.fragments().detailChargingPoint())
	}

	private fun transformOccupancyRates(response: Response<OccupancyRateQuery.Data>): List<Occupancy>{
		val cpOccupancyRate = response.data()?.cpOccupancyRate()
		if (response.hasErrors()) {
			response.errors().orEmpty().forEach { logger.log(Level.ALL, "Apollo-Error: ${it.message()}") }
		}
		if (cpOccupancyRate == null) throw response.errors().orEmpty().firstOrNull()?.toException()
			?: (NetworkingException("Undefined Apollo-Error", null, ""))
		// Each rate maps one to one onto an Occupancy, so an empty rate list yields an empty
		// result rather than an error.
		return cpOccupancyRate.map { converter.convertOccupancyRate(it) }
	}


}
