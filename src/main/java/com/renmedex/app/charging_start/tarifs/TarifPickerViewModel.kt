/*
 * Holds the two calls of the tariff screen: listing the tariffs for a connector and starting a
 * charge with one. Both run on the io scheduler and deliver on the main one.
 */
package com.renmedex.app.charging_start.tarifs

import androidx.lifecycle.ViewModel
import com.renmedex.app.base.AppSchedulers
import com.renmedex.networking.model.TarifOption
import com.renmedex.networking.services.PaymentCardsApi
import com.renmedex.networking.services.StartStopChargingApi
import io.reactivex.Observable
import javax.inject.Inject

class TarifPickerViewModel @Inject constructor(
    private val paymentCardsApi: PaymentCardsApi,
    private val startStopChargingApi: StartStopChargingApi,
    private val schedulers: AppSchedulers
) : ViewModel() {

    /**
     * Tariffs come from the payment card API, while the start goes to the charging API.
     */
    fun loadTariffs(connectorId: String): Observable<List<TarifOption>> =
        paymentCardsApi.loadAvailableTariffs(connectorId).subscribeOn(schedulers.io()).observeOn(schedulers.main())

    /** Emits whether the server started the charge. */
    fun startCharging(connectorId: String, tarif: TarifOption): Observable<Boolean> =
        startStopChargingApi.startCharging(connectorId, tarif).subscribeOn(schedulers.io()).observeOn(schedulers.main())
}
