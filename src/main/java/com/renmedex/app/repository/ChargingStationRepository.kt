/*
 * Keeps charging stations and their site groups in a local database, one map region at a time, and
 * exposes them as streams. A region query pushed into a subject drives the database reads. The
 * stations are then filtered by disabled options, merged with direction data and replayed to late
 * subscribers. Loading a region also starts a polling loop once the user is logged in, and its API
 * results written to the database flow back out through those streams. Favourite toggles set the
 * local flag before the API answers and correct it from the response.
 */
package com.renmedex.app.repository

import com.renmedex.app.base.AppSchedulers
import com.renmedex.app.base.auth.LoginService
import com.renmedex.app.base.extensions.logEvents
import com.renmedex.app.base.extensions.retryAfter
import com.renmedex.app.storage.dao.ChargingStationDao
import com.renmedex.app.storage.dao.ChargingStationGroupDao
import com.renmedex.app.storage.model.ChargingStationDB
import com.renmedex.app.storage.model.ChargingStationGroupDB
import com.renmedex.app.storage.model.ChargingStationIsFavouriteUpdateDB
import com.renmedex.model.PointLatLng
import com.renmedex.model.charging.ChargingState
import com.renmedex.model.charging.ChargingStation
import com.renmedex.model.charging.CpGroup
import com.renmedex.model.charging.Occupancy
import com.renmedex.model.charging.WEEKDAY
import com.renmedex.model.data.Resource
import com.renmedex.model.misc.LatLngBounds
import com.renmedex.networking.services.ChargingApi
import com.renmedex.networking.services.ChargingStationsApi
import com.renmedex.networking.services.FavoriteCPApi

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import timber.log.Timber

/**
 * Repository:
 * 1.) with favorite charging stations
 * 2.) with remote charging stations
 * 3.) with local cached charging stations
 * 4.) with charging stations enriched with direction data
 */
