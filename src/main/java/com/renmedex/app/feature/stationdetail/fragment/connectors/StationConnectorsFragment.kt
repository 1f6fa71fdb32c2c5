/*
 * Lists the connectors of the station shared through the detail view model and rebuilds the list
 * on every station emission. Each row shows the connector's type, EVSE id and simple state, and
 * its button passes the connector's ids and state to ChargingStartHelper, with
 * StationDetailActivity.RC_START_CHARGE as the request code.
 */
package com.renmedex.app.feature.stationdetail.fragment.connectors

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.renmedex.app.charging_start.ChargingStartHelper
import com.renmedex.app.feature.stationdetail.StationDetailActivity
import com.renmedex.app.feature.stationdetail.StationDetailBaseFragment
import com.renmedex.edriver.stationdetail.R
import com.renmedex.model.charging.ChargingSimpleState
import com.renmedex.model.charging.ChargingStation
import io.reactivex.rxkotlin.plusAssign
import javax.inject.Inject

/** The station's connectors, each with its state and a button that starts a charge on it. */
class StationConnectorsFragment : StationDetailBaseFragment() {

    @Inject
    lateinit var chargingStartHelper: ChargingStartHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_station_connectors, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new station value redraws the list, so rows always show the latest states.
        destroyDisposables += viewModel.chargingStation().observeView(::setupView)
    }

    private fun setupView(station: ChargingStation) {
        val list = requireView().findViewById<LinearLayout>(R.id.vConnectors)!!
        // Without this, each emission would add another full set of rows.
        list.removeAllViews()
        // The empty text shows exactly when the station has no connectors.
        requireView().findViewById<View>(R.id.tvConnectorsEmpty)!!.isVisible = station.connectors.isEmpty()
        station.connectors.forEach { connector ->
            val row = layoutInflater.inflate(R.layout.item_station_connector, list, false)
            row.findViewById<TextView>(R.id.tvConnector)!!.text = "${connector.connectorType.id} · ${connector.evseId}"
            val state = connector.status.simpleState
            // Used as an expression, this when must cover every ChargingSimpleState, so adding a
            // value to that enum fails compilation here until a row style is chosen for it.
            val (text, color) = when (state) {
                ChargingSimpleState.AVAILABLE -> R.string.detail_connector_available to R.color.colorAvailable
                ChargingSimpleState.OCCUPIED -> R.string.detail_connector_occupied to R.color.colorOccupied
                ChargingSimpleState.UNAVAILABLE -> R.string.detail_connector_unavailable to R.color.colorGreyDark
            }
            row.findViewById<TextView>(R.id.tvConnectorState)!!.apply {
                setText(text)
                // The colour is resolved with the TextView's own context.
                setTextColor(ContextCompat.getColor(context, color))
            }
            // A started charge ends with RESULT_OK for the activity, which then closes.
            row.findViewById<View>(R.id.btnConnectorStart)!!.setOnClickListener {
                // The state passed is the one captured when this row was built; a later emission
                // builds a new row with the new state.
                chargingStartHelper.startNewChargingActivity(
                    activity = requireActivity(),
                    stationId = station.id,
                    connectorId = connector.id,
                    evseId = connector.evseId,
                    connectorState = state,
                    requestCode = StationDetailActivity.RC_START_CHARGE,
                    displayHint = station.displayHint
                )
            }
            list.addView(row)
        }
    }

    /**
     * Shown as this tab's label in DetailsTabAdapter.
     */
    override fun getPageTitle(context: Context) = context.getString(R.string.detail_connectors_tab)

    companion object {
        fun newInstance() = StationConnectorsFragment()
    }
}
