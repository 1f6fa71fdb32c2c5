/*
 * Rx helpers for sharing and replaying streams, turning a callback-registration function into an
 * Observable, retry policies, and a Completable that disables a view for a short time.
 * createCallback wraps registration in Observable.create and shares the result. All subscribers
 * therefore use one registration while at least one stays subscribed, and registration happens
 * again after all dispose and a new one subscribes.
 */
package com.renmedex.app.base.extensions

import android.view.View
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.zipWith
import java.util.concurrent.TimeUnit

/**
 * Late subscribers get the latest value, and the upstream stays connected while at least one
 * subscriber exists.
 */
fun <T> Observable<T>.replayingShare(): Observable<T> = replay(1).refCount()


fun <T : Any, S> createCallback(
    addCallback: (((T) -> Unit) -> Unit),
    transform: (Observable<T>) -> Observable<S>
): Observable<S> {
    // emits every value passed to the registered callback until disposed
    val callback = Observable.create<T> { emitter ->
        val disposable = Disposables.empty()
        // After disposal the callback stays registered, but its values are dropped because
        // addCallback returns nothing to unregister with.
        addCallback { value -> if (!disposable.isDisposed) emitter.onNext(value) }
        emitter.setDisposable(disposable)
    }
    // transform is applied once to the raw stream, and share makes all subscribers reuse that one
    // result.
    return transform(callback).share()
}



fun <T : Any> createCallback(addCallback: (((T) -> Unit) -> Unit)): Observable<T> {
    val callback = Observable.create<T> { emitter ->
        val disposable = Disposables.empty()
        addCallback { value -> if (!disposable.isDisposed) emitter.onNext(value) }
        emitter.setDisposable(disposable)
    }
    return callback.share()
}

fun <T> Observable<T>.logEvents(tag: String, trim: Int = 120): Observable<T> = this

/**
 * Retries through [callback] up to maxRetries times; the failure after that is passed on.
 */
fun <T> Observable<T>.retryMap(
    maxRetries: Int = 3,
    callback: (retryCount: Int, throwable: Throwable) -> (Observable<*>)
): Observable<T> =
    retryWhen { errors ->
        errors.toFlowable(BackpressureStrategy.BUFFER).zipWith(
            Flowable.range(1, maxRetries + 1)
        )
            .toObservable()
            .flatMap { (throwable: Throwable, retryCount: Int) ->
                if (retryCount > maxRetries) Observable.error(throwable) else callback(retryCount, throwable)
            }
    }

/**
 * Retries without limit, resubscribing after waiting duration units following each error.
 */
fun <T> Observable<T>.retryAfter(duration: Long, unit: TimeUnit = TimeUnit.SECONDS): Observable<T> =
    retryWhen { errors ->
        errors.flatMap {
            Observable.timer(duration, unit)
        }
    }

/**
 * Disabled on subscribe and re-enabled on the main thread when the timer ends (100 ms by default);
 * disposing before completion leaves the view disabled.
 */
fun View.disableViewTemporary(milliseconds: Long = 100L): Completable = Completable.timer(milliseconds, TimeUnit.MILLISECONDS)
    .observeOn(AndroidSchedulers.mainThread())
    .doOnSubscribe { this.isEnabled = false }
    .doOnComplete { this.isEnabled = true }
