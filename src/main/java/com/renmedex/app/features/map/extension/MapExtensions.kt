package com.renmedex.app.features.map.extension

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import timber.log.Timber

/** The map once it is ready, shared by all subscribers. */
fun MapView.observeMap(): Observable<GoogleMap> =
    Observable.create<GoogleMap> { e -> getMapAsync { e.onNext(it) } }.replay(1).autoConnect()

/**
 * As a Maybe, so callers can end the error path after their fallback; a failure for want of the
 * location permission asks for it again.
 */
fun <T> Single<T>.handleLocationAndPermissionErrors(fragment: Fragment): Maybe<T> =
    doOnError {
        // The error still reaches the Maybe; this only logs it and may ask again.
        Timber.w(it)
        // Asks only while attached and while the permission is still missing; other errors are
        // only logged.
        if (it is SecurityException && fragment.isAdded && ContextCompat.checkSelfPermission(
                fragment.requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) fragment.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION)
    }.toMaybe()

/**
 * Request code the fragment's permission result is matched by.
 */
private const val REQUEST_LOCATION = 4315
