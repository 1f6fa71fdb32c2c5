/*
 * Epoxy model that fills a map card for one charging station: title, address, today's closing
 * time, distance, status colour, one tinted icon per connector, and favourite and watch buttons.
 * The caller assigns station, and may set the position, flags and callbacks, before bind, which
 * reads them on every call. Today's closing time comes from loadTodaysEndTime, which checks
 * exceptional openings, then exceptional closings, then regular weekday hours. Card clicks and
 * favourite taps go back to the caller through the callbacks, while directions, watch and unwatch
 * start activities directly.
 */
package com.renmedex.app.features.map.cards

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat

import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.renmedex.app.base.IntentAssistant
import com.renmedex.app.base.epoxy.CommonViewHolder
import com.renmedex.app.base.extensions.disableViewTemporary
import com.renmedex.app.base.misc.NumberUtils
import com.renmedex.app.cp_watch.UnwatchChargingStationActivity
import com.renmedex.app.cp_watch.WatchChargingStationActivity
import com.renmedex.app.features.map.R
import com.renmedex.app.ui.components.ConnectorPlugManager
import com.renmedex.model.PointLatLng
import com.renmedex.model.charging.ChargingConnector
import com.renmedex.model.charging.ChargingSimpleState.AVAILABLE
import com.renmedex.model.charging.ChargingSimpleState.OCCUPIED
import com.renmedex.model.charging.ChargingSimpleState.UNAVAILABLE
import com.renmedex.model.charging.ChargingStation
import com.renmedex.model.charging.OpeningTimes
import com.renmedex.model.charging.WEEKDAY
import com.renmedex.model.charging.isToday

import kotlinx.android.synthetic.main.item_mapcard_station.view.*

import org.threeten.bp.LocalDate

import com.renmedex.app.base.extensions.dpToPx

@EpoxyModelClass
abstract class MapCardChargingStationModel : EpoxyModelWithHolder<CommonViewHolder>() {

    /**
     * Must be assigned before bind; reading an unassigned lateinit property throws.
     */
    lateinit var station: ChargingStation
    /**
     * Null or PointLatLng.NOTHING hides the distance; any other value shows the station's
     * lastKnownDistanceInMeters, which is not computed from this position here.
     */
    var currentPosition: PointLatLng? = null
    /**
     * Receives the whole CardView, not the tapped child, plus the bound station; the default does
     * nothing.
     */
    var onCardClick: (view: View, station: ChargingStation) -> Unit = { _: View, _: ChargingStation -> }
    var onFavClick: (station: ChargingStation) -> Unit = { _: ChargingStation -> }
    var siteLabel: String = ""
    /**
     * Only controls whether the favourite button is shown; the watch button uses hasCpwatch the
     * same way.
     */
    var hasCpfav: Boolean = false
    var hasCpwatch: Boolean = false

