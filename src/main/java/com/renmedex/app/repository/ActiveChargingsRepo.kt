/*
 * Polls the active chargings API every 30 seconds and caches the latest list in a BehaviorSubject.
 * Observers then see the whole list, or only the roaming or internal entries, on the main
 * scheduler. startPolling and disposePolling share one CompositeDisposable.
 */
package com.renmedex.app.repository

import com.renmedex.app.base.AppSchedulers
import com.renmedex.app.base.extensions.logEvents
import com.renmedex.app.base.extensions.retryAfter
import com.renmedex.model.misc.CHARGING_TYPE
import com.renmedex.model.misc.ChargeLog
import com.renmedex.networking.services.ActiveChargingsApi
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ActiveChargingsRepo @Inject constructor(
    private val api: ActiveChargingsApi,
    private val schedulers: AppSchedulers
) {
    private val disposables = CompositeDisposable()
    /**
     * Replays the latest list to each new subscriber; nothing is emitted before the first
     * successful poll.
     */
    private val allChargingsSubject: BehaviorSubject<List<ChargeLog>> = BehaviorSubject.create()

    //combined list of own active chargings and roaming chargings
    val activeAndRoamingChargings: Observable<List<ChargeLog>> =
        allChargingsSubject.observeOn(schedulers.main())

    val roamingChargings = allChargingsSubject
        .map { list ->
            list.filter { it.type == CHARGING_TYPE.ROAMING }
        }
        .observeOn(schedulers.main())

    val activeChargings = allChargingsSubject
        .map { list ->
            list.filter { it.type == CHARGING_TYPE.INTERNAL }
        }
        .observeOn(schedulers.main())

    fun startPolling() {

        // Clearing first stops any earlier poller, so repeated calls never run two loops; clear,
        // unlike dispose, leaves the container reusable.
        disposables.clear()

        // The first tick fires immediately, so data is requested at start rather than after 30
        // seconds.
        disposables += Observable.interval(0, 30, TimeUnit.SECONDS)
            .flatMap { api.loadActiveChargings() }
            .subscribeOn(schedulers.io())
            .doOnNext { response ->
                response.errors.forEach(Timber::e)
            }
            .map { it.data }
            .logEvents("activeChargingsRepo")
            .retryAfter(30, TimeUnit.SECONDS)
            .subscribe(
                { allChargingsSubject.onNext(it) },
                { Timber.e(it) }
            )
    }

    /**
     * Stops polling but keeps the cached list, so subscribers still hold the last value.
     */
    fun disposePolling() {

        disposables.clear()
    }
}
