/*
 * Turns three lists (charging stations, active local charges and roaming charges) into a list of
 * Epoxy map cards. Each update method replaces its stored list and requests a model build, and
 * updateStations and updateChargings also report the card count to onCountChange first.
 * buildModels emits station cards first, then at most one active and one roaming card per
 * connector.
 */
package com.renmedex.app.features.map.cards

import com.airbnb.epoxy.EpoxyController
import com.renmedex.app.feature.stationdetail.StationDetailActivity
import com.renmedex.model.PointLatLng
import com.renmedex.model.branding.FeatureConfig
import com.renmedex.model.charging.ChargingStation
import com.renmedex.model.misc.ChargeLog

/**
 * featureConfig's flags and onFavClicked are handed unchanged to every station card.
 */
class MapCardsController(
    private val featureConfig: FeatureConfig,
    private val onFavClicked: (ChargingStation) -> Unit,
    private val onCountChange: (count: Int) -> Unit,
) : EpoxyController() {

    /**
     * Every station card receives this position and the label below, and each updateStations call
     * overwrites both.
     */
    private var currentPos: PointLatLng? = null
    private var siteLabel: String = ""

    private var stations: List<ChargingStation> = emptyList()
    private var activeChargings: List<ChargeLog> = emptyList()
    private var roamingChargings: List<ChargeLog> = emptyList()

    init {
        // Epoxy keeps only the first model for a repeated id, so ids are paired with "station",
        // "active" or "roaming" to keep equal raw ids of different card kinds apart.
        setFilterDuplicates(true)
        isDebugLoggingEnabled = false
    }

    /**
     * Because of the defaults, passing only the list clears the earlier position and label.
     */
    fun updateStations(cps: List<ChargingStation>, pos: PointLatLng? = null, label: String = "") {
        stations = cps
        currentPos = pos
        siteLabel = label
        onCountUpdate()
        requestModelBuild()
    }

    fun updateChargings(active: List<ChargeLog>, roaming: List<ChargeLog>) {
        activeChargings = active
        roamingChargings = roaming
        onCountUpdate()
        requestModelBuild()
    }

    /************************************************************************
     * GENERATOR
     ***********************************************************************/

    private fun onCountUpdate() {
        // The count matches buildModels. With 2 stations and active charges on connectors A, A and
        // B, it reports 2 + 2 + 0 = 4. Charges with a null connector count as one.
        onCountChange(stations.size + activeChargings.distinctBy { it.connector?.id }.size + roamingChargings.distinctBy { it.connector?.id }.size)
    }

    private fun addGeneratedActiveChargings(): List<ChargeLog> = listOf()


    private fun addGeneratedRoamingChargings(): List<ChargeLog> = listOf()

    /************************************************************************
     * UPDATE
     ***********************************************************************/

    fun updateCpFavoriteState(stationId: String, isFavorite: Boolean) {
        // Only the station whose id matches is replaced by a copy, and the count is not re-sent
        // because the size is unchanged.
        stations = stations.map {
            if (it.id == stationId) it.copy(isFavourite = isFavorite)
            else it
        }
        requestModelBuild()
    }


    /************************************************************************
     * Epoxy Builder
     ***********************************************************************/


    override fun buildModels() {

        // Charges are sorted newest first, so distinctBy keeps the latest session, and its
        // sessionID keys the card. A card click opens station detail by station id.
        stations.forEach { station ->
            MapCardChargingStationModel_()
                .id(station.id, "station")
                .station(station)
                .currentPosition(currentPos)
                .siteLabel(siteLabel)
                .hasCpfav(featureConfig.hasCpFavorite)
                .hasCpwatch(featureConfig.hasCpWatch)
                .onFavClick(onFavClicked)
                .onCardClick { view, cp -> view.context.startActivity(StationDetailActivity.newIntent(view.context, cp.id)) }
                .addTo(this)
        }

        /**
         * LOCAL CHARGES
         */

        activeChargings
            .sortedByDescending { it.dateStart }
            /**
             * Only the most recent charge per connector is shown.
             */
            .distinctBy { it.connector?.id }
            .forEach { charge ->
                MapCardActiveChargingModel_()
                    .id(charge.sessionID, "active")
                    .activeCharging(charge)
                    .addTo(this)
            }


        /**
         * ROAMING CHARGES
         */

        roamingChargings
            .sortedByDescending { it.dateStart }
            /**
             * Only the most recent charge per connector is shown.
             */
            .distinctBy { it.connector?.id }
            .forEach { charge ->
                MapCardRoamingStationModel_()
                    .id(charge.sessionID, "roaming")
                    .roamingCharging(charge)
                    .addTo(this)
            }
    }
}
