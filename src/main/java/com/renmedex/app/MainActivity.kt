/*
 * Launch screen that puts the map fragment into the main container on first creation and starts an
 * anonymous login when nobody is logged in. It routes drawer taps to settings, contract creation,
 * login or logout. openDrawer, reached through IMainActivity, sets which menu items show from the
 * feature flags and the login state, then opens the drawer. All login and logout subscriptions go
 * into one CompositeDisposable, which is cleared in onDestroy.
 */
package com.renmedex.app

import android.content.Intent
import android.os.Bundle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.renmedex.app.base.BaseActivity
import com.renmedex.app.base.IMainActivity
import com.renmedex.app.base.auth.LoginService
import com.renmedex.app.contracts.create.CreateContractActivity
import com.renmedex.app.features.map.ui.MapFragment
import com.renmedex.app.settings.SettingsActivity
import com.renmedex.model.branding.FeatureConfig
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import javax.inject.Inject
import timber.log.Timber

/** The launcher: the map, with a drawer for what the map does not open. */
class MainActivity : BaseActivity(), IMainActivity {
    @Inject
    lateinit var loginService: LoginService
    @Inject
    lateinit var featureConfig: FeatureConfig

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // On recreation the fragment manager restores the existing map fragment, so replacing it
        // here would build a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.mainContainer, MapFragment()).commit()
        }
        // the map loads once some account is logged in
        if (!loginService.isLoggedIn) loginAnonymously()
        findViewById<NavigationView>(R.id.navView).setNavigationItemSelectedListener {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
            when (it.itemId) {
                R.id.navSettings -> startActivity(Intent(this, SettingsActivity::class.java))
                R.id.navCreateContract -> if (loginService.isRealUserOrShowLogin(this)) {
                    startActivity(CreateContractActivity.newIntent(this))
                }
                R.id.navLogin -> disposables += loginService.showLoginUi(this).subscribe({}, Timber::e)
                // Logout errors are logged and then swallowed, so the anonymous login follows
                // whether the logout succeeded or failed.
                R.id.navLogout -> disposables += loginService.showLogoutUi(this).ignoreElement()
                    .doOnError(Timber::e).onErrorComplete().subscribe { loginAnonymously() }
            }
            // Returning true marks the tap as handled, so the view shows the item as selected.
            true
        }
    }

    private fun loginAnonymously() {
        disposables += loginService.anonymousLogin().subscribe { Timber.d("anonymous login: $it") }
    }

    /**
     * Visibility is recomputed on every open, so a login or logout since the last open is
     * reflected.
     */
    override fun openDrawer() {
        findViewById<NavigationView>(R.id.navView).menu.apply {
            findItem(R.id.navSettings).isVisible = featureConfig.hasSettings
            findItem(R.id.navCreateContract).isVisible = featureConfig.hasContracts
            findItem(R.id.navLogin).isVisible = !loginService.isRealUserLoggedIn
            findItem(R.id.navLogout).isVisible = loginService.isRealUserLoggedIn
        }
        findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
    }

    override fun onDestroy() {
        // Disposes pending login and logout chains so none of them completes into this destroyed
        // activity.
        disposables.clear()
        super.onDestroy()
    }
}
