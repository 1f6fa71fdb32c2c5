/*
 * Base for fragments that injects the view-model factory on attach and ties view-time
 * subscriptions to the view's lifetime. It also turns runtime permission requests into
 * Completables backed by the activity's PermissionManager, which BaseActivity also feeds with
 * results.
 */
package com.renmedex.app.base

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.renmedex.app.base.permission.PermissionManager
import dagger.android.support.AndroidSupportInjection
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import javax.inject.Inject
import timber.log.Timber

abstract class BaseFragment : Fragment() {

    @Inject
    lateinit var factory: ViewModelProvider.Factory

    private val viewDisposables = CompositeDisposable()

    /**
     * Read anew on each use. The fragment must be attached to a BaseActivity, otherwise
     * requireActivity or the cast throws.
     */
    private val permissionManager: PermissionManager
        get() = (requireActivity() as BaseActivity).permissionManager

    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    /** Handles each item on the main thread until the view is destroyed; errors are logged. */
    fun <T> observeView(source: Observable<T>, onNext: (T) -> Unit): Disposable =
        source.observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, Timber::e).also { viewDisposables += it }

    /** Completes once the permission is granted (asking for it if need be); fails when it is denied. */
    fun requestPermission(permission: String, requestCode: Int): Completable = Completable.defer {
        // Because of defer, the grant is checked at subscription time. If it is not granted, the
        // first update is skipped and the next one decides: true completes, false fails with
        // SecurityException. The system request is made only once something subscribes.
        if (permissionManager.isGranted(permission)) Completable.complete()
        else permissionManager.permissionUpdates(permission).skip(1).firstOrError()
            .flatMapCompletable { if (it) Completable.complete() else Completable.error(SecurityException(permission)) }
            .doOnSubscribe { requestPermissions(arrayOf(permission), requestCode) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        permissionManager.onRequestPermissionsResult(permissions)
    }

    override fun onDestroyView() {
        // clear disposes the subscriptions but leaves the container usable, since the fragment can
        // get a new view after onDestroyView.
        viewDisposables.clear()
        super.onDestroyView()
    }
}
