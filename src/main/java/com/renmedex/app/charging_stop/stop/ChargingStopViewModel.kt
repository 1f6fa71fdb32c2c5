package com.renmedex.app.charging_stop.stop

import androidx.lifecycle.ViewModel
import com.apollographql.apollo.api.Response
import com.renmedex.app.base.AppSchedulers
import com.renmedex.app.base.extensions.logEvents
import com.renmedex.app.repository.ActiveChargingsRepo
import com.renmedex.model.misc.ChargeLog
import com.renmedex.networking.queries.graphql.StopChargingMutation
import com.renmedex.networking.services.StartStopChargingApi
import io.reactivex.Observable
import javax.inject.Inject
import timber.log.Timber

/**
 * Starts stop requests for every active or roaming charging and looks up a single charging by uid.
 */
class ChargingStopViewModel @Inject constructor(
        private val chargeLoadingApi: ActiveChargingsRepo,
        private val stopChargingApi: StartStopChargingApi,
        private val schedulers: AppSchedulers
) : ViewModel() {

    // Triggers stopCharging API with every UID of active charging and error handling
    fun stopAllActiveChargings(): Observable<List<Response<StopChargingMutation.Data>>> {
        // An empty list fails the stream with ChargingNotFoundException, so subscribers get
        // onError rather than an empty result.
        return chargeLoadingApi.activeAndRoamingChargings
                .map { activeChargings ->
                    // If there are no active chargings, throw exception
                    if (activeChargings.isEmpty()) throw ChargingNotFoundException()
                    return@map activeChargings
                }
                .flatMap { chargings ->
                    // For any active charging, trigger stop charging api and wait for all responses
                    // Note that combineLatest will block until it has a latest value for all passed observables
                    Observable.combineLatest(
                            chargings.map { charging ->
                                stopChargingApi.stopCharging(charging.uid)
                            }
                    ) { results ->
                        @Suppress("UNCHECKED_CAST")
                        results.toList().map { it as Response<StopChargingMutation.Data> }
                    }
                }
                .subscribeOn(schedulers.io())
                .doOnError { Timber.e(it) }
                .observeOn(schedulers.main())
                .logEvents("stopchargingVM")
    }

    // Loads the active charging with matching uid
    fun loadStats(uid: String): Observable<ChargeLog?> {
        // Emits null when no active or roaming charging has this uid; each emission of the repo is
        // searched again.
        return chargeLoadingApi.activeAndRoamingChargings
                .map { list ->
                    list.firstOrNull { it.uid == uid }
                }
    }
}
