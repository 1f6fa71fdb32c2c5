/*
 * Looks up one connector by EVSE id for manual input. Surrounding whitespace is trimmed from the
 * id first, so a pasted " AT*REN*E0001 " finds the same connector. The request runs on the io
 * scheduler, and its result or error arrives on the main one.
 */
package com.renmedex.app.charging_start.manualinput

import androidx.lifecycle.ViewModel
import com.renmedex.app.base.AppSchedulers
import com.renmedex.model.charging.ChargingConnector
import com.renmedex.networking.services.StartStopChargingApi
import io.reactivex.Observable
import javax.inject.Inject

class ManualInputViewModel @Inject constructor(
    private val api: StartStopChargingApi,
    private val schedulers: AppSchedulers
) : ViewModel() {

    /** The connector with this EVSE id, its station as cp; fails with ConnectorNotFoundException. */
    fun loadConnector(evseId: String): Observable<ChargingConnector> =
        api.loadConnector(evseId.trim()).subscribeOn(schedulers.io()).observeOn(schedulers.main())
}