    override fun bind(holder: CommonViewHolder) {
        super.bind(holder)

        // The synthetic view properties used below, such as txtTitle, are looked up inside this
        // CardView from item_mapcard_station.
        holder.itemView.findViewById<CardView>(R.id.cardView).apply {
            txtTitle.text = station.label
            txtAddress.text = station.fullAddress

            val openingTimes = station.information?.openingTimes
            val regularHours = openingTimes?.regularHours
            // The time row is filled only when there are opening times with at least one
            // regular-hours entry; otherwise its text is cleared.
            if (openingTimes != null && !regularHours.isNullOrEmpty()) {
                val endTime = loadTodaysEndTime(openingTimes)
                // A blank end time means closed today (a closing or no hours): the card reads as
                // closed in red.
                if (!endTime.isBlank()) {
                    txtTime.text = context.getString(R.string.charging_card_time, endTime)
                    txtTime.setTextColor(ContextCompat.getColor(context, R.color.colorAvailable))
                } else {
                    txtTime.setTextColor(Color.RED)
                    txtTime.text = context.getString(R.string.detail_info_opening_closed_now)
                }
            } else {
                txtTime.text = ""
            }

            with(station) {
                txtDistance.text = ""
                // isInvisible hides the view but keeps its space, so the card layout does not
                // shift when there is no distance.
                txtDistance.isInvisible = currentPosition == null
                if (currentPosition != null) {
                    if (currentPosition == PointLatLng.NOTHING) {
                        txtDistance.isInvisible = true
                    } else {
                        lastKnownDistanceInMeters?.also { m ->
                            txtDistance.text =
                                context.getString(
                                    R.string.charging_card_distance,
                                    NumberUtils.formatDistance(m)
                                )
                            txtDistance.isVisible = true
                        } ?: run {
                            txtDistance.isInvisible = true
                        }
                    }
                }

                // set status color
                vStatus.setBackgroundColor(when (status.simpleState) {
                    // This when has no else branch, so these three states must be every
                    // simpleState value; adding a state needs a branch here.
                    AVAILABLE -> ContextCompat.getColor(context, R.color.colorAvailable)
                    OCCUPIED -> ContextCompat.getColor(context, R.color.colorOccupied)
                    UNAVAILABLE -> ContextCompat.getColor(context, R.color.colorGreyDark)
                })

                // Create simple representation of plugs with status using the common connector icons
                vCardStationConnectors.removeAllViews()
                // Views are recycled, so old connector icons are removed first; without this, each
                // rebind would add another set. Connectors with no drawable are skipped.
                connectors.forEach { connector ->
                    createConnectorView(context, connector)?.let { vCardStationConnectors.addView(it) }
                }

                // Set listeners
                cardView.setOnClickListener {
                    this@MapCardChargingStationModel.onCardClick(this@apply, station)
                }

                btnLocation.setOnClickListener {
                    // Each button handler first calls disableViewTemporary on the tapped view and
                    // subscribes to its result, then acts.
                    it.disableViewTemporary().subscribe()
                    it.context.startActivity(IntentAssistant.buildDirectionsIntent(station.point))
                }

                btnFav.isInvisible = !this@MapCardChargingStationModel.hasCpfav
                // The star shows isFavourite as of this bind; tapping does not change it here, so
                // it updates only on a later bind.
                val drawableRes = if (station.isFavourite) R.drawable.ic_star_full else R.drawable.ic_star
                ContextCompat.getDrawable(context, drawableRes)
                    ?.let { drawable -> btnFav.setImageDrawable(drawable) }
                btnFav.setOnClickListener {
                    it.disableViewTemporary().subscribe()
                    this@MapCardChargingStationModel.onFavClick(station)
                }

                btnWatch.isInvisible = !this@MapCardChargingStationModel.hasCpwatch
                val drawableResWatch = if (station.isBeingWatched) R.drawable.ic_eye_filled else R.drawable.ic_eye
                ContextCompat.getDrawable(context, drawableResWatch)
                    ?.let { drawable -> btnWatch.setImageDrawable(drawable) }
                btnWatch.setOnClickListener {
                    it.disableViewTemporary().subscribe()
                    // The choice is read when tapped: a watched station opens the unwatch screen,
                    // any other opens the watch screen, both keyed by station id.
                    if (station.isBeingWatched) {
                        it.context.startActivity(UnwatchChargingStationActivity.newIntent(it.context, station.id))
                    } else {
                        it.context.startActivity(WatchChargingStationActivity.newIntent(it.context, station.id))
                    }
                }
            }
        }
    }

    /**
     * Returns null when no drawable exists for the connector; such a connector gets no icon.
     */
    private fun createConnectorView(context: Context, chargingConnector: ChargingConnector): View? {
        return ConnectorPlugManager.loadStatefulConnectorDrawable(context, chargingConnector)?.let { drawable ->
            return ImageView(context).apply {
                setImageDrawable(drawable)
                // Gives 2dp on the left and right so icons in the row do not touch.
                setPadding(2.dpToPx(), 0.dpToPx(), 2.dpToPx(), 0.dpToPx())
                // Unlike the card's status colour, this uses else, so UNAVAILABLE and any other
                // state get the dark grey tint.
                val tintColor = when (chargingConnector.status.simpleState) {
                    AVAILABLE -> ContextCompat.getColor(context, R.color.colorAvailable)
                    OCCUPIED -> ContextCompat.getColor(context, R.color.colorOccupied)
                    else -> ContextCompat.getColor(context, R.color.colorGreyDark)
                }
                ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(tintColor))
            }
        }
    }

    /**
     * The synthetic view references in bind resolve against this layout.
     */
    override fun getDefaultLayout(): Int = R.layout.item_mapcard_station

    /**
     * finds the current days value of openingTimes
     * (from regularHours object which matches current day)
     * checks if there's no exception open/close value for today
     */
    private fun loadTodaysEndTime(openingTimes: OpeningTimes) : String {
        // The device's current date; an exception counts only when its begin date equals it.
        val today = LocalDate.now()
        // An exception counts on its begin date only.
        openingTimes.exceptionalOpenings.forEach {
            // An exceptional opening today takes priority over closings and regular hours; its end
            // is zero-padded, so 9:05 becomes "09:05".
            if (today == it.begin.toLocalDate()) {
                return String.format("%02d:%02d", it.end.hour, it.end.minute)
            }
        }
        // Closings are checked only when no opening matched; the blank result makes the card show
        // closed.
        openingTimes.exceptionalClosings.forEach {
            if (today == it.begin.toLocalDate()) {
                return ""
            }
        }
        // get the regular hours for today
        WEEKDAY.values()
            .forEach { weekday ->
                val endTime = openingTimes.regularHours.find { it.weekday == weekday }?.operatingHours?.end
                // Only the weekday that is today and has an end time returns; that end is returned
                // as stored, not reformatted like the exception times.
                if (weekday.isToday() && endTime != null) {
                    return endTime
                }
            }
        // Reached when today has no regular hours, so a day missing from the schedule also reads
        // as closed.
        return ""
    }

}
