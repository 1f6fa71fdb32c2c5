/*
 * Epoxy model that binds one roaming charge log to a RoamingStationView card. It also wires the
 * card's help, stop and start actions to activities. Help and stop are keyed by the log's uid,
 * while start uses the station and connector ids. roamingCharging must be set before bind.
 */
package com.renmedex.app.features.map.cards

import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.renmedex.app.base.epoxy.CommonViewHolder
import com.renmedex.app.charging_start.tarifs.TarifPickerActivity
import com.renmedex.app.charging_stop.stop.ChargingStopActivity
import com.renmedex.app.features.map.R
import com.renmedex.app.roamingstation.RoamingHelpActivity
import com.renmedex.app.ui.components.view.RoamingStationView
import com.renmedex.model.misc.ChargeLog

@EpoxyModelClass
abstract class MapCardRoamingStationModel : EpoxyModelWithHolder<CommonViewHolder>() {

    /**
     * Must be assigned before bind; reading an unassigned lateinit property throws.
     */
    lateinit var roamingCharging: ChargeLog

    override fun bind(holder: CommonViewHolder) {
        super.bind(holder)

        // A safe cast: if the inflated view is not a RoamingStationView, bind sets nothing beyond
        // super.bind.
        when (val view = holder.itemView as? RoamingStationView) {
            null -> {
                // item view is not a roaming station view, nothing to bind
            }
            else -> with(view) {
                bindData(roamingCharging)
                setHelpClickListener { it.context.startActivity(RoamingHelpActivity.newIntent(it.context, roamingCharging.uid)) }
                setStopClickListener { it.context.startActivity(ChargingStopActivity.newIntent(it.context, roamingCharging.uid)) }
                setStartClickListener {
                    // Opens the tariff picker for the station; when the log has no connector, an
                    // empty string is passed as the connector id.
                    it.context.startActivity(
                        TarifPickerActivity.newIntent(context,
                            roamingCharging.stationId,
                            roamingCharging.connector?.id ?: ""
                        )
                    )
                }
            }
        }
    }

    /**
     * The cast in bind only succeeds if this layout's root is a RoamingStationView.
     */
    override fun getDefaultLayout(): Int = R.layout.item_mapcard_roamingstation
}
