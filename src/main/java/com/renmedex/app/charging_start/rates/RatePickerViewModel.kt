/*
 * Wraps the payment API calls of the direct-payment screen. Each call runs on the io scheduler and
 * delivers on the main one, so the activity can update views in its callbacks.
 */
package com.renmedex.app.charging_start.rates

import androidx.lifecycle.ViewModel
import com.renmedex.app.base.AppSchedulers
import com.renmedex.model.misc.DirectPaymentResponse
import com.renmedex.networking.model.ChargingStatus
import com.renmedex.networking.model.PaymentChargingStatus
import com.renmedex.networking.queries.graphql.RatePackageByConnectorIdQuery.RatePackageByConnectorId
import com.renmedex.networking.services.PaymentCardsApi
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * In pollUntilStarted, repeatWhen subscribes to the status request again 3 seconds after each
 * completion. takeUntil passes the STARTED status on and then completes, and any request error
 * ends the poll.
 */
class RatePickerViewModel @Inject constructor(
    private val api: PaymentCardsApi,
    private val schedulers: AppSchedulers
) : ViewModel() {

    fun loadRates(connectorId: String): Observable<List<RatePackageByConnectorId>> =
        api.loadAvailableRates(connectorId).subscribeOn(schedulers.io()).observeOn(schedulers.main())

    /**
     * Sends the rate's id together with the package's own id. The response's link and
     * transactionId are what the screen opens and polls with.
     */
    fun initPayment(connectorId: String, ratePackage: RatePackageByConnectorId): Observable<DirectPaymentResponse> =
        api.initDirectPayment(connectorId, ratePackage.rate().id(), ratePackage.id())
            .subscribeOn(schedulers.io()).observeOn(schedulers.main())

    /** The charge's state every 3 seconds, up to the first STARTED one. */
    fun pollUntilStarted(evseId: String, transactionId: String): Observable<PaymentChargingStatus> =
        api.directPaymentChargingStatus(evseId, transactionId)
            .repeatWhen { it.delay(3, TimeUnit.SECONDS, schedulers.io()) }
            .takeUntil { it.status == ChargingStatus.STARTED }
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.main())
}
