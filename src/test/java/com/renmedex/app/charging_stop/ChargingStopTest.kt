/*
 * Logs a company in and follows session log-1 through the roaming help screen and the stop screen.
 * Stopping finishes with OK. After that, the help screen shows no station, a new stop screen shows
 * the session as ended, and a second stop attempt shows a not-found dialog. The helpers until,
 * dialogText and loginAs come from ChargingStartTest.
 */
package com.renmedex.app.charging_stop

import android.app.Activity.RESULT_OK
import android.view.View
import android.widget.TextView
import com.renmedex.app.R
import com.renmedex.app.charging_start.dialogText
import com.renmedex.app.charging_start.loginAs
import com.renmedex.app.charging_start.until
import com.renmedex.app.charging_stop.stop.ChargingStopActivity
import com.renmedex.app.roamingstation.RoamingHelpActivity
import com.renmedex.stubs.platform.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChargingStopTest {

    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * Builds a fresh stop screen for session log-1 on each call.
     */
    private fun stopScreen() = Robolectric.buildActivity(
        ChargingStopActivity::class.java, ChargingStopActivity.newIntent(ctx, "log-1")
    ).setup().get()

    @Test
    fun `roaming help and the stop screen show the session, stopping ends it, then nothing is found`() {
        PlatformServer.start()
        PlatformServer.reset()
        loginAs("company@example.com")
        val help = Robolectric.buildActivity(RoamingHelpActivity::class.java, RoamingHelpActivity.newIntent(ctx, "log-1")).setup().get()
        // Polling is started by hand here, and started again below to pick up the ended session.
        help.activeChargingsRepo.startPolling()
        val station = help.findViewById<TextView>(R.id.tvRoamingHelpStation)!!
        // The station text is the name and the address on two lines.
        until { station.text.toString() == "Partner station Linz\nLandstraße 5, 4020 Linz" }
        assertEquals(ctx.getString(R.string.roaming_help_reference, "log-1"), help.findViewById<TextView>(R.id.tvRoamingHelpReference)!!.text.toString())

        val s = stopScreen()
        until { s.findViewById<TextView>(R.id.tvChargingStopStats)!!.text.startsWith("Partner station Linz\n") }
        s.findViewById<View>(R.id.btnChargingStop)!!.performClick()
        until { s.isFinishing }
        assertEquals(RESULT_OK, shadowOf(s).resultCode)

        help.activeChargingsRepo.startPolling()
        // Once the session has ended, polling clears the station text.
        until { station.text.isEmpty() }
        val again = stopScreen()
        until { again.findViewById<TextView>(R.id.tvChargingStopStats)!!.text.toString() == ctx.getString(R.string.charging_stop_session_ended) }
        again.findViewById<View>(R.id.btnChargingStop)!!.performClick()
        until { dialogText() == ctx.getString(R.string.charging_stop_not_found) }
    }
}
