package com.renmedex.app.features.map.viewmodel

import android.location.Location
import androidx.lifecycle.ViewModel
import com.renmedex.app.base.AppSchedulers
import com.renmedex.app.repository.ActiveChargingsRepo
import com.renmedex.app.repository.ChargingStationRepository
import com.renmedex.app.repository.FilterSettingsRepository
import com.renmedex.model.PointLatLng
import com.renmedex.model.branding.BrandingConfig
import com.renmedex.model.charging.ChargingStation
import com.renmedex.model.misc.LatLngBounds
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import kotlin.math.pow

/** The map's data: stations and sites of the shown region, the selected stations, running charges. */
class MapDataViewModel @Inject constructor(
    private val repo: ChargingStationRepository,
    private val chargings: ActiveChargingsRepo,
    private val schedulers: AppSchedulers,
    private val filterSettings: FilterSettingsRepository,
    private val brandingConfig: BrandingConfig
) : ViewModel() {
    /**
     * Kept so that resumePolling can restart for the last region.
     */
    private var lastRegion: Pair<PointLatLng, LatLngBounds>? = null
    private val selected = BehaviorSubject.create<String>()
    private val stopSelected = PublishSubject.create<Unit>()

    val loadingStats = chargings.activeChargings
    val roamingStats = chargings.roamingChargings

    fun getChargingStations() = repo.chargingStations
    fun getChargingSites() = repo.sites
    fun loadChargingStationsState() = repo.getLoadChargingStationsState()

    /** A filter counts as active while any option is switched off. */
    fun isFilterActive(): Observable<Boolean> =
        filterSettings.loadDisabledOptions().map { it.isNotEmpty() }.observeOn(schedulers.main())

    /** Id of the station whose card is shown; "" when none is. */
    fun selectedStationMarker(): Observable<String> = selected

    /** Loads the stations of each (position, zoom, region) that has a region. */
    fun loadStationsByLocationObservable(regions: Observable<Triple<PointLatLng, Int, LatLngBounds?>>): Observable<Unit> =
        regions.map { (pos, _, region) -> region?.let { load(pos, it) } ?: Unit }

    /** Before the map knows its region: the region the branding's zoom shows around [pos]. */
    fun loadStationsByLocationInitially(pos: PointLatLng) {
        // Half-width in degrees, 360 / 2^zoom, e.g. zoom 10 gives about 0.35 degrees each way.
        val d = 360 / 2.0.pow(brandingConfig.defaultZoomLevel)
        load(pos, LatLngBounds(PointLatLng(pos.latitude - d, pos.longitude - d), PointLatLng(pos.latitude + d, pos.longitude + d)))
    }

    private fun load(pos: PointLatLng, region: LatLngBounds) {
        lastRegion = pos to region
        // The poll replaces the cached stations of the whole region: its radius reaches the corner
        // farthest from [pos], which a padded map does not keep in the region's middle.
        val km = FloatArray(1)
        // Takes the region's edge on the far side of pos in each axis, e.g. pos south of the
        // middle takes the north edge.
        val lat = if (pos.latitude * 2 < region.southwest.latitude + region.northeast.latitude) region.northeast.latitude else region.southwest.latitude
        val lng = if (pos.longitude * 2 < region.southwest.longitude + region.northeast.longitude) region.northeast.longitude else region.southwest.longitude
        Location.distanceBetween(pos.latitude, pos.longitude, lat, lng, km)
        // distanceBetween gives metres; the repository takes km.
        repo.loadStationsAndSites(pos, km[0] / 1000.0, region)
    }

    fun resumePolling() {
        lastRegion?.let { (pos, region) -> load(pos, region) }
    }

    fun stopChargingStationsPolling() = repo.stopPolling()

    /** The stations as they update, polled from the server until [stopSelectedStationPolling]. */
    fun loadStations(ids: List<String>): Observable<List<ChargingStation>> {
        // Only the first id becomes the selection; an empty list leaves the selection as it is.
        ids.firstOrNull()?.let(selected::onNext)
        // The single loads emit no items, only completion or an error; the items come from
        // chargingStations(ids).
        return Observable.merge(ids.map { repo.loadSingleChargingStation(it) }).ignoreElements()
            .toObservable<List<ChargingStation>>()
            .mergeWith(repo.chargingStations(ids))
            .takeUntil(stopSelected)
    }

    fun stopSelectedStationPolling() {
        stopSelected.onNext(Unit)
        // Ends every stream returned by loadStations, then clears the selection.
        selected.onNext("")
    }

    fun refreshCpDirection(station: ChargingStation, userLocation: PointLatLng) = repo.refreshCpDirection(station, userLocation)

    fun setFavCp(id: String) = repo.setFavCp(id).observeOn(schedulers.main())
    fun unsetFavCp(id: String) = repo.unsetFavCp(id).observeOn(schedulers.main())

    fun startActiveChargingPolling() = chargings.startPolling()
    fun stopActiveChargingPolling() = chargings.disposePolling()

    fun limitCache() = repo.limitCache()
}
