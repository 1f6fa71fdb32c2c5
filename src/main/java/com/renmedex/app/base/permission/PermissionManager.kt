package com.renmedex.app.base.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton

/** Runtime permission states; screens report request results through [onRequestPermissionsResult]. */
@Singleton
class PermissionManager @Inject constructor(private val context: Context) {
    /**
     * Carries permission names only; the granted state is read fresh on each emission.
     */
    private val results = PublishSubject.create<String>()

    fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** Whether the permission is granted: now, and again after each request result for it. */
    fun permissionUpdates(permission: String): Observable<Boolean> =
        results.filter { it == permission }.startWith(permission).map(::isGranted)

    /**
     * Screens must pass every request result here, or permissionUpdates emits nothing after its
     * first value.
     */
    fun onRequestPermissionsResult(permissions: Array<out String>) = permissions.forEach(results::onNext)
}

/**
 * Drops false values, so subscribers see only grants.
 */
fun Observable<Boolean>.granted(): Observable<Boolean> = filter { it }
