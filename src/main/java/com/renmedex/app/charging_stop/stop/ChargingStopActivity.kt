/*
 * Shows the running charge of the given session and stops charging on request. onCreate loads that
 * session's ChargeLog into one text view, or shows the ended text, and wires the button to stop.
 * stop asks the view model to stop every active charge and checks each response for errors and a
 * true stopCharging flag. It then finishes with RESULT_OK or shows an error dialog, while
 * setLoading swaps the button and the spinner.
 */
package com.renmedex.app.charging_stop.stop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.renmedex.app.R
import com.renmedex.app.base.BaseActivity
import com.renmedex.app.charging_start.chargingErrorMessage
import com.renmedex.app.ui.extensions.showErrorDialog
import com.renmedex.model.exception.NetworkingException
import com.renmedex.model.misc.ChargeLog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import org.threeten.bp.Duration
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import timber.log.Timber

/** A running charge's station, start and duration, and the button that stops the charging. */
class ChargingStopActivity : BaseActivity() {

    companion object {
        private const val ARG_SESSION_ID = "ARG_SESSION_ID"

        /**
         * The session id only picks which log is shown; stopping does not use it.
         */
        fun newIntent(context: Context, activeChargingSessionId: String): Intent =
            Intent(context, ChargingStopActivity::class.java).putExtra(ARG_SESSION_ID, activeChargingSessionId)
    }

    private val destroyDisposable = CompositeDisposable()

    private lateinit var viewModel: ChargingStopViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charging_stop)
        viewModel = ViewModelProviders.of(this, viewModelFactory)[ChargingStopViewModel::class.java]
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setTitle(R.string.charging_stop_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A session missing from the list fails the stream (RxJava takes no null): it has ended.
        destroyDisposable += viewModel.loadStats(intent.getStringExtra(ARG_SESSION_ID).orEmpty())
            .subscribe(::showStats) { Timber.e(it); showStats(null) }
        findViewById<View>(R.id.btnChargingStop)!!.setOnClickListener { stop() }
    }

    private fun showStats(charge: ChargeLog?) {
        findViewById<TextView>(R.id.tvChargingStopStats)!!.text = charge?.let {
            // Minutes since the start, floored at 0 when the start lies ahead of the device clock.
            // For example, 135 minutes show as 2 and 15 through minutes / 60 and minutes % 60.
            val minutes = Duration.between(it.dateStart, ZonedDateTime.now()).toMinutes().coerceAtLeast(0)
            // The start is shown in the device's time zone, whatever zone the log carries.
            val start = it.dateStart.withZoneSameInstant(ZoneId.systemDefault())
            // A null label, address or EVSE id is left out instead of printing "null".
            listOfNotNull(
                it.stationLabel, it.stationAddress, it.connector?.evseId,
                getString(R.string.charging_stop_started_at, start.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT))),
                getString(R.string.charging_stop_duration, minutes / 60, minutes % 60)
            ).joinToString("\n")
        } ?: getString(R.string.charging_stop_session_ended)
    }

    private fun setLoading(loading: Boolean) {
        findViewById<View>(R.id.btnChargingStop)!!.visibility = if (loading) View.GONE else View.VISIBLE
        findViewById<View>(R.id.pbChargingStop)!!.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /** Stops every running charge once; ends with RESULT_OK when all stop requests succeeded. */
    private fun stop() {
        setLoading(true)
        // take(1) handles only the first list of responses, so the result runs once even if the
        // stream keeps emitting.
        destroyDisposable += viewModel.stopAllActiveChargings()
            .take(1)
            .subscribe({ responses ->
                val error = responses.flatMap { it.errors().orEmpty() }.firstOrNull()
                // Order matters. The first error message of any response wins. Otherwise any
                // response whose stopCharging is not true fails with the generic text, so
                // responses with true and null still fail.
                when {
                    error != null -> onStopFailed(NetworkingException(error.message(), null))
                    responses.any { it.data()?.stopCharging() != true } ->
                        onStopFailed(NetworkingException(getString(R.string.charging_stop_failed), null))
                    else -> {
                        Toast.makeText(this, R.string.charging_stop_done, Toast.LENGTH_SHORT).show()
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            }, ::onStopFailed)
    }

    private fun onStopFailed(error: Throwable) {
        // The button comes back, so the user can try again after the dialog.
        setLoading(false)
        // When nothing is charging, ChargingNotFoundException gets its own text.
        val message = if (error is ChargingNotFoundException) getString(R.string.charging_stop_not_found)
        else chargingErrorMessage(error)
        showErrorDialog(getString(R.string.network_error_generic), message, negativeBtnTitle = 0)
    }

    override fun onDestroy() {
        destroyDisposable.clear()
        super.onDestroy()
    }
}
