/*
 * Shows one charging station, identified by the uid passed in its launch intent, and lets the user
 * favourite it, watch it, get directions, call it or scan another station's QR code. onCreate asks
 * the view model to load that uid and subscribes to its station stream; each emitted station is
 * handed to setupView, which redraws the header and rebinds every button to that station.
 * Favourite toggles feed their result back into setupView, and a scan result reloads the view
 * model with a new uid. Subscriptions are collected in destroyDisposables and disposed in
 * onDestroy.
 */
package com.renmedex.app.feature.stationdetail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProviders

import com.renmedex.app.base.AppSchedulers
import com.renmedex.app.base.BaseActivity
import com.renmedex.app.base.IntentAssistant
import com.renmedex.app.base.LocationProvider
import com.renmedex.app.base.auth.LoginService
import com.renmedex.app.base.misc.NumberUtils
import com.renmedex.app.cp_watch.UnwatchChargingStationActivity
import com.renmedex.app.cp_watch.WatchChargingStationActivity
import com.renmedex.app.feature.stationdetail.viewmodel.StationDetailViewModel
import com.renmedex.app.ui.extensions.showErrorDialog
import com.renmedex.edriver.stationdetail.R
import com.renmedex.model.branding.FeatureConfig
import com.renmedex.model.charging.ChargingStation
import com.renmedex.qrcode.QrScanActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable
import io.reactivex.rxkotlin.plusAssign

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_station_detail.*

import timber.log.Timber

@Suppress("ConstantConditionIf", "LiftReturnOrAssignment")
class StationDetailActivity : BaseActivity() {

    @Inject
    lateinit var loginService: LoginService

    @Inject
    lateinit var schedulers: AppSchedulers

    @Inject
    lateinit var featureConfig: FeatureConfig

    @Inject
    lateinit var locationProvider: LocationProvider

