package com.renmedex.app.charging_start

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.renmedex.app.base.auth.LoginService
import com.renmedex.app.charging_start.manualinput.ManualInputActivity
import com.renmedex.app.charging_start.rates.RatePickerActivity
import com.renmedex.app.charging_start.tarifs.TarifPickerActivity
import com.renmedex.app.ui.web.TitledWebActivity
import com.renmedex.model.branding.FeatureConfig
import com.renmedex.model.charging.ChargingSimpleState
import com.renmedex.model.charging.DisplayHint
import com.renmedex.stubs.platform.PlatformServer
import kotlinx.android.synthetic.main.activity_manual_input.*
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

/**
 * Polls up to 400 times, about 10 s, idling the main looper before each check, and returns the
 * first value that is neither null nor false. For example, until { a.isFinishing } returns true,
 * and until { shadowOf(a).nextStartedActivityForResult } returns that intent.
 */
internal fun <T> until(get: () -> T?): T {
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.takeIf { it != false }?.let { return it }
        Thread.sleep(25)
    }
    // The AssertionError fails the test when nothing arrives in time.
    throw AssertionError("timed out")
}

/**
 * Reads the message of the latest dialog, which may be one shown by an earlier step, or null when
 * no dialog was shown.
 */
internal fun dialogText() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/** The app's LoginService (taken from a tariff picker), logged in as [user] or anonymously. */
internal fun loginAs(user: String?): LoginService = Robolectric.buildActivity(
    TarifPickerActivity::class.java, TarifPickerActivity.newIntent(RuntimeEnvironment.getApplication(), "cp-1", "con-1")
).create().get().loginService.apply { (if (user == null) anonymousLogin() else login(user, "secret")).blockingLast() }

@RunWith(RobolectricTestRunner::class)
class ChargingStartTest {

    private val ctx = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        PlatformServer.start()
        PlatformServer.reset()
    }

    /**
     * With an EVSE id given, the id is typed and the button pressed. Without one, the screen is
     * left empty.
     */
    private fun manual(evseId: String? = null) = Robolectric.buildActivity(
        ManualInputActivity::class.java, ManualInputActivity.newIntent(ctx)
    ).setup().get().apply {
        if (evseId != null) {
            etManualInput.setText(evseId)
            btnManualInput.performClick()
        }
    }

    private fun Activity.options() = findViewById<LinearLayout>(R.id.llOptionPicker)!!

    @Test
    fun `input, empty is no error, an invalid id shows it, a valid one enables the button`() {
        val a = manual()
        // Empty input keeps the button disabled but shows no error.
        assertFalse(a.btnManualInput.isEnabled || a.tilManualInput.isErrorEnabled)
        a.etManualInput.setText("AT-1")
        assertTrue(a.tilManualInput.isErrorEnabled)
        // The error text is the resource filled in with a sample id.
        assertEquals(a.getString(R.string.scan_manuel_invalid_evesid, "AT*REN*E0001"), a.tilManualInput.error.toString())
        assertFalse(a.btnManualInput.isEnabled)
        a.etManualInput.setText("AT*REN*E0001")
        assertTrue(a.btnManualInput.isEnabled && !a.tilManualInput.isErrorEnabled)
    }

    @Test
    fun `input, an unknown id shows the server's message, a display-only station returns its uid`() {
        manual("AT*REN*E9999")
        // For an unknown id, the server's own message is shown in a dialog.
        until { dialogText() == "No charge point has the EVSE id AT*REN*E9999" }
        val a = manual("AT*REN*E0006")
        until { a.isFinishing }
        // A display-only station does not start a charge; the screen finishes and returns the
        // station's uid.
        assertEquals("cp-4", shadowOf(a).resultIntent.getStringExtra(ManualInputActivity.INPUT_STATION_UID))
    }

    @Test
    fun `routing, display-only, unavailable, logged out, anonymous with and without direct payment, real user`() {
        val a = manual()
        // Returns the class name of the activity started for result or, when none was started, the
        // latest dialog's message.
        fun start(
            helper: ChargingStartHelper = a.chargingStartHelper,
            state: ChargingSimpleState = ChargingSimpleState.AVAILABLE,
            hint: DisplayHint? = null
        ): String? {
            helper.startNewChargingActivity(a, "cp-1", "con-1", "AT*REN*E0001", state, 7, hint)
            // nextStartedActivityForResult consumes the recorded start, so each call sees only its
            // own.
            return shadowOf(a).nextStartedActivityForResult?.intent?.component?.className ?: dialogText()
        }
        // The display-only hint decides before the state or the login is looked at.
        assertEquals(a.getString(R.string.dialog_message_connector_display_only), start(hint = DisplayHint.DISPLAY_ONLY))
        assertEquals(a.getString(R.string.charging_station_unavailable_error), start(state = ChargingSimpleState.OCCUPIED))
        val login = a.getString(R.string.charging_anonymous_error_message)
        // While nobody is logged in, the login message is shown.
        assertEquals(login, start())
        val service = loginAs(null)
        // The app's helper sends an anonymous user to the rate picker.
        assertEquals(RatePickerActivity::class.java.name, start())
        // A helper built with an empty FeatureConfig shows the login message instead, for the same
        // anonymous service.
        assertEquals(login, start(ChargingStartHelper(Gson().fromJson("{}", FeatureConfig::class.java), service)))
        service.login("driver@example.com", "secret").blockingLast()
        // A real user goes to the tariff picker.
        assertEquals(TarifPickerActivity::class.java.name, start())
    }

    @Test
    fun `an EVSE id typed in starts a charge with the chosen tariff`() {
        loginAs("driver@example.com")
        val a = manual("AT*REN*E0001")
        // Waits for the typed id to open the tariff picker for result.
        val started = until { shadowOf(a).nextStartedActivityForResult }
        assertEquals(ManualInputActivity.RC_START_CHARGE, started.requestCode)
        val t = Robolectric.buildActivity(TarifPickerActivity::class.java, started.intent).setup().get()
        until { t.options().childCount > 0 }
        assertEquals(1, t.options().childCount)
        t.options().getChildAt(0).performClick()
        until { t.isFinishing }
        assertEquals(RESULT_OK, shadowOf(t).resultCode)
        // The picker's OK is fed back by hand, and the input screen then finishes.
        shadowOf(a).receiveResult(started.intent, RESULT_OK, null)
        assertTrue(a.isFinishing)
        manual("AT*REN*E0001")
        // Once the charge has started, the same connector is reported unavailable.
        until { dialogText() == ctx.getString(R.string.charging_station_unavailable_error) }
    }

    @Test
    fun `anonymous direct payment opens the payment page and ends once the charge has started`() {
        loginAs(null)
        val r = Robolectric.buildActivity(
            RatePickerActivity::class.java, RatePickerActivity.newIntent(ctx, "cp-1", "con-1", "AT*REN*E0001")
        ).setup().get()
        // The anonymous user is offered two rates. Picking the first opens the payment page, and
        // the picker finishes with OK once the charge has started.
        until { r.options().childCount == 2 }
        r.options().getChildAt(0).performClick()
        assertEquals(TitledWebActivity::class.java.name, until { shadowOf(r).nextStartedActivity }.component!!.className)
        until { r.isFinishing }
        assertEquals(RESULT_OK, shadowOf(r).resultCode)
    }
}
