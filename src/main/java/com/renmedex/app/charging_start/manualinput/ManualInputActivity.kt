/*
 * Lets the user type a connector identifier by hand and then start charging on that connector.
 * Every text change is checked against the EVSE id regex, which turns the submit button and the
 * inline error on or off. Submitting asks the view model for the connector; the result goes to
 * onSuccess or onError. A display-only station is returned to the caller as a station id. Any
 * other connector is passed to ChargingStartHelper with RC_START_CHARGE, and a RESULT_OK from that
 * flow finishes this screen with RESULT_OK as well. Every subscription is collected in one
 * container, which is cleared when the activity is destroyed.
 */
package com.renmedex.app.charging_start.manualinput

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProviders

import com.renmedex.app.base.BaseActivity
import com.renmedex.app.base.misc.RegexUtils
import com.renmedex.app.charging_start.ChargingStartHelper
import com.renmedex.app.charging_start.R
import com.renmedex.app.ui.extensions.showErrorDialog
import com.renmedex.model.branding.BrandingConfig
import com.renmedex.model.charging.ChargingConnector
import com.renmedex.model.charging.DisplayHint
import com.renmedex.networking.services.ConnectorNotFoundException
import com.jakewharton.rxbinding2.widget.afterTextChangeEvents

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

import java.net.UnknownHostException

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_manual_input.*

import timber.log.Timber

class ManualInputActivity : BaseActivity() {

    companion object {

        const val RC_INPUT_STATION_MANUALLY = 5315
        const val RC_START_CHARGE = 9645

        /**
         * Extra key under which a display-only station's id is returned to the caller.
         */
        const val INPUT_STATION_UID = "INPUT_STATION_UID"

        fun newIntent(context: Context) = Intent(context, ManualInputActivity::class.java)
    }

    @Inject
    lateinit var chargingStartHelper: ChargingStartHelper

    @Inject
    lateinit var brandingConfig: BrandingConfig

    /**
     * Holds both the text-watch subscription and each load subscription; clearing it in onDestroy
     * stops callbacks from touching views after destruction.
     */
    private val destroyDisposable = CompositeDisposable()

    private lateinit var viewModel: ManualInputViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manual_input)
        viewModel = ViewModelProviders.of(this, viewModelFactory)[ManualInputViewModel::class.java]
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.scan_manuel_entry_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        etManualInput
            .afterTextChangeEvents()
            .map { it.editable()?.toString().orEmpty() }
            .subscribe({
                // find looks for a match anywhere in the text, not a match of the whole string, so
                // surrounding characters are allowed. Empty input gives no match, so it is
                // invalid.
                val isValidText = !RegexUtils.EVSEID_REGEX.find(it)?.value.isNullOrBlank()
                btnManualInput.isEnabled = isValidText
                // The message is set on every change but is only shown when error display is
                // enabled on the next line.
                tilManualInput.error = getString(R.string.scan_manuel_invalid_evesid,
                        brandingConfig.evesIdExample)
                // Blank input disables the button without showing an error, so an empty field is
                // not flagged.
                tilManualInput.isErrorEnabled = !isValidText && it.isNotBlank()
            }, Timber::e)
            .let { destroyDisposable += it }
        btnManualInput.setOnClickListener {
            // Hiding the button while loading blocks a second tap until onLoadingEnded brings it
            // back.
            onLoadingStarted()
            destroyDisposable += viewModel.loadConnector(etManualInput.text.toString())
                .subscribe(::onSuccess, ::onError)
        }

        etManualInput.requestFocus()
    }

    fun onLoadingStarted() {
        btnManualInput.visibility = View.GONE
        pbManualInput.visibility = View.VISIBLE
    }

    private fun onLoadingEnded() {
        btnManualInput.visibility = View.VISIBLE
        pbManualInput.visibility = View.GONE
    }

    fun onSuccess(connector: ChargingConnector) {
        onLoadingEnded()
        // Display-only stations are handed back to the caller instead of starting a charge
        if (connector.cp?.displayHint == DisplayHint.DISPLAY_ONLY) {
            // The condition above holds only if cp is non-null, so cp.id can be read here
            // directly.
            setResult(RESULT_OK, Intent().putExtra(INPUT_STATION_UID, connector.cp.id))
            finish()
        } else {
            chargingStartHelper.startNewChargingActivity(
                activity = this,
                stationId = connector.cp?.id ?: "",
                connectorId = connector.id,
                evseId = connector.evseId,
                connectorState = connector.status.simpleState,
                requestCode = RC_START_CHARGE,
                displayHint = connector.cp?.displayHint
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as a cancel, leaves this screen open so the user can enter
        // another id.
        if (requestCode == RC_START_CHARGE && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    fun onError(it: Throwable) {
        onLoadingEnded()
        val message = when {
            // The cause is checked too, so a lookup failure wrapped in another exception still
            // shows the no-connection message.
            it is UnknownHostException || it.cause is UnknownHostException -> {
                getString(R.string.network_error_no_connection)
            }
            it is ConnectorNotFoundException -> {
                // The exception's own message is preferred, with the generic loading message used
                // when it is null.
                it.msg ?: getString(R.string.network_error_loading_failed)
            }
            else -> getString(R.string.network_error_loading_failed)
        }
        showErrorDialog(getString(R.string.network_error_generic), message, negativeBtnTitle = 0)
    }

    override fun onDestroy() {
        // Subscriptions are cleared before super.onDestroy, so none of them can run during or
        // after teardown.
        destroyDisposable.clear()
        super.onDestroy()
    }
}