    private lateinit var viewAdapter: DetailsTabAdapter
    private lateinit var viewModel: StationDetailViewModel
    internal val destroyDisposables = CompositeDisposable()
    /**
     * Held in destroyDisposables, so onDestroy also disposes the current opening-times
     * subscription, while each set() from setupView disposes the previous one.
     */
    private val openingTimesDisposable = SerialDisposable().also { destroyDisposables += it }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_station_detail)
        setSupportActionBar(toolbar)

        // Without the extra, the rest of setup is skipped: no view model, no load, no button
        // visibility and no pager.
        val uid = intent.getStringExtra(ARG_UID) ?: return

        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        btnScan.setOnClickListener {
            startActivityForResult(
                QrScanActivity.newIntent(this),
                RC_SCAN_STATION
            )
        }

        viewModel = ViewModelProviders.of(this, viewModelFactory)[StationDetailViewModel::class.java]

        // Loading is requested before subscribing; every station the stream emits afterwards,
        // including ones from a later scan, goes through setupView.
        viewModel.load(uid)

        destroyDisposables += viewModel.chargingStation()
            .subscribe(
                { station ->
                    setupView(station)
                },
                {
                    Timber.e(it)
                }
            )

        btnFavorite.isVisible = featureConfig.hasCpFavorite

        btnWatch.isVisible = featureConfig.hasCpWatch

        setupViewPager()
    }

    private fun setupViewPager() {
        viewAdapter = DetailsTabAdapter(this, featureConfig.hasCharts)

        // Keeps up to three pages on each side of the current tab alive, so switching tabs does
        // not rebuild them.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = viewAdapter
        tabsStationDetail.setupWithViewPager(viewPager)
    }

    internal fun setupView(station: ChargingStation) {

        // The filled star marks a station already in favourites.
        val favoriteIcon = if (station.isFavourite) {
            R.drawable.ic_star_full
        } else {
            R.drawable.ic_star
        }

        ContextCompat.getDrawable(this, favoriteIcon)?.let {
            btnFavorite.setImageDrawable(it)
        }

        btnFavorite.setOnClickListener {
            // When the check fails, the click does nothing further here.
            if (loginService.isRealUserOrShowLogin(this)) {
                // The current flag picks unset or set; the emitted boolean becomes the new
                // isFavourite. A failure first shows an empty-message error dialog, then reaches
                // Timber.
                destroyDisposables += if (station.isFavourite) {
                    viewModel.unsetFavCp(station.id)
                        .doOnError { showErrorDialog("") }
                } else {
                    viewModel.setFavCp(station.id)
                        .doOnError { showErrorDialog("") }
                }.subscribe({
                    // Calling setupView again replaces every click listener and the
                    // openingTimesText subscription.
                    setupView(station.copy(isFavourite = it))
                }, {
                    Timber.e(it)
                })
            }
        }

        val watchIcon = if (station.isBeingWatched) {
            R.drawable.ic_eye_filled
        } else {
            R.drawable.ic_eye
        }

        ContextCompat.getDrawable(this, watchIcon)?.let {
            btnWatch.setImageDrawable(it)
        }

        btnWatch.setOnClickListener {
            // Watch state decides which screen opens; this screen keeps its icon until a new
            // station is emitted.
            if (station.isBeingWatched) {
                startActivity(UnwatchChargingStationActivity.newIntent(this, station.id))
            } else {
                startActivity(WatchChargingStationActivity.newIntent(this, station.id))
            }
        }

        btnLocation.setOnClickListener {
            startActivity(IntentAssistant.buildDirectionsIntent(station.point))
        }

        // Hidden when contact is null, phone is null or phone is blank, so the empty fallback
        // below is never dialled from a visible button.
        btnCall.isVisible = station.contact?.phone?.isNotBlank() ?: false
        btnCall.setOnClickListener {
            startActivity(IntentAssistant.buildPhonecallIntent(station.contact?.phone ?: ""))
        }

        supportActionBar?.title = station.label

        tvStationDetailTitle.text = station.label

        tvStationDetailSubtitle.text = station.fullAddress

        // Null when no distance is known; otherwise the formatted distance is placed into the card
        // string.
        val distance = station.lastKnownDistanceInMeters?.let {
            getString(R.string.charging_card_distance, NumberUtils.formatDistance(it))
        }

        if (distance != null) {
            tvStationDetailInfo.text = distance
        } else {
            tvStationDetailInfo.text = ""
        }

        // Example: a null distance leaves the text empty and hides the view; a known distance
        // shows it.
        tvStationDetailInfo.isGone = distance == null

        // Switched to the main thread because the handler changes views.
        openingTimesDisposable.set(viewModel.openingTimesText
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ openingHourText ->
                tvStationDetailTime.isGone = openingHourText.isBlank()

                // Closed-now state is detected by matching the localized string exactly, giving
                // red text; every other non-blank text uses colorAvailable, and blank text hides
                // the view.
                if (openingHourText == getString(R.string.detail_info_opening_closed_now)) {
                    tvStationDetailTime.setTextColor(Color.RED)
                } else {
                    tvStationDetailTime.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.colorAvailable
                        )
                    )
                }

                tvStationDetailTime.text = openingHourText
            }, {
                Timber.e(it)
            }))
    }

    internal fun showErrorDialog(text: String) {
        showErrorDialog(message = text)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result for RC_START_CHARGE closes this screen; other results for that code are
        // ignored.
        if (requestCode == RC_START_CHARGE && resultCode == Activity.RESULT_OK) {
            finish()
        } else if (requestCode == RC_SCAN_STATION && resultCode == Activity.RESULT_OK && data != null) {
            // A scan without a uid is ignored; otherwise the view model loads the scanned station,
            // whose emission redraws this screen.
            val cpUid = data.getStringExtra(QrScanActivity.SCANNED_STATION_UID) ?: return
            viewModel.load(cpUid)
        }
    }

    override fun onDestroy() {
        // Disposes the station stream, favourite calls and the opening-times subscription before
        // the activity is torn down.
        destroyDisposables.clear()
        super.onDestroy()
    }

    companion object {
        const val ARG_UID = "ARG_UID"

        private const val RC_SCAN_STATION = 9642
        const val RC_START_CHARGE = 9643

        /**
         * The uid goes under ARG_UID, the key onCreate reads.
         */
        fun newIntent(context: Context, chargingStationUid: String): Intent {
            return Intent(context, StationDetailActivity::class.java)
                .putExtra(ARG_UID, chargingStationUid)
        }
    }
}
