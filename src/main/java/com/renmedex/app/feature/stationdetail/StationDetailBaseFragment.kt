/*
 * Gives every station detail tab the activity-scoped StationDetailViewModel, a place for
 * subscriptions that end with the view, and a helper that delivers stream values on the main
 * thread.
 */
package com.renmedex.app.feature.stationdetail

import android.content.Context
import androidx.lifecycle.ViewModelProviders
import com.renmedex.app.base.BaseFragment
import com.renmedex.app.feature.stationdetail.viewmodel.StationDetailViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import timber.log.Timber

/** A tab of the station detail screen; it shares the activity's [StationDetailViewModel]. */
abstract class StationDetailBaseFragment : BaseFragment() {

    /**
     * Lazy because requireActivity throws before the fragment is attached. Owned by the activity,
     * so every tab reads the same station.
     */
    protected val viewModel: StationDetailViewModel by lazy {
        ViewModelProviders.of(requireActivity(), factory)[StationDetailViewModel::class.java]
    }

    /** Cleared when the view is destroyed. */
    protected val destroyDisposables = CompositeDisposable()

    /**
     * The tab adapter calls this for the pager's tab labels.
     */
    abstract fun getPageTitle(context: Context): String

    @JvmName("observeViewOf")
    protected fun <T> Observable<T>.observeView(onNext: (T) -> Unit): Disposable =
        observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, Timber::e)

    override fun onDestroyView() {
        // clear() keeps the container usable for the next view this fragment creates.
        destroyDisposables.clear()
        super.onDestroyView()
    }
}
