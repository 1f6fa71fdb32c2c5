/*
 * Converts each emitted list of stations or sites into a list of pins, one pin per item kept, with
 * an icon chosen per item.
 */
package com.renmedex.app.features.map.presenter

import com.renmedex.app.features.map.R
import com.renmedex.app.features.map.model.MarkerMapElement
import com.renmedex.model.PointLatLng
import com.renmedex.model.charging.ChargingSimpleState
import com.renmedex.model.charging.ChargingStation
import com.renmedex.model.charging.CpGroup
import io.reactivex.Observable

/** Turns stations and sites into map pins. */
class DefaultMapPresenter {

    /** Stations of a site are shown by the site's pin. Favourites get the star pin when shown. */
    fun mapStationDetails(stations: Observable<List<ChargingStation>>, showFavourites: Boolean): Observable<List<MarkerMapElement>> =
        stations.map { list ->
            list.filter { it.siteID == null }.map {
                // The star wins only when showFavourites is set; otherwise status decides, so an
                // occupied favourite with showFavourites false gets the occupied icon.
                val icon = when {
                    showFavourites && it.isFavourite -> R.drawable.ic_marker_favourite
                    else -> when (it.status.simpleState) {
                        ChargingSimpleState.AVAILABLE -> R.drawable.ic_marker_available
                        ChargingSimpleState.OCCUPIED -> R.drawable.ic_marker_occupied
                        ChargingSimpleState.UNAVAILABLE -> R.drawable.ic_marker_unavailable
                    }
                }
                // The station is kept on the pin, which MarkerMapElement.holds uses to match a
                // selection.
                MarkerMapElement(it.point, icon, it.label, station = it)
            }
        }

    /**
     * Each site becomes one pin at its own coordinates, with the site icon and label.
     */
    fun mapSiteDetails(sites: Observable<List<CpGroup>>): Observable<List<MarkerMapElement>> =
        sites.map { list -> list.map { MarkerMapElement(PointLatLng(it.latitude, it.longitude), R.drawable.ic_marker_site, it.label, group = it) } }
}
