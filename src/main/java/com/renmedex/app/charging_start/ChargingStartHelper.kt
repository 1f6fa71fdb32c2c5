/*
 * Checks whether a charging session may be started for one connector and, if so, opens the right
 * picker screen. Two guards run first and each ends the call with a non-cancelable dialog: one for
 * display-only connectors and one for connectors that are not available. If both guards pass, the
 * login state chooses the route. A real user goes to the tariff picker. An anonymous user goes to
 * the rate picker, but only when direct payment is enabled. Anyone else is offered a login dialog.
 */
package com.renmedex.app.charging_start

import androidx.fragment.app.FragmentActivity

import com.renmedex.app.base.auth.LoginService
import com.renmedex.app.charging_start.rates.RatePickerActivity
import com.renmedex.app.charging_start.tarifs.TarifPickerActivity
import com.renmedex.app.ui.extensions.showErrorDialog
import com.renmedex.model.branding.FeatureConfig
import com.renmedex.model.charging.ChargingSimpleState
import com.renmedex.model.charging.DisplayHint

import javax.inject.Inject
import javax.inject.Singleton

import timber.log.Timber

@Singleton
class ChargingStartHelper @Inject constructor(
    private val featureConfig: FeatureConfig,
    private val loginService: LoginService
) {

    fun startNewChargingActivity(
        activity: FragmentActivity,
        stationId: String,
        connectorId: String,
        evseId: String,
        connectorState: ChargingSimpleState?,
        requestCode: Int? = null,
        displayHint: DisplayHint? = null,
    ) {
        // The display-only check runs before the state check, so a display-only connector shows
        // its own message even when its state is also not AVAILABLE.
        if (displayHint == DisplayHint.DISPLAY_ONLY) {
            activity.showErrorDialog(
                title = activity.getString(R.string.network_error_generic),
                message = activity.getString(R.string.dialog_message_connector_display_only),
                negativeBtnTitle = 0,
                cancelable = false,
            )
            return
        }

        // A null state also fails this check, because only AVAILABLE gets past it.
        if (connectorState != ChargingSimpleState.AVAILABLE) {
            activity.showErrorDialog(
                title = activity.getString(R.string.network_error_generic),
                message = activity.getString(R.string.charging_station_unavailable_error),
                negativeBtnTitle = 0,
                cancelable = false,
            )
            return
        }

        when {
            // A real login is checked before the anonymous one, so if both flags are true the user
            // gets the tariff picker.
            loginService.isRealUserLoggedIn -> {
                val intent =
                    TarifPickerActivity.newIntent(activity, stationId, connectorId)
                // With a request code, the caller receives the picker's result in
                // onActivityResult; with null, the picker starts without reporting back.
                if (requestCode != null) activity.startActivityForResult(
                    intent,
                    requestCode
                ) else {
                    activity.startActivity(intent)
                }
            }
            // An anonymous user without direct payment skips this branch and falls through to the
            // login prompt below.
            loginService.isAnonymousLoggedIn &&
                    featureConfig.directPayment -> {
                val intent =
                    RatePickerActivity.newIntent(activity, stationId, connectorId, evseId)
                if (requestCode != null) activity.startActivityForResult(
                    intent,
                    requestCode
                ) else {
                    activity.startActivity(intent)
                }
            }
            else -> {
                activity.showErrorDialog(
                    message = activity.getString(R.string.charging_anonymous_error_message),
                    positiveBtnTitle = R.string.login_button,
                    negativeBtnTitle = R.string.global_button_cancel,
                    positiveBtnClick = {
                        loginService.showLoginUi(activity)
                            .subscribe({}, { Timber.e(it) })
                    }
                )
            }
        }
    }
}
