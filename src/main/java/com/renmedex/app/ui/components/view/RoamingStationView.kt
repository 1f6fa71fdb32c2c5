/*
 * Renders one charge log as a card that shows the station label, the address, the connector's EVSE
 * id and a connector-type icon. The icon is coloured by the connector's availability. The help,
 * start and stop buttons only forward clicks to listeners that the caller supplies. The init block
 * fixes the elevation and a rounded, surface-coloured background. bindData can be called again for
 * each new log and accepts null at any level of the log.
 */
package com.renmedex.app.ui.components.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.PaintDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat.getColor
import androidx.core.widget.ImageViewCompat

import com.renmedex.app.base.R
import com.renmedex.app.ui.components.ConnectorPlugManager
import com.renmedex.model.charging.ChargingSimpleState
import com.renmedex.model.misc.ChargeLog

class RoamingStationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : CardView(context, attrs) {

    init {
        View.inflate(context, R.layout.view_roaming_station, this)
        this.cardElevation = resources.getDimension(R.dimen.mapcard_elevation)

        // The rounded look comes from a PaintDrawable with its own corner radius, set as the
        // background.
        val paint = PaintDrawable(getColor(context, R.color.colorSurface))
        paint.setCornerRadius(resources.getDimension(R.dimen.mapcard_corner_radius))
        background = paint
    }

    /**
     * The help button is a RoundImageButton, so it is looked up by that type.
     */
    fun setHelpClickListener(listener: OnClickListener) {
        findViewById<RoundImageButton>(R.id.btnRoamingStationHelp).setOnClickListener(listener)
    }

    fun setStopClickListener(listener: OnClickListener) {
        findViewById<TextView>(R.id.btnStopChargingRoaming).setOnClickListener(listener)
    }

    fun setStartClickListener(listener: OnClickListener) {
        findViewById<TextView>(R.id.btnStartChargingRoaming).setOnClickListener(listener)
    }

    /**
     * A null log, or any null link in the chain, leaves the label, address and EVSE id texts
     * empty, and null is passed on as the connector type id.
     */
    fun bindData(log: ChargeLog?) {
        findViewById<TextView>(R.id.tvRoamingStationTitle).text = log?.stationLabel
        findViewById<TextView>(R.id.tvRoamingStationAddress).text = log?.stationAddress
        findViewById<TextView>(R.id.tvRoamingStationConnector).text = log?.connector?.evseId
        findViewById<ImageView>(R.id.ivRoamingStationConnector).setImageResource(
            ConnectorPlugManager.loadIconByConnectorTypeId(log?.connector?.connectorType?.id)
        )
        // The freshly set icon is mutated so that this view has its own drawable state before the
        // tint list is applied.
        findViewById<ImageView>(R.id.ivRoamingStationConnector).drawable.mutate()
        // AVAILABLE maps to the available colour and OCCUPIED to the occupied colour. Every other
        // state, including a null status or a null log, falls back to dark grey.
        val color = when (log?.connector?.status?.simpleState) {
            ChargingSimpleState.AVAILABLE -> getColor(context, R.color.colorAvailable)
            ChargingSimpleState.OCCUPIED -> getColor(context, R.color.colorOccupied)
            else -> getColor(context, R.color.colorGreyDark)
        }
        ImageViewCompat.setImageTintList(
            findViewById<ImageView>(R.id.ivRoamingStationConnector),
            ColorStateList.valueOf(color)
        )

    }
}
