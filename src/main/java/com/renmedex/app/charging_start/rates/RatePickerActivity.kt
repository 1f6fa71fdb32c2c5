/*
 * Runs the direct-payment flow on the shared option picker layout. onCreate loads the connector's
 * rate packages and lists them. A tap calls pay, which requests a payment, opens its link in a web
 * view and then polls the charge state by EVSE id and transaction id. Screen states go through
 * showPickerState, and error texts through chargingErrorMessage. Every subscription is added to
 * destroyDisposable, which onDestroy clears.
 */
package com.renmedex.app.charging_start.rates

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.renmedex.app.base.BaseActivity
import com.renmedex.app.base.extensions.openWebview
import com.renmedex.app.charging_start.R
import com.renmedex.app.charging_start.chargingErrorMessage
import com.renmedex.app.charging_start.showPickerOptions
import com.renmedex.app.charging_start.showPickerState
import com.renmedex.app.ui.extensions.showErrorDialog
import com.renmedex.networking.model.ChargingStatus
import com.renmedex.networking.queries.graphql.RatePackageByConnectorIdQuery.RatePackageByConnectorId
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

/**
 * Direct payment: the connector's rates; the chosen one is paid on its page in the web view, and
 * once the charge has started the screen ends with RESULT_OK.
 */
class RatePickerActivity : BaseActivity() {

    companion object {
        private const val ARG_CONNECTOR_ID = "ARG_CONNECTOR_ID"
        private const val ARG_EVSE_ID = "ARG_EVSE_ID"

        /**
         * Two ids are read back later: the connector id for loading rates and starting the
         * payment, and the EVSE id for polling.
         */
        fun newIntent(context: Context, stationId: String, connectorId: String, evseId: String): Intent =
            Intent(context, RatePickerActivity::class.java)
                .putExtra("ARG_STATION_ID", stationId)
                .putExtra(ARG_CONNECTOR_ID, connectorId)
                .putExtra(ARG_EVSE_ID, evseId)
    }

    private val destroyDisposable = CompositeDisposable()

    private lateinit var viewModel: RatePickerViewModel

    /**
     * Read once on first use; a missing extra becomes an empty string instead of null.
     */
    private val connectorId by lazy { intent.getStringExtra(ARG_CONNECTOR_ID).orEmpty() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charging_option_picker)
        viewModel = ViewModelProviders.of(this, viewModelFactory)[RatePickerViewModel::class.java]
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setTitle(R.string.rate_picker_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The spinner shows before the request. Success replaces it with one row per package, or
        // with the empty text when the list is empty.
        showPickerState(loading = true)
        destroyDisposable += viewModel.loadRates(connectorId)
            .subscribe({ showPickerOptions(it, ::texts, ::pay) }, {
                Timber.e(it)
                showPickerState(false, chargingErrorMessage(it))
            })
    }

    private fun texts(ratePackage: RatePackageByConnectorId): List<String> {
        val rate = ratePackage.rate().fragments().chargingRate()
        return listOf(ratePackage.label(), rate.shortDescription(), rate.description())
    }

    private fun pay(ratePackage: RatePackageByConnectorId) {
        showPickerState(loading = true)
        // The web view opens in doOnNext before polling is subscribed, so polling runs while the
        // user pays. For each payment response, concatMap starts one poll for its transaction id.
        destroyDisposable += viewModel.initPayment(connectorId, ratePackage)
            .doOnNext { openWebview(getString(R.string.rate_picker_payment_title), it.link) }
            .concatMap { viewModel.pollUntilStarted(intent.getStringExtra(ARG_EVSE_ID).orEmpty(), it.transactionId) }
            .subscribe({ status ->
                if (status.status == ChargingStatus.STARTED) {
                    // takeUntil makes STARTED the last status the poll emits, so the screen
                    // finishes on it. Any earlier status keeps the spinner and shows its message,
                    // if any, as info text.
                    setResult(RESULT_OK)
                    finish()
                } else showPickerState(true, status.message)
            }, {
                Timber.e(it)
                // With loading false and no info, the options list shows again, so the user can
                // pick another rate after closing the dialog.
                showPickerState(loading = false)
                showErrorDialog(getString(R.string.network_error_generic), chargingErrorMessage(it), negativeBtnTitle = 0)
            })
    }

    override fun onDestroy() {
        // Clearing disposes a running request or poll, so no callback touches the destroyed
        // activity.
        destroyDisposable.clear()
        super.onDestroy()
    }
}
