/*
 * Robolectric tests that open StationDetailActivity for a station id and check its header,
 * favourite and watch buttons, opening hours, information sections and the reload after a QR scan,
 * all against PlatformServer. The @Before hook starts and resets the server, so anything a test
 * writes, such as a favourite or a watched station, is only relied on by activities opened later
 * in the same test. Helpers open the activity, wait for the information fragment's view, and tell
 * icons apart by comparing GradientDrawable fill colours. Views fill in asynchronously, so each
 * check first waits with awaitMain before it reads them.
 */
package com.renmedex.app.feature.stationdetail

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import com.renmedex.app.base.awaitMain
import com.renmedex.app.cp_watch.WatchChargingStationActivity
import com.renmedex.app.feature.stationdetail.fragment.information.StationInformationFragment
import com.renmedex.edriver.stationdetail.R
import com.renmedex.model.charging.WEEKDAY
import com.renmedex.model.charging.isToday
import com.renmedex.qrcode.QrScanActivity
import com.renmedex.stubs.camera.QrCamera
import com.renmedex.stubs.platform.PlatformServer
import com.renmedex.stubs.platform.Seed
import kotlinx.android.synthetic.main.activity_station_detail.*
import kotlinx.android.synthetic.main.fragment_station_information.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class StationDetailTest {

    /**
     * Robolectric's application context, used to build intents and to load the reference drawables
     * in shows.
     */
    private val ctx = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        PlatformServer.start()
        // Runs after start in every test, so each test begins from the server's reset state rather
        // than from what an earlier test wrote.
        PlatformServer.reset()
    }

    /** setTypeface(tf, BOLD) fakes bold where the typeface has no bold style. */
    private fun TextView.bold() = typeface?.isBold == true || paint.isFakeBoldText

    /**
     * setup() moves the activity through create, start and resume, so its views exist when the
     * test reads them.
     */
    private fun open(uid: String) = Robolectric.buildActivity(
        StationDetailActivity::class.java, StationDetailActivity.newIntent(ctx, uid)
    ).setup().get()

    /**
     * The information fragment can attach after setup returns, so the lookup is a lambda that
     * re-reads the fragment manager on each call. singleOrNull gives null while there is no match
     * or more than one, which keeps the wait going. The lookup runs again after the wait, and that
     * is why the !! is expected to hold.
     */
    private fun StationDetailActivity.info(): View {
        val tab = { supportFragmentManager.fragments.filterIsInstance<StationInformationFragment>().singleOrNull()?.view }
        awaitMain { tab() != null }
        return tab()!!
    }

    /**
     * Compares fill colours only. A drawable that is not a GradientDrawable, or has no colour,
     * gives null and so false. The reference resource must be a GradientDrawable with a colour, or
     * the cast and the !! throw.
     */
    private fun ImageView.shows(icon: Int) =
        (drawable as? GradientDrawable)?.color?.defaultColor == (ctx.getDrawable(icon) as GradientDrawable).color!!.defaultColor

    @Test
    fun `the header shows title, address, today's opening and calls the station`() {
        val a = open("cp-1")
        awaitMain { a.tvStationDetailTitle.text == "Stephansplatz" }
        assertEquals("Stephansplatz 1, 1010 Wien", a.tvStationDetailSubtitle.text.toString())
        // The expected text depends on the current weekday: Sunday reads closed, Saturday closes
        // at 20:00, and every other day closes at 22:00.
        val expected = when {
            WEEKDAY.SUNDAY.isToday() -> a.getString(R.string.detail_info_opening_closed_now)
            WEEKDAY.SATURDAY.isToday() -> a.getString(R.string.charging_card_time, "20:00")
            else -> a.getString(R.string.charging_card_time, "22:00")
        }
        awaitMain { a.tvStationDetailTime.text == expected }
        a.btnCall.performClick()
        // The call button starts an activity whose data URI carries the phone number as the part
        // after the scheme.
        assertEquals("+43 1 2345670", shadowOf(a).nextStartedActivity.data!!.schemeSpecificPart)
    }

    @Test
    fun `the favourite toggle needs a login, then sets the favourite`() {
        val a = open("cp-1")
        awaitMain { a.tvStationDetailTitle.text.isNotEmpty() }
        // While logged out, the click only shows the login-required dialog, and the star stays in
        // its empty icon.
        a.btnFavorite.performClick()
        val dialog = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!
        assertEquals(a.getString(R.string.login_required_for_feature_info), dialog.text.toString())
        assertTrue(a.btnFavorite.shows(R.drawable.ic_star))
        // blockingLast waits until the login stream completes before the second click.
        a.loginService.login("driver@example.com", "secret").blockingLast()
        a.btnFavorite.performClick()
        awaitMain { a.btnFavorite.shows(R.drawable.ic_star_full) }
        // A fresh activity shows the full star, so the favourite is read back from the server and
        // not only from the first activity's state.
        val again = open("cp-1")
        awaitMain { again.btnFavorite.shows(R.drawable.ic_star_full) }
    }

    @Test
    fun `watching a station is kept on the server`() {
        // A detail activity is opened here only to reach its loginService.
        open("cp-1").loginService.login("driver@example.com", "secret").blockingLast()
        val w = Robolectric.buildActivity(
            WatchChargingStationActivity::class.java, WatchChargingStationActivity.newIntent(ctx, "cp-1")
        ).setup().get()
        // The watch activity finishes by itself once it has acted, and its toast reports that the
        // station is watched.
        awaitMain { w.isFinishing }
        assertEquals(ctx.getString(R.string.cp_watch_watching), ShadowToast.getTextOfLatestToast())
        val a = open("cp-1")
        awaitMain { a.btnWatch.shows(R.drawable.ic_eye_filled) }
    }

    @Test
    fun `opening hours list the exceptional days, a closing today reads closed`() {
        // the seed's dates are fixed: cp-1 gets a closing today in the running stand-in
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        // Adds a closing from midnight to 23:59 today to cp-1's closings. The cast makes the list
        // appendable, and the change must happen before open so the activity loads it.
        val today = LocalDate.now()
        @Suppress("UNCHECKED_CAST")
        ((PlatformServer.field("platform").field("seed") as Seed).stations.first { it.id == "cp-1" }.closings as MutableList<List<String>>)
            .add(listOf("${today}T00:00:00", "${today}T23:59:00"))
        val a = open("cp-1")
        val v = a.info()
        // One row for each of the seven weekdays.
        awaitMain { v.vRegularHours.childCount == 7 }
        assertEquals(1, v.vExceptionalOpening.childCount)
        // Two closings, one of which is the entry added above for today.
        assertEquals(2, v.vExceptionalClosing.childCount)
        awaitMain { a.tvStationDetailTime.text == a.getString(R.string.detail_info_opening_closed_now) }
        // The left text of the exceptional opening row is not shown in bold, whether by a bold
        // typeface or by fake bold.
        assertFalse(v.vExceptionalOpening.getChildAt(0).findViewById<TextView>(R.id.tvOpeningHourLeft)!!.bold())
        // The hours section starts collapsed, and clicking its first child expands it.
        assertFalse(v.colOpeningHours.isExpanded)
        v.colOpeningHours.getChildAt(0).performClick()
        assertTrue(v.colOpeningHours.isExpanded)
    }

    @Test
    fun `sections show what the station has, else the empty hint`() {
        val full = open("cp-1").info()
        awaitMain { full.txtContactPhone.text.toString() == "+43 1 2345670" }
        // cp-1 has phone, email, general info, payment and pictures, so the empty hint stays
        // hidden.
        assertEquals(
            listOf(true, true, true, true, true, false),
            listOf(full.vStationPhone, full.vStationEmail, full.vStationGeneralInfo, full.vStationPayment, full.vStationPictures, full.tvEmptyInformation).map { it.isVisible }
        )
        val blankPhone = open("cp-3").info()
        awaitMain { blankPhone.txtContactEmail.text.toString() == "oper@example.com" }
        // cp-3 shows its contact section but hides the phone row and the general section.
        assertEquals(listOf(true, false, false), listOf(blankPhone.vStationContact, blankPhone.vStationPhone, blankPhone.vStationGeneral).map { it.isVisible })
        val a = open("cp-5")
        // The test waits for the title before reading the information tab, so the empty hint is
        // checked after cp-5's data has loaded and not in the screen's initial state.
        awaitMain { a.tvStationDetailTitle.text == "Karlsplatz" }
        val empty = a.info()
        assertTrue(empty.tvEmptyInformation.isVisible)
        assertFalse(empty.vStationHours.isVisible || empty.vStationContact.isVisible || empty.vStationGeneral.isVisible)
    }

    @Test
    fun `a scanned code reloads the screen with its station`() {
        val a = open("cp-1")
        awaitMain { a.tvStationDetailTitle.text == "Stephansplatz" }
        a.btnScan.performClick()
        val started = shadowOf(a).nextStartedActivityForResult
        val scan = Robolectric.buildActivity(QrScanActivity::class.java, started.intent).setup().get()
        // The code carries spaces on both sides, and the later title check shows that they do not
        // stop cp-5 from loading.
        QrCamera.show(" cp-5 ")
        awaitMain { scan.isFinishing }
        val result = shadowOf(scan).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
        // The scanner's result intent is copied and delivered to the detail activity as the answer
        // to the request it started.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent(result))
        awaitMain { a.tvStationDetailTitle.text == "Karlsplatz" }
    }
}
