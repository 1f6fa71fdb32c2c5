/*
 * Data for one map pin, pointing at either a station or a site.
 */
package com.renmedex.app.features.map.model

import androidx.annotation.DrawableRes
import com.renmedex.model.PointLatLng
import com.renmedex.model.charging.ChargingStation
import com.renmedex.model.charging.CpGroup

/** A map pin: one station or one site (group). */
data class MarkerMapElement(
    val position: PointLatLng,
    @DrawableRes val icon: Int,
    val title: String,
    val station: ChargingStation? = null,
    val group: CpGroup? = null
) {
    /**
     * True for this pin's station or any station of its site; false when it holds neither.
     */
    fun holds(stationId: String) = station?.id == stationId || group?.cps?.any { it.id == stationId } == true
}