@Singleton
class ChargingStationRepository @Inject constructor(
    internal val stationsApi: ChargingStationsApi,
    private val api: ChargingApi,
    private val favApi: FavoriteCPApi,
    private val schedulers: AppSchedulers,
    private val settingsRepo: FilterSettingsRepository,
    private val directionsRepository: DirectionsRepository,
    internal val chargingStationDao: ChargingStationDao,
    internal val chargingStationGroupDao: ChargingStationGroupDao,
    private val loginService: LoginService
) {
    /**
     * region bounds both the database reads and the per-region rows that polling replaces; pos and
     * radiusInKm are only passed on to the API.
     */
    data class ChargingStationQuery(val pos: PointLatLng, val radiusInKm: Double, val region: LatLngBounds)

    /**
     * Holds both the wait for login and the polling subscription, so clearing it ends either one.
     */
    private val loadDisposable = CompositeDisposable()

    /**
     * Nothing downstream emits until the first loadStationsAndSites call; after that, new
     * subscribers receive the latest query at once.
     */
    private val loadedStationsQuerySubject = BehaviorSubject.create<ChargingStationQuery>()
    /**
     * switchMap drops the database read for the previous region as soon as a new query arrives, so
     * only the latest region's groups are emitted.
     */
    val sites: Observable<List<CpGroup>> =
        loadedStationsQuerySubject.switchMap { query ->
            chargingStationGroupDao.groupsInRegion(query.region).map { groups -> groups.map { it.toCpGroup() } }
        }
            .subscribeOn(schedulers.io())

    private val loadedStationsDB: Observable<List<ChargingStation>> = loadedStationsQuerySubject.switchMap { query ->
        chargingStationDao.stationsInRegion(query.region).map { stations -> stations.map { it.toChargingStation() } }
    }
        .subscribeOn(schedulers.io())

    // Hides stations matching one of the disabled filter options
    private val filteredStationsDB: Observable<List<ChargingStation>> =
        Observables.combineLatest(loadedStationsDB, settingsRepo.loadDisabledOptions()) { stations, disabledOptions ->
            if (disabledOptions.isEmpty()) {
                stations
            } else {
                // A station survives only if no disabled option matches it; with options A and B
                // where only B matches a station, that station is hidden.
                stations.filter { station ->
                    disabledOptions.none { it.matches(station) }
                }
            }
        }

    /**
     * Emits only after both the filtered stations and the directions have emitted once.
     * replay(1).autoConnect shares one upstream among all subscribers and gives a newcomer the
     * last list. The first subscriber starts the upstream, and it is never disconnected.
     */
    val chargingStations: Observable<List<ChargingStation>> =
        Observable.combineLatest(
            filteredStationsDB,
            directionsRepository.cpDirections(),
            BiFunction<List<ChargingStation>, Map<String, DirectionsRepository.CpDirection>, List<ChargingStation>>{ stations, directionsByCp ->
                val existingStationIds = stations.map { it.id }
                // With local ids a and b and directions keyed by a and c, the result is a with its
                // route, b without one, then c appended from its direction. So the list can hold
                // stations outside the loaded region.
                val nonLocalDirectedStations = directionsByCp.values.map { it.station }.filter {
                    !existingStationIds.contains(it.id)
                }

                stations.map { station ->
                    val direction = directionsByCp[station.id]
                    // A station with no direction gets nulls for both route fields.
                    station.withDirection(direction?.routeDistance, direction?.routePolylinePoints)
                } + nonLocalDirectedStations
            })
            .subscribeOn(schedulers.io()).replay(1).autoConnect()

    /**
     * Acts only as a trigger: favourites stays empty until loadFavourites is first called.
     */
    private val loadFavourites = BehaviorSubject.create<Unit>()
    val favourites: Observable<List<ChargingStation>> = loadFavourites.switchMap {

        // The error is swallowed inside switchMap, so the outer stream survives and a later
        // trigger can reload.
        stationsApi.loadFavourites().doOnError { Timber.e(it) }.onErrorResumeNext(Observable.just(emptyList()))
    }
        .logEvents("loadFavourites")
        .subscribeOn(schedulers.io()).replay(1).autoConnect()

    fun loadFavourites() {
        loadFavourites.onNext(Unit)
    }

    /**
     * The query goes out first, so cached data for the new region shows at once. stopPolling then
     * ends the previous poll or pending login wait before the new one is added.
     */
    fun loadStationsAndSites(pos: PointLatLng, radiusInKm: Double, region: LatLngBounds) {
        loadedStationsQuerySubject.onNext(ChargingStationQuery(pos, radiusInKm, region))
        stopPolling()
        // take(1) starts polling on the first true login state only, and later logouts do not stop
        // it.
        loadDisposable += loginService.isLoggedInState.filter { it }.take(1).subscribeOn(schedulers.io())
            .subscribe { loadChargingStations(pos, radiusInKm, region) }
    }

    /**
     * Starts as Loading and is then moved only by the polling loop, to Success or Error. A new
     * region does not reset it to Loading.
     */
    private val loadChargingStationsState = BehaviorSubject.createDefault<Resource<Unit, Unit>>(Resource.Loading(Unit))
    fun getLoadChargingStationsState() = loadChargingStationsState

    /**
     * Loads charging stations until [stopPolling] gets called
     */
    private fun loadChargingStations(pos: PointLatLng, radiusInKm: Double, region: LatLngBounds) {
        // Polls immediately and then every 180 s, and also refetches whenever the connector
        // filters emit. flatMap does not cancel a slow earlier request, so two responses can
        // overlap. A failure is pushed as the load state and restarts the whole chain after 30 s.
        loadDisposable += Observables.combineLatest(
            Observable.interval(0, 180, TimeUnit.SECONDS),
            settingsRepo.connectorFilters()
        )
            .flatMap { (_, connectorFilters) ->
                stationsApi.loadStations(pos, radiusInKm, filter = connectorFilters)
            }
            .doOnError { loadChargingStationsState.onNext(Resource.Error(Unit, it)) }
            .retryAfter(30, TimeUnit.SECONDS)
            .subscribeOn(schedulers.io())
            .subscribe(
                {
                    // Each response replaces the rows for the region polling was started with,
                    // groups before stations, and then reports Success.
                    Timber.d("chargingstationspaged query total: ${it.pagination.totalCount()}")
                    chargingStationGroupDao.upsertAndDeleteRemoved(it.sites, region)
                    chargingStationDao.upsertAndDeleteRemoved(it.cps, region)
                    loadChargingStationsState.onNext(Resource.Success(Unit, Unit))

                },
                { Timber.e(it) }
            )
    }

    /**
     * Loads a single stations until it gets disposed
     */
    fun loadSingleChargingStation(cpId: String): Observable<ChargingStation> = Observable.interval(0, 30, TimeUnit.SECONDS).flatMap {
        // Polls this station immediately and then every 30 s until the subscriber disposes. It is
        // not held in loadDisposable, so stopPolling leaves it running. A failure retries after 30
        // s.
        api.loadSingleStation(cpId)
    }.doOnNext {
        Timber.d("chargingstationspaged query single station id: ${it.id}")
        // The upsert also reaches the region streams when the station lies in the loaded region.
        chargingStationDao.upsert(it)
    }.doOnError {
        Timber.e(it)
    }.retryAfter(30, TimeUnit.SECONDS).logEvents("loadSingleChargingStation (id: $cpId)", 20000).subscribeOn(schedulers.io())

    fun limitCache() {
        // Trims both tables in order on a background thread. Errors are only logged, and the
        // caller gets nothing to wait on.
        Completable.fromAction {
            chargingStationDao.limitCache()
            chargingStationGroupDao.limitCache()
        }
            .subscribeOn(Schedulers.io())
            .subscribe({ }, { Timber.e(it, "limit cache error") })
    }

    fun refreshCpDirection(station: ChargingStation, userLocation: PointLatLng): Observable<Unit> =
        directionsRepository.refreshCpDirection(station, userLocation)

    fun stopPolling() {
        loadDisposable.clear()
    }

    /**
     * Changes only the local favourite flag. The stream sources above re-emit the changed row to
     * their subscribers.
     */
    private fun updateFavStationState(stationId: String, isFav: Boolean) {
        chargingStationDao.update(ChargingStationIsFavouriteUpdateDB(stationId, isFav))
    }

    /**
     * The flag is set to true at subscription, before the API replies. A false reply writes false
     * back. An error is logged, and the flag stays as set on subscribe.
     */
    fun setFavCp(id: String): Observable<Boolean> =
        favApi.setFavCp(id).doOnSubscribe { updateFavStationState(id, true) }
            .doOnError(Timber::e).doOnNext {
                if (it != true) {
                    updateFavStationState(id, it)
                }
            }
            .subscribeOn(schedulers.io())

    /**
     * Mirrors setFavCp: the flag is cleared first and restored to true only if the reply is true.
     */
    fun unsetFavCp(id: String): Observable<Boolean> =
        favApi.unsetFavCp(id).doOnSubscribe { updateFavStationState(id, false) }
            .doOnError(Timber::e).doOnNext {
                if (it != false) {
                    updateFavStationState(id, it)
                }
            }
            .subscribeOn(schedulers.io())

    fun chargingStation(cpId: String): Observable<ChargingStation> {
        // Emits each time this station's value changes in the shared list. If the id is never
        // present, it emits nothing.
        return chargingStations.flatMapIterable { it }.filter { it.id == cpId }.distinctUntilChanged()
    }

    fun chargingStations(cpIds: List<String>): Observable<List<ChargingStation>> {
        // Results keep the order of the shared list, not of cpIds. Unknown ids are simply absent.
        return chargingStations.map { stations -> stations.filter { cpIds.contains(it.id) } }.distinctUntilChanged()
    }

    fun loadOccupancy(cpId: String, day: WEEKDAY): Observable<List<Occupancy>> =
        chargingStations.take(1).flatMapIterable { it }.filter { it.id == cpId }.flatMap { station ->
            api.loadOccupancyRates(station.id, day)
        }.subscribeOn(schedulers.io())

    /**
     * Field order must match the ChargingStation constructor; the raw status is wrapped in
     * ChargingState.
     */
    internal fun ChargingStationDB.toChargingStation() = ChargingStation(
        id,
        label,
        latitude,
        longitude,
        ChargingState(status),
        isFavourite,
        isBeingWatched,
        address,
        city,
        zip,
        country,
        information,
        contact,
        images,
        connectors,
        siteID
    )

    /**
     * Copies the group's fields, including its cps, into a CpGroup.
     */
    internal fun ChargingStationGroupDB.toCpGroup() = CpGroup(id, label, latitude, longitude, cps)
}
