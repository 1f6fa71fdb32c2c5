/*
 * Sends one watch change for the station id taken from the intent, shows only a progress bar
 * meanwhile, then toasts the outcome and finishes. Subclasses swap the request by overriding
 * changeWatch; everything else stays shared.
 */
package com.renmedex.app.cp_watch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.Toast
import com.renmedex.app.base.AppSchedulers
import com.renmedex.app.base.BaseActivity
import com.renmedex.edriver.stationdetail.R
import com.renmedex.networking.services.WatchCPApi
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import timber.log.Timber

/**
 * Sets the watch flag of the station [ARG_STATION_ID] on the server, tells the outcome and finishes.
 */
open class WatchChargingStationActivity : BaseActivity() {

    @Inject
    lateinit var watchApi: WatchCPApi

    @Inject
    lateinit var schedulers: AppSchedulers

    private var disposable: Disposable? = null

    protected open fun changeWatch(stationId: String): Observable<Boolean> = watchApi.watchCp(stationId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(this))
        // Without a station id the activity finishes at once and sends no request.
        val stationId = intent.getStringExtra(ARG_STATION_ID) ?: return finish()
        // Only the first emission counts. An observable that completes without a value becomes a
        // NoSuchElementException and ends in the error toast, while true shows cp_watch_watching.
        disposable = changeWatch(stationId).firstOrError()
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.main())
            .subscribe({ done(if (it) R.string.cp_watch_watching else R.string.cp_watch_not_watching) }, {
                Timber.e(it)
                done(R.string.cp_watch_error)
            })
    }

    private fun done(message: Int) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onDestroy() {
        // Disposing stops a late answer from toasting and finishing an activity that is already
        // destroyed.
        disposable?.dispose()
        super.onDestroy()
    }

    companion object {
        const val ARG_STATION_ID = "ARG_STATION_ID"

        fun newIntent(context: Context, stationId: String): Intent =
            Intent(context, WatchChargingStationActivity::class.java).putExtra(ARG_STATION_ID, stationId)
    }
}
