/*
 * Robolectric tests for SettingsActivity. Each test signs in through TestLogin and waits until the
 * login service reports the expected user name. It then builds and sets up the activity and reads
 * the Epoxy models held by the activity's controller. Captions come from SummaryTextListModel_
 * rows keyed by title, and clickable entries from TextListModel_ rows matched by their text. The
 * tests check which profile rows appear for a person and for a company, that link rows start a web
 * activity or a PDF viewer, and that a value edited in the dialog reaches both the list and the
 * stored profile.
 */
package com.renmedex.app.settings

import android.content.DialogInterface
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.renmedex.app.base.auth.TestLogin
import com.renmedex.app.base.awaitMain
import com.renmedex.app.base.epoxy.SummaryTextListModel_
import com.renmedex.app.base.epoxy.TextListModel_
import com.renmedex.app.ui.web.TitledWebActivity
import io.reactivex.android.plugins.RxAndroidPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Signs in with the fixed password and blocks until the login's last emission. It then blocks
     * until userName emits exactly the expected name, failing after ten seconds.
     * RxAndroidPlugins.reset() clears any RxAndroid scheduler hooks before the activity is
     * created.
     */
    private fun open(user: String, name: String): SettingsActivity {
        TestLogin().service.run {
            login(user, "secret").blockingLast()
            userName().filter { it == name }.timeout(10, TimeUnit.SECONDS).blockingFirst()
        }
        RxAndroidPlugins.reset()
        return Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    /**
     * A snapshot of the adapter's current models. Callers poll it through awaitMain, because rows
     * are not yet there when setup returns.
     */
    private fun SettingsActivity.rows() = controller.adapter.copyOfModels
    /**
     * Maps each summary row's title to its caption. If two rows share a title, associate keeps the
     * later one.
     */
    private fun SettingsActivity.captions() = rows().filterIsInstance<SummaryTextListModel_>().associate { it.title() to it.caption() }
    /**
     * Throws NoSuchElementException if no plain text row has this text, so callers must wait for
     * the list to fill first.
     */
    private fun SettingsActivity.item(text: String) = rows().filterIsInstance<TextListModel_>().first { it.text() == text }

    @Test
    fun `a person's rows`() {
        val a = open("driver@example.com", "Max")
        // Waits until at least one summary row exists before reading the captions.
        awaitMain { a.captions().isNotEmpty() }
        val rows = a.captions()
        assertEquals("Mr", rows["Salutation"])
        assertEquals("Max", rows["First name"])
        assertEquals("Muster", rows["Last name"])
        assertEquals("\uD83C\uDDE6\uD83C\uDDF9 Austria", rows["Country"])
        // A private account shows no VAT row; the company test checks the reverse.
        assertFalse("VAT number" in rows)
    }

    @Test
    fun `a company's rows`() {
        val a = open("company@example.com", "Fleet GmbH")
        awaitMain { a.captions().isNotEmpty() }
        val rows = a.captions()
        assertEquals("Fleet GmbH", rows["Company name"])
        assertEquals("ATU12345678", rows["VAT number"])
        // Company accounts show neither a salutation nor a first name row.
        assertFalse("Salutation" in rows || "First name" in rows)
    }

    @Test
    fun `URL rows open the web view, a PDF its viewer`() {
        val a = open("driver@example.com", "Max")
        // Waits for the Imprint row as the sign that the link rows have been added.
        awaitMain { a.rows().any { it is TextListModel_ && it.text() == "Imprint" } }
        a.item("Privacy policy").onClick.invoke()
        // Builds the activity from the intent the settings screen started, so its title and loaded
        // URL can be checked.
        val web = Robolectric.buildActivity(TitledWebActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertEquals("Privacy policy", web.supportActionBar!!.title)
        assertEquals("https://example.com/privacy", shadowOf(web.findViewById<WebView>(com.renmedex.app.base.R.id.webView)).lastLoadedUrl)
        a.item("Terms and conditions").onClick.invoke()
        // The terms entry starts an intent typed as a PDF rather than the web activity.
        assertEquals("application/pdf", shadowOf(a).nextStartedActivity.type)
    }

    @Test
    fun `an edited field is saved and shown after the reload`() {
        val a = open("driver@example.com", "Max")
        // Opens the edit dialog directly. The EditText is the first child of the dialog's custom
        // frame.
        a.onEditFirstname()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (dialog.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText(" Moritz ")
        // The text is entered with surrounding spaces. The assertions below expect the trimmed
        // value both in the list and in the locally stored profile.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { a.captions()["First name"] == "Moritz" }
        assertTrue(a.loginService.loadLocalProfile().firstname == "Moritz")
    }
}
