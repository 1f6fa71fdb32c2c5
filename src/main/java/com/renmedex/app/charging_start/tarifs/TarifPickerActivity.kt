/*
 * Lets a logged-in real user pick a tariff for a connector and start charging with it, on the
 * shared option picker layout. onCreate offers the login if needed and waits for the first
 * real-user login before loadTariffs runs. A tap on a row calls startCharging, whose boolean
 * result either finishes the screen or shows an error dialog through onStartFailed. Subscriptions
 * live in destroyDisposable until onDestroy.
 */
package com.renmedex.app.charging_start.tarifs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.renmedex.app.base.BaseActivity
import com.renmedex.app.base.auth.LoginService
import com.renmedex.app.charging_start.R
import com.renmedex.app.charging_start.chargingErrorMessage
import com.renmedex.app.charging_start.showPickerOptions
import com.renmedex.app.charging_start.showPickerState
import com.renmedex.app.ui.extensions.showErrorDialog
import com.renmedex.networking.model.TarifOption
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import javax.inject.Inject
import timber.log.Timber

/** The user's tariffs for a connector; choosing one starts the charge and ends with RESULT_OK. */
class TarifPickerActivity : BaseActivity() {

    companion object {
        private const val ARG_CONNECTOR_ID = "ARG_CONNECTOR_ID"

        fun newIntent(context: Context, stationId: String, connectorId: String): Intent =
            Intent(context, TarifPickerActivity::class.java)
                .putExtra("ARG_STATION_ID", stationId)
                .putExtra(ARG_CONNECTOR_ID, connectorId)
    }

    /**
     * Read in onCreate for the login check, so it must be injected by then.
     */
    @Inject
    lateinit var loginService: LoginService

    private val destroyDisposable = CompositeDisposable()

    private lateinit var viewModel: TarifPickerViewModel

    private val connectorId by lazy { intent.getStringExtra(ARG_CONNECTOR_ID).orEmpty() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charging_option_picker)
        viewModel = ViewModelProviders.of(this, viewModelFactory)[TarifPickerViewModel::class.java]
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setTitle(R.string.tarif_picker_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Tariffs are a real user's cards: the login is offered, and they load once one is in.
        loginService.isRealUserOrShowLogin(this)
        // take(1) loads the tariffs once, on the first state where a real user is logged in, and
        // later login changes don't reload them. observeOn moves loadTariffs to the main thread,
        // because it touches views.
        destroyDisposable += loginService.isLoggedInState
            .filter { it && loginService.isRealUserLoggedIn }
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loadTariffs() }, Timber::e)
    }

    /**
     * An empty result shows the empty text, and an error shows the message from
     * chargingErrorMessage instead of the list.
     */
    private fun loadTariffs() {
        showPickerState(loading = true)
        destroyDisposable += viewModel.loadTariffs(connectorId)
            .subscribe({ showPickerOptions(it, ::texts, ::startCharging) }, {
                Timber.e(it)
                showPickerState(false, chargingErrorMessage(it))
            })
    }

    /**
     * The row title is the card's alias, or its number when the alias is blank.
     */
    private fun texts(tarif: TarifOption) =
        listOf(tarif.paymentCard.alias.ifBlank { tarif.paymentCard.number }, tarif.shortDescription, tarif.description)

    private fun startCharging(tarif: TarifOption) {
        showPickerState(loading = true)
        // Only true finishes the screen. A false from the server and a failed request both end in
        // onStartFailed, with different texts.
        destroyDisposable += viewModel.startCharging(connectorId, tarif)
            .subscribe({ started ->
                if (started) {
                    setResult(RESULT_OK)
                    finish()
                } else onStartFailed(getString(R.string.charging_start_failed))
            }, {
                Timber.e(it)
                onStartFailed(chargingErrorMessage(it))
            })
    }

    private fun onStartFailed(message: String) {
        // Restores the options list under the dialog, so another tariff can be tried.
        showPickerState(loading = false)
        showErrorDialog(getString(R.string.network_error_generic), message, negativeBtnTitle = 0)
    }

    override fun onDestroy() {
        // Clearing also drops a pending login wait, so loadTariffs cannot run after destroy.
        destroyDisposable.clear()
        super.onDestroy()
    }
}
