package com.renmedex.app.base

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

/** The device location; both fail with SecurityException without location permission. */
@Singleton
class LocationProvider @Inject constructor(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** The newest last known fix of the enabled providers; fails when there is none. */
    val lastLocation: Single<Location> = Single.fromCallable {
        // Picks the newest fix by time, not the most accurate; providers without a fix are
        // dropped. Runs anew on each subscription.
        manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            ?: throw IllegalStateException("no location known")
    }

    /** Fixes of the enabled providers as they come, every 5 s or 10 m at most. */
    fun locationUpdates(): Observable<Location> = Observable.create { emitter ->
        val listener = LocationListener { emitter.onNext(it) }
        // Set before any request, so a SecurityException part way still removes the listener from
        // the providers already registered.
        emitter.setCancellable { manager.removeUpdates(listener) }
        manager.getProviders(true).forEach {
            // The main looper delivers fixes on the main thread whatever thread subscribes; 5000
            // ms and 10 m are the minimum time and distance between updates.
            manager.requestLocationUpdates(it, 5000L, 10f, listener, Looper.getMainLooper())
        }
    }
}
