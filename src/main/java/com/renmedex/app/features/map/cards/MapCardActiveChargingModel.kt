/*
 * Epoxy model that binds a ChargeLog into an ActiveChargingView row. Its stop button launches
 * ChargingStopActivity with the session's uid and then hides the row's details.
 */
package com.renmedex.app.features.map.cards

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.renmedex.app.base.epoxy.CommonViewHolder
import com.renmedex.app.charging_stop.stop.ChargingStopActivity
import com.renmedex.app.features.map.R
import com.renmedex.app.ui.components.view.ActiveChargingView
import com.renmedex.model.misc.ChargeLog

@EpoxyModelClass
abstract class MapCardActiveChargingModel : EpoxyModelWithHolder<CommonViewHolder>() {

  @EpoxyAttribute lateinit var activeCharging: ChargeLog

  override fun bind(holder: CommonViewHolder) {
    super.bind(holder)

    (holder.itemView as? ActiveChargingView)?.apply {
      bindData(activeCharging)

      setStopChargingButtonOnClickListener {
        it.context.startActivity(
            ChargingStopActivity.newIntent(
                context = it.context,
                activeChargingSessionId = activeCharging.uid)
        )

        // Runs only after the stop screen has been started.
        circularHideDetails()
      }
    }
  }

  override fun getDefaultLayout(): Int = R.layout.item_mapcard_activecharging
}
