/*
 * Shows help for one roaming charge, which the intent names by uid. The reference text is set at
 * once from that uid. The station text is rewritten on each emission of the active and roaming
 * chargings list. The subscription is cleared in onDestroy.
 */
package com.renmedex.app.roamingstation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.renmedex.app.R
import com.renmedex.app.base.BaseActivity
import com.renmedex.app.repository.ActiveChargingsRepo
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import javax.inject.Inject
import timber.log.Timber

/** Help for a roaming charge, with its station and its reference for the support. */
class RoamingHelpActivity : BaseActivity() {

    companion object {
        private const val ARG_UID = "ARG_UID"

        fun newIntent(context: Context, uid: String): Intent =
            Intent(context, RoamingHelpActivity::class.java).putExtra(ARG_UID, uid)
    }

    @Inject
    lateinit var activeChargingsRepo: ActiveChargingsRepo

    private val destroyDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_roaming_help)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setTitle(R.string.roaming_help_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra becomes an empty uid.
        val uid = intent.getStringExtra(ARG_UID).orEmpty()
        findViewById<TextView>(R.id.tvRoamingHelpReference)!!.text = getString(R.string.roaming_help_reference, uid)
        destroyDisposable += activeChargingsRepo.activeAndRoamingChargings
            .subscribe({ chargings ->
                val charge = chargings.firstOrNull { it.uid == uid }
                // The label and address go on separate lines, and a null part is skipped. Example:
                // a label with no address gives just the label.
                findViewById<TextView>(R.id.tvRoamingHelpStation)!!.text =
                    listOfNotNull(charge?.stationLabel, charge?.stationAddress).joinToString("\n")
            }, Timber::e)
    }

    override fun onDestroy() {
        destroyDisposable.clear()
        super.onDestroy()
    }
}
