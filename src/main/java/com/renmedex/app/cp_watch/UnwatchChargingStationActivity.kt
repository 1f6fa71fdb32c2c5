/*
 * Runs the watch screen's whole flow but sends the unwatch request, since the base onCreate calls
 * the overridden changeWatch.
 */
package com.renmedex.app.cp_watch

import android.content.Context
import android.content.Intent

class UnwatchChargingStationActivity : WatchChargingStationActivity() {

    override fun changeWatch(stationId: String) = watchApi.unwatchCp(stationId)

    companion object {
        fun newIntent(context: Context, stationId: String): Intent =
            Intent(context, UnwatchChargingStationActivity::class.java).putExtra(ARG_STATION_ID, stationId)
    }
}
