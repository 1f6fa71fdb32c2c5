/*
 * Loads the contract rate options and payment methods as soon as the ViewModel is built, and
 * publishes each as a Resource that moves from Loading to Success or Error. Both loads run on the
 * io scheduler and are delivered on the main scheduler. Their subscriptions are held in one
 * CompositeDisposable, which is cleared when the ViewModel is destroyed. The other methods pass
 * contract creation, bank account and payment registration calls straight to the API and only move
 * delivery to the main scheduler.
 */
package com.renmedex.app.contracts.create

import androidx.lifecycle.ViewModel
import com.renmedex.app.base.AppSchedulers
import com.renmedex.model.data.Resource
import com.renmedex.model.misc.DirectPaymentResponse
import com.renmedex.model.misc.PaymentMethod
import com.renmedex.model.misc.RateOption
import com.renmedex.networking.queries.graphql.AuthenticationMediaContractMutation
import com.renmedex.networking.queries.graphql.SepaContractQuery
import com.renmedex.networking.services.CreateContractApi
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import timber.log.Timber

class CreateContractViewModel @Inject constructor(
        private val createContractApi: CreateContractApi,
        private val schedulers: AppSchedulers
) : ViewModel() {

    private val disposable = CompositeDisposable()

    /**
     * A BehaviorSubject replays its latest state to each new subscriber, so a screen that
     * subscribes after the load has finished still gets the Success or Error.
     */
    private val ratesSubject: BehaviorSubject<Resource<Unit, List<RateOption>>> = BehaviorSubject.create()
    val rates: Observable<Resource<Unit, List<RateOption>>> = ratesSubject
            .observeOn(schedulers.main())

    private val paymentMethodsSubject: BehaviorSubject<Resource<Unit, List<PaymentMethod>>> = BehaviorSubject.create()
    val paymentMethods: Observable<Resource<Unit, List<PaymentMethod>>> = paymentMethodsSubject.observeOn(schedulers.main())

    /**
     * Both loads start here and run side by side; rates is subscribed first, but nothing waits for
     * it to finish before payment methods start.
     */
    init {
        loadAvailableRates()
        loadPaymentMethods()
    }

    private fun loadPaymentMethods() {
        disposable += createContractApi.loadPaymentMethods()
                .doOnSubscribe {
                    // Because subscribeOn sits below this step, Loading is pushed on the io
                    // thread, just before the request starts.
                    paymentMethodsSubject.onNext(Resource.Loading(Unit))
                }
                .doOnError {
                    // Only logs; the error still reaches the subscribe error callback, which turns
                    // it into a Resource.Error instead of letting the stream fail unhandled.
                    Timber.e(it)
                }
                .subscribeOn(schedulers.io())
                .subscribe({
                            paymentMethodsSubject.onNext(Resource.Success(Unit, it))
                        },
                        {
                            paymentMethodsSubject.onNext(Resource.Error(Unit, error = it))
                        })
    }

    private fun loadAvailableRates() {
        disposable += createContractApi.loadContractRateOptions()
                .doOnSubscribe {
                    ratesSubject.onNext(Resource.Loading(Unit))
                }
                .doOnError {
                    Timber.e(it)
                }
                .subscribeOn(schedulers.io())
                .subscribe({
                            ratesSubject.onNext(Resource.Success(Unit, it))
                        },
                        {
                            ratesSubject.onNext(Resource.Error(Unit, error = it))
                        })
    }

    /**
     * Streams from here on are not added to the disposable, so the caller must dispose them.
     */
    fun hasPaymentMedium(): Observable<Boolean> {
        return createContractApi.hasPaymentMediumQuery()
                .observeOn(schedulers.main())
    }

    fun createPostPaidContract(rate: String, payment: String, reference: String): Single<Boolean> {
        // Passes payment before rate, the reverse of this method's own parameter order.
        return createContractApi.createPostPaid(payment, rate, reference)
                .observeOn(schedulers.main())
    }

    fun createExistingPaymentContract(rateId: String, reference: String): Observable<AuthenticationMediaContractMutation.CreateAuthenticationMedia> {
        return createContractApi.createContractWithExistingPaymentMethod(rateId, reference)
                .observeOn(schedulers.main())
    }

    fun createSepaContract(rate: String, payment: String, reference: String,
                           accountHolder: String, bank: String, iban: String, bic: String): Single<Boolean> {
        return createContractApi.createSepaContract(rate, payment, reference, accountHolder, bank, iban, bic)
                .observeOn(schedulers.main())
    }

    fun loadBankAccount(): Observable<SepaContractQuery.BankAccount> {
        return createContractApi.loadBankAccount().observeOn(schedulers.main())
    }

    fun registerPaymentMethod(rateId: String, customerReference: String): Observable<DirectPaymentResponse> {
        return createContractApi.registerPaymentMethod(rateId, customerReference).observeOn(schedulers.main())
    }

    override fun onCleared() {
        // Disposes both load subscriptions, so their callbacks stop pushing into the subjects once
        // the ViewModel is gone.
        disposable.clear()
        super.onCleared()
    }
}
