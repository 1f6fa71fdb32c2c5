/*
 * Shows a running charge on a map card. bindData fills in the station label, address, EVSE id and
 * start time, and makes the details visible. circularHideDetails animates the details away again.
 * The stop button's action is supplied from outside through setStopChargingButtonOnClickListener.
 */
package com.renmedex.app.ui.components.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.renmedex.app.base.R
import com.renmedex.model.misc.ChargeLog
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import kotlin.math.hypot

/** Map card of a running charge of the user. */
class ActiveChargingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CardView(context, attrs) {

    private val details: View

    init {
        View.inflate(context, R.layout.view_active_charging, this)
        details = findViewById(R.id.vActiveChargingDetails)
        cardElevation = resources.getDimension(R.dimen.mapcard_elevation)
        radius = resources.getDimension(R.dimen.mapcard_corner_radius)
    }

    fun bindData(log: ChargeLog) {
        // Shown again on each bind, because circularHideDetails leaves the details INVISIBLE.
        details.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvActiveChargingTitle).text = log.stationLabel
        findViewById<TextView>(R.id.tvActiveChargingAddress).text = log.stationAddress
        // A null connector leaves this line empty.
        findViewById<TextView>(R.id.tvActiveChargingConnector).text = log.connector?.evseId
        // The start is converted to the device's time zone and shown as 24-hour HH:mm; for
        // example, a start at 12:05 UTC in a zone two hours ahead reads 14:05.
        findViewById<TextView>(R.id.tvActiveChargingSince).text = context.getString(
            R.string.active_charging_since,
            log.dateStart.withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm"))
        )
    }

    fun setStopChargingButtonOnClickListener(listener: OnClickListener) {
        findViewById<View>(R.id.btnStopCharging).setOnClickListener(listener)
    }

    /** Hides the details in a circle shrinking to the stop button's side. */
    fun circularHideDetails() {
        // The circle is centred at the right edge at half height. It starts with the view's
        // diagonal as radius, which reaches every corner from that centre, and shrinks to 0.
        ViewAnimationUtils.createCircularReveal(
            details, details.width, details.height / 2, hypot(details.width.toFloat(), details.height.toFloat()), 0f
        ).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Set to INVISIBLE rather than GONE, so the card keeps its size after the
                    // animation.
                    details.visibility = View.INVISIBLE
                }
            })
            start()
        }
    }
}
