/*
 * Shows the profile and legal links through SettingsController and handles its SettingsView
 * callbacks. Each edit opens a dialog prefilled from profile(). On confirm, save passes a
 * ContactsApi call to ProfileEditViewModel. On success, LoginService reloads the user data, and
 * the controller gets the stored profile, which redraws the list. The privacy, terms and imprint
 * URLs come from the server settings, looked up by key.
 */
package com.renmedex.app.settings

import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import com.airbnb.epoxy.EpoxyRecyclerView
import com.renmedex.app.base.BaseActivity
import com.renmedex.app.base.auth.LoginService
import com.renmedex.app.base.extensions.openWebview
import com.renmedex.app.base.extensions.toFlagEmoji
import com.renmedex.app.ui.extensions.showErrorDialog
import com.renmedex.model.branding.FeatureConfig
import com.renmedex.model.misc.Gender
import com.renmedex.networking.queries.graphql.fragment.BaseContact
import com.renmedex.networking.queries.graphql.type.CountryCode
import com.renmedex.networking.services.ContactsApi
import com.renmedex.networking.services.SettingsApi
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber
import java.util.Locale
import javax.inject.Inject

/**
 * The profile of a signed-in user (each field editable) and the links to privacy policy, terms
 * and imprint.
 */
class SettingsActivity : BaseActivity(), SettingsView {

    @Inject
    lateinit var loginService: LoginService

    @Inject
    lateinit var featureConfig: FeatureConfig

    lateinit var controller: SettingsController

    private lateinit var profileViewModel: ProfileEditViewModel
    private val destroyDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarSettings))
        supportActionBar?.title = getString(R.string.settings_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        controller = SettingsController(this, this)
        findViewById<EpoxyRecyclerView>(R.id.rvSettings).setController(controller)
        // The locally stored profile is shown at once, before any network call.
        controller.profile = loginService.loadLocalProfile()

        profileViewModel = ViewModelProviders.of(this, viewModelFactory)[ProfileEditViewModel::class.java]
        val viewModel = ViewModelProviders.of(this, viewModelFactory)[SettingsViewModel::class.java]
        destroyDisposable += viewModel.loadSettings().subscribe({ settings ->
            fun valueOf(key: String) = settings.firstOrNull { it.key() == key }?.value() ?: ""
            controller.gdprUrl = valueOf(SettingsApi.SETTING_KEY_GDPR)
            controller.tocUrl = valueOf(SettingsApi.SETTING_KEY_TOC)
            controller.imprintUrl = valueOf(SettingsApi.SETTING_KEY_IMPRINT)
        }, Timber::e)
    }

    override fun showRealUserSettings(): Boolean = loginService.isRealUserLoggedIn

    override fun onOpenUrl(title: String, url: String) = openWebview(title, url)

    override fun onDisable3rdPartServices() {
        AlertDialog.Builder(this)
            .setTitle(R.string.third_party_services_title)
            .setMessage(R.string.third_party_services_message)
            .setPositiveButton(R.string.global_button_ok, null)
            .show()
    }

    override fun onEditGender() {
        // genders and labels share one order, so a picked index maps straight back to a gender.
        val genders = listOf(Gender.MALE, Gender.FEMALE, Gender.DIVERSE)
        val labels = listOf(
            R.string.register_gender_male, R.string.register_gender_female, R.string.register_gender_diverse
        ).map { getString(it) }
        AlertDialog.Builder(this)
            .setTitle(R.string.register_gender_title)
            .setSingleChoiceItems(labels.toTypedArray(), genders.indexOf(profile().gender)) { dialog, which ->
                dialog.dismiss()
                save { updateContact(gender = genders[which]) }
            }
            .show()
    }

    override fun onEditFirstname() = editText(R.string.register_firstname_title, profile().firstname) {
        updateContact(firstName = it)
    }

    override fun onEditLastname() {
        // Company profiles reuse the same name field under a different title.
        val title = if (profile().isCompany) R.string.register_name_title else R.string.register_lastname_title
        editText(title, profile().name) { updateContact(name = it) }
    }

    /**
     * A null VAT number is prefilled as empty text.
     */
    override fun onEditVat() = editText(R.string.register_vat_title, profile().vat ?: "") {
        updateContact(vat = it)
    }

    override fun onEditStreet() = editText(R.string.register_street_title, profile().street) {
        updateContact(street = it)
    }

    override fun onEditMail() = editText(R.string.register_email_title, profile().email) {
        updateContact(email = it)
    }

    override fun onEditZip() = editText(R.string.register_zip_title, profile().zip) {
        updateContact(zip = it)
    }

    override fun onEditCity() = editText(R.string.register_city_title, profile().city) {
        updateContact(city = it)
    }

    override fun onEditCountry() {
        // The unknown-value constant is left out so it can't be picked. Example label: "DE" shows
        // its flag followed by the country name in the device language.
        val codes = CountryCode.values().filter { it != CountryCode.`$UNKNOWN` }.map { it.rawValue() }
        val labels = codes.map { "${it.toFlagEmoji()} ${Locale("", it).displayCountry}" }
        AlertDialog.Builder(this)
            .setTitle(R.string.register_country_title)
            .setSingleChoiceItems(labels.toTypedArray(), codes.indexOf(profile().countryCode)) { dialog, which ->
                dialog.dismiss()
                save { updateContact(countryCode = codes[which]) }
            }
            .show()
    }

    override fun onEditPassword() {
        // The password belongs to the sign-in provider's account; no settings row offers it.
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onDestroy() {
        destroyDisposable.clear()
        super.onDestroy()
    }

    /**
     * Falls back to the stored profile while the controller holds none.
     */
    private fun profile() = controller.profile ?: loginService.loadLocalProfile()

    /**
     * Asks for a new text of a field, prefilled with its current value, and saves it on OK.
     */
    private fun editText(title: Int, value: String, update: ContactsApi.(String) -> Observable<BaseContact>) {
        // The field is prefilled, so saving without edits sends the same value again.
        val input = EditText(this).apply {
            setText(value)
            setSingleLine()
        }
        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(input)
            .setPositiveButton(R.string.global_button_save) { _, _ ->
                val text = input.text.toString().trim()
                save { update(text) }
            }
            .setNegativeButton(R.string.global_button_cancel, null)
            .show()
    }

    /**
     * Sends the change to the server, then reloads the profile through LoginService and shows it.
     */
    private fun save(update: ContactsApi.() -> Observable<BaseContact>) {
        // The update completes on the main thread, as ProfileEditViewModel sets up. The reload
        // callback's thread is not fixed here, so runOnUiThread puts the controller update on the
        // main thread.
        destroyDisposable += profileViewModel.updateProfile(update).subscribe({
            loginService.loadUserdata {
                runOnUiThread { controller.profile = loginService.loadLocalProfile() }
            }
        }, {
            Timber.e(it)
            // On failure the shown profile stays unchanged.
            showErrorDialog(message = getString(R.string.settings_save_failed), negativeBtnTitle = 0)
        })
    }
}
