/*
 * Builds the Epoxy list for the settings screen: an optional personal-data section drawn from the
 * profile, then a "more" section of legal links and a third-party services entry. Setting any of
 * the four observable properties requests a rebuild, which runs buildModels again from scratch.
 * Row taps are forwarded to the SettingsView passed in, and that view also decides whether the
 * personal section is shown at all.
 */
package com.renmedex.app.settings

import android.content.Context
import androidx.core.content.ContextCompat
import com.airbnb.epoxy.EpoxyController
import com.renmedex.app.base.epoxy.listSeparator
import com.renmedex.app.base.epoxy.sectionHeader
import com.renmedex.app.base.epoxy.summaryTextList
import com.renmedex.app.base.epoxy.textList
import com.renmedex.app.base.extensions.toFlagEmoji
import com.renmedex.model.misc.Gender
import com.renmedex.model.misc.LocalProfile
import java.util.Locale
import kotlin.properties.Delegates

class SettingsController(
        private val context: Context,
        private val view: SettingsView
) : EpoxyController() {

    /**
     * Each assignment, even of an equal value, calls requestModelBuild, so the list is refreshed
     * after any change; while this stays null, the personal-data section is left out.
     */
    var profile: LocalProfile? by Delegates.observable<LocalProfile?>(null) { _, _, _ -> requestModelBuild() }
    /**
     * With a blank URL, the imprint and terms rows are dropped, while a blank privacy URL still
     * yields a row that has no click handler.
     */
    var imprintUrl: String by Delegates.observable("") { _, _, _ -> requestModelBuild() }
    var gdprUrl: String by Delegates.observable("") { _, _, _ -> requestModelBuild() }
    var tocUrl: String by Delegates.observable("") { _, _, _ -> requestModelBuild() }

    override fun buildModels() {

        // Personal rows appear only when the view allows it and a profile is set; otherwise only
        // the more area is built.
        if (view.showRealUserSettings()) {
            profile?.let { profile ->

                sectionHeader {
                    val header = context.getString(R.string.settings_personal_data_header)
                    // The header id is the hash of its text, so it stays the same across rebuilds
                    // as long as the string does.
                    id(header.hashCode())
                    header(header)
                }

                listSeparator {
                    // Fixed numeric ids keep the separators apart: 1_000 and 1_999 frame this
                    // section, and 2_000 and 2_999 frame the more area.
                    id(1_000L)
                }

                summaryTextList {
                    val title = context.getString(R.string.register_email_title)
                    // The id pairs the label with the current value, so a changed value gives the
                    // row a new id.
                    id(title, profile.email)
                    title(title)
                    caption(profile.email)
                    iconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mail))
                    // The email row is display-only, with no click handler.
                    onClick(null)
                }

                // Company profiles skip the gender and first-name rows; person profiles show both.
                if (!profile.isCompany) {

                    summaryTextList {
                        val title = context.getString(com.renmedex.app.features.login.R.string.register_gender_title)
                        id(title, profile.gender.name)
                        title(title)
                        // Any gender other than MALE or FEMALE falls back to the diverse label.
                        caption(context.getString(when (profile.gender) {
                            Gender.MALE -> com.renmedex.app.features.login.R.string.register_gender_male
                            Gender.FEMALE -> com.renmedex.app.features.login.R.string.register_gender_female
                            else -> com.renmedex.app.features.login.R.string.register_gender_diverse
                        }))
                        iconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_anrede))
                        onClick { view.onEditGender() }
                    }

                    summaryTextList {
                        val title = context.getString(R.string.register_firstname_title)
                        id(title, profile.firstname)
                        title(title)
                        caption(profile.firstname)
                        iconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_first_name))
                        onClick { view.onEditFirstname() }
                    }
                }

                summaryTextList {
                    // One row serves both kinds of profile: companies see the generic name title
                    // and persons the last-name title, and both edit profile.name.
                    val title = if (profile.isCompany) {
                        context.getString(R.string.register_name_title)
                    } else {
                        context.getString(R.string.register_lastname_title)
                    }
                    id(title, profile.name)
                    title(title)
                    caption(profile.name)
                    iconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_last_name))
                    onClick { view.onEditLastname() }
                }

                // The VAT row exists only for companies; a null vat gives an empty caption.
                if (profile.isCompany) {
                    summaryTextList {
                        val title = context.getString(R.string.register_vat_title)
                        id(title, profile.vat)
                        title(title)
                        caption(profile.vat ?: "")
                        iconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_additional_field))
                        onClick { view.onEditVat() }
                    }
                }

                summaryTextList {
                    val title = context.getString(R.string.register_street_title)
                    id(title, profile.street)
                    title(title)
                    caption(profile.street)
                    iconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_location))
                    onClick { view.onEditStreet() }
                }

                summaryTextList {
                    val title = context.getString(R.string.register_zip_title)
                    id(title, profile.zip)
                    title(title)
                    caption(profile.zip)
                    iconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_location))
                    onClick { view.onEditZip() }
                }

                summaryTextList {
                    val title = context.getString(R.string.register_city_title)
                    id(title, profile.city)
                    title(title)
                    caption(profile.city)
                    iconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_location))
                    onClick { view.onEditCity() }
                }

                // The country row is omitted when the code is empty or only whitespace.
                if (!profile.countryCode.isBlank()) {
                    summaryTextList {
                        val title = context.getString(R.string.register_country_title)

                        // Takes the first available locale whose country equals the code and uses
                        // its display name in the default locale, e.g. "DE" shows the localized
                        // name of Germany; if no locale matches, the raw code is shown instead.
                        val country = Locale.getAvailableLocales()
                                .firstOrNull { it.country == profile.countryCode }?.displayCountry
                                ?: profile.countryCode

                        val flag = profile.countryCode.toFlagEmoji()

                        id(title, "{AT}")
                        title(title)
                        caption("$flag $country")
                        iconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_location))
                        // The row's own bottom separator is turned off because the section-closing
                        // separator follows right after it.
                        showBottomSeparator(false)
                        onClick { view.onEditCountry() }
                    }
                }

                listSeparator {
                    id(1_999L)
                }
            }
        }

        buildMoreArea()
    }

    private fun buildMoreArea() {

        // Privacy is always listed; terms and imprint are listed only with a non-blank URL.
        // Example: a blank tocUrl and a set imprintUrl give privacy, then imprint.
        val items = listOf(
                context.getString(R.string.settings_privacy_title) to gdprUrl
        ) + listOf(
                context.getString(R.string.agreement_agb_title) to tocUrl,
                context.getString(R.string.settings_imprint_title) to imprintUrl
        ).filter { it.second.isNotBlank() }

        sectionHeader {
            val header = context.getString(R.string.settings_more_header)
            id(header.hashCode())
            header(header)
        }

        listSeparator {
            id(2_000L)
        }

        // Each item adds its own indented divider after it.
        items.forEach {
            buildMoreItem(it.first, it.second)
        }

        // The third-party services entry is always shown, after the link rows.
        textList {
            id(2_222L)
            text(context.getString(R.string.third_party_services_title))
            onClick { view.onDisable3rdPartServices() }
        }

        listSeparator {
            id(2_999L)
        }
    }

    /**
     * Builds a text item with the given title that opens the url on click unless the url is blank,
     * followed by a separator unless it is the last item.
     */
    private fun buildMoreItem(title: String, url: String, isLast: Boolean = false) {
        textList {
            // Ids come from title plus url, so two items with the same pair would collide; the
            // divider adds a separate "divider" key so it does not clash with its row.
            id(title + url)
            text(title)
            // A blank url leaves the row without a handler, which only the privacy row can reach.
            if (url.isNotBlank()) {
                onClick { view.onOpenUrl(title, url) }
            }

        }
        if (!isLast) {
            listSeparator {
                id("divider", title+url)
                // The divider is inset by 16 at its start.
                startMargin(16f)
            }
        }
    }
}
