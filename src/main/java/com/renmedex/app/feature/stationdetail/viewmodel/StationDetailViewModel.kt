package com.renmedex.app.feature.stationdetail.viewmodel

import androidx.lifecycle.ViewModel
import com.renmedex.app.base.AppSchedulers
import com.renmedex.app.repository.ChargingStationRepository
import com.renmedex.model.charging.ChargingStation
import com.renmedex.model.charging.Occupancy
import com.renmedex.model.charging.WEEKDAY
import io.reactivex.Observable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import javax.inject.Inject
import timber.log.Timber

/**
 * The station of the detail screen, shared by the activity and its tabs.
 */
class StationDetailViewModel @Inject constructor(
    private val repository: ChargingStationRepository,
    private val schedulers: AppSchedulers
) : ViewModel() {

    /**
     * No initial value, so tabs see nothing until the first station arrives, then get the latest
     * one at once.
     */
    private val station = BehaviorSubject.create<ChargingStation>()
    /**
     * Setting a new load disposes the previous poll, so only one station is followed.
     */
    private val loadDisposable = SerialDisposable()

    /** Today's opening summary as the information tab's header shows it; blank while there is none. */
    val openingTimesText: Subject<String> = BehaviorSubject.createDefault("")

    /**
     * Polls the station until another one is loaded or the screen is gone; its route distance
     * comes from the map's copy of the station where there is one.
     */
    fun load(uid: String) {
        // Clears the previous station's text before the new one loads.
        openingTimesText.onNext("")
        val routes = repository.chargingStation(uid)
            .map { it.lastKnownDistanceInMeters to it.lastKnownRoutePolylinePoints }
            .startWith(null to null)
            .distinctUntilChanged()
        loadDisposable.set(
            Observables.combineLatest(repository.loadSingleChargingStation(uid), routes) { station, route ->
                station.withDirection(route.first, route.second)
            }.subscribe(station::onNext, Timber::e)
        )
    }

    fun chargingStation(): Observable<ChargingStation> = station.observeOn(schedulers.main())

    fun setFavCp(id: String): Observable<Boolean> = repository.setFavCp(id).observeOn(schedulers.main())

    fun unsetFavCp(id: String): Observable<Boolean> = repository.unsetFavCp(id).observeOn(schedulers.main())

    fun loadOccupancy(id: String, day: WEEKDAY): Observable<List<Occupancy>> =
        repository.loadOccupancy(id, day).observeOn(schedulers.main())

    override fun onCleared() {
        // Stops the poll when the owner is gone; station itself needs no disposal.
        loadDisposable.dispose()
    }
}
