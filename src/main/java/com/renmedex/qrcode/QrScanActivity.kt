package com.renmedex.qrcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.renmedex.app.base.BaseActivity
import com.renmedex.app.charging_start.manualinput.ManualInputActivity
import com.renmedex.edriver.stationdetail.R
import com.renmedex.stubs.camera.QrCamera
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import timber.log.Timber

/**
 * Reads a station's QR code and returns the station uid it holds as [SCANNED_STATION_UID]; the
 * manual input's result is passed on the same way.
 */
class QrScanActivity : BaseActivity() {

    /**
     * Set in onResume and disposed in onPause, so each resume gets a fresh subscription.
     */
    private var scan: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scan)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = getString(R.string.qr_scan_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The !! fails at once if the layout lacks the manual input button.
        findViewById<View>(R.id.btnQrManualInput)!!.setOnClickListener {
            startActivityForResult(ManualInputActivity.newIntent(this), ManualInputActivity.RC_INPUT_STATION_MANUALLY)
        }
    }

    override fun onResume() {
        super.onResume()
        // The camera reads while the screen is in front; the first non-blank code ends it.
        scan = QrCamera.codes()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::finishWithStation, Timber::e)
    }

    override fun onPause() {
        // Disposed before super so the camera stream stops while paused. onResume subscribes
        // again.
        scan?.dispose()
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK comes with a display-only station's uid, or without one after a started charge.
        if (requestCode == ManualInputActivity.RC_INPUT_STATION_MANUALLY && resultCode == Activity.RESULT_OK) {
            // The uid may be null. That still finishes with RESULT_OK, and the extra is read back
            // as null.
            finishWithStation(data?.getStringExtra(ManualInputActivity.INPUT_STATION_UID))
        }
    }

    private fun finishWithStation(uid: String?) {
        // A scanned code and a manual result leave the screen the same way, both with RESULT_OK.
        setResult(Activity.RESULT_OK, Intent().putExtra(SCANNED_STATION_UID, uid))
        finish()
    }

    companion object {
        const val SCANNED_STATION_UID = "SCANNED_STATION_UID"

        fun newIntent(context: Context) = Intent(context, QrScanActivity::class.java)
    }
}
