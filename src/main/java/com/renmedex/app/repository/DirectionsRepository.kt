/*
 * Fetches driving directions from the user's position to charging stations and caches one route
 * result per station id in memory. It republishes the whole cache through a BehaviorSubject.
 * refreshCpDirection skips the fetch when either point is NOTHING, or when the user's position
 * rounded to three decimals matches the one stored for that station. Otherwise it loads a
 * Direction on the io scheduler and stores the summed leg distance and step polylines, or nulls on
 * failure. It then emits the updated map to cpDirections subscribers.
 */
package com.renmedex.app.repository

import com.renmedex.app.base.AppSchedulers
import com.renmedex.app.features.directions.Direction
import com.renmedex.app.features.directions.Directions
import com.renmedex.model.PointLatLng
import com.renmedex.model.charging.ChargingStation
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.round

@Singleton
class DirectionsRepository @Inject constructor(

    private val schedulers: AppSchedulers,
    private val directions: Directions,

    ) {

    /**
     * Keyed by station id, it holds at most one entry per station, which each finished or failed
     * fetch replaces.
     */
    private val cpDirections = ConcurrentHashMap<String, CpDirection>()
    /**
     * It starts with an empty map, so a new subscriber to cpDirections gets a value at once and
     * the latest cache after that.
     */
    private val cpDirectionsSubject = BehaviorSubject.createDefault<Map<String, CpDirection>>(emptyMap())

    fun cpDirections(): Observable<Map<String, CpDirection>> = cpDirectionsSubject

    /**
     * The returned Observable completes with no items when nothing is fetched and emits one Unit
     * after a successful fetch. On failure it caches a route-less entry and then completes empty,
     * so callers never receive an error.
     */
    fun refreshCpDirection(station: ChargingStation, userLocation: PointLatLng): Observable<Unit> {
        if(station.point == PointLatLng.NOTHING) {
            return Observable.empty<Unit>()
        }

        if(userLocation == PointLatLng.NOTHING) {
            return Observable.empty<Unit>()
        }

        val existingCpDirection = cpDirections[station.id]
        // Rounding to three decimals makes small moves count as no change. For example, 52.52437
        // becomes 52.524, and a later 52.52449 also rounds to 52.524, so it still matches.
        val roundedUserLocation = userLocation.roundTo(3)

        // Avoids direction fetching when user location was not updated
        if(existingCpDirection != null && !existingCpDirection.userLocationHasChanged(roundedUserLocation)) {
            return Observable.empty<Unit>()
        }

        // The unrounded location goes to the directions service, while the rounded one is stored
        // for comparison. A failed fetch still stores an entry with null distance and polylines,
        // so the same rounded location will not trigger a retry.
        return loadDirection(userLocation, station.point)
            .subscribeOn(schedulers.io())
            .doOnSuccess { updateCpDirection(station, roundedUserLocation, it) }
            .doOnError { error ->
                updateCpDirection(station, roundedUserLocation, null)

                // In any error case we assume that the target is not available
                Timber.e(error)
            }
            .map { Unit }
            .toObservable()
            .onErrorResumeNext(Observable.empty<Unit>())
    }

    private fun CpDirection.userLocationHasChanged(roundedUserLocation: PointLatLng): Boolean {
        return this.roundedUserLocation != roundedUserLocation
    }

    private fun updateCpDirection(
        station: ChargingStation,
        roundedUserLocation: PointLatLng,
        direction: Direction?
    ) {
        // Creates direction model
        val newCpDirection = CpDirection(
            routeDistance = direction.sumLegDistances(),
            roundedUserLocation = roundedUserLocation,
            routePolylinePoints = direction.getRoutePolylinePoints(),
            station = station.withDirection(
                direction.sumLegDistances(),
                direction.getRoutePolylinePoints()
            )
        )

        // Updates values in memory and publish new values
        cpDirections[station.id] = newCpDirection
        // Publishes the full cache rather than only the changed station, so subscribers receive
        // every station's entry on each update.
        cpDirectionsSubject.onNext(cpDirections)
    }

    /**
     * Uses only the first route and joins the encoded polyline of every step of every leg, in
     * order. Returns null when direction is null.
     */
    private fun Direction?.getRoutePolylinePoints(): List<String>? =
        this
            ?.routes
            ?.first()
            ?.legs
            ?.flatMap { steps -> steps.steps }
            ?.map { step -> step.polyline.points }

    /**
     * Sums the distance values of the first route's legs; for example, legs of 1200 and 800 give
     * 2000.0. Returns null when direction is null.
     */
    private fun Direction?.sumLegDistances(): Double? =
        this
            ?.routes
            ?.first()
            ?.legs
            ?.map { it.distance.value }
            ?.sum()
            ?.toDouble()

    /**
     * Coordinates are passed to the directions service in Kotlin's default Double-to-string form.
     */
    private fun loadDirection(origin: PointLatLng, destination: PointLatLng): Single<Direction> {
        return directions.loadDirection(
            origin.latitude.toString(),
            origin.longitude.toString(),
            destination.latitude.toString(),
            destination.longitude.toString()
        )
    }

    data class CpDirection(
        val station: ChargingStation,
        val roundedUserLocation: PointLatLng,
        val routeDistance: Double?,
        val routePolylinePoints: List<String>?
    )

    private fun PointLatLng.roundTo(decimals: Int): PointLatLng =
        copy(latitude.roundTo(decimals), longitude.roundTo(decimals))

    /**
     * Builds 10 to the power decimals by repeated multiplication, then uses kotlin.math.round,
     * which rounds ties to the even integer. A decimals value of zero or less leaves the
     * multiplier at 1 and rounds to a whole number.
     */
    private fun Double.roundTo(decimals: Int): Double {
        var multiplier = 1.0
        repeat(decimals) { multiplier *= 10 }
        return round(this * multiplier) / multiplier
    }
}
