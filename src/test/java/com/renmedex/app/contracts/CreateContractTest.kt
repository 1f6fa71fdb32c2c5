package com.renmedex.app.contracts

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import at.allaboutapps.web.webview.WebViewSettings
import com.google.android.material.textfield.TextInputLayout
import com.renmedex.app.base.AppSchedulers
import com.renmedex.app.base.BaseActivity
import com.renmedex.app.base.BaseFragment
import com.renmedex.app.base.misc.InputValidator
import com.renmedex.app.contracts.create.CreateContractActivity
import com.renmedex.app.contracts.create.CreateContractViewModel
import com.renmedex.app.contracts.create.input.CreateContractGatewayDetailsFragment
import com.renmedex.app.contracts.create.input.CreateContractGatewayRepo
import com.renmedex.app.contracts.create.input.CreateContractPostpaidDetailsFragment
import com.renmedex.app.contracts.create.input.CreateContractSepaDetailsFragment
import com.renmedex.app.contracts.create.input.CreateContractWithExistingContractFragment
import com.renmedex.networking.TestApollo
import com.renmedex.networking.services.CreateContractApi
import com.renmedex.stubs.platform.PlatformServer
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector_Factory
import dagger.android.HasAndroidInjector
import javax.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Injects the contract screens by hand, with a view model against the platform stand-in as [token]'s user. */
class ContractsTestApp : Application(), HasAndroidInjector {
    /**
     * Runs once per injected activity and builds a new factory and gateway repo each time.
     */
    override fun androidInjector() = AndroidInjector<Any> { activity ->
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>) =
                CreateContractViewModel(CreateContractApi(TestApollo.client(token)), AppSchedulers()) as T
        }
        // One repo per activity, shared by each gateway fragment injected for it.
        val repo = CreateContractGatewayRepo()
        // Each injected fragment is cast to BaseFragment, so only BaseFragment subclasses can be
        // injected here.
        val fragments = AndroidInjector<Any> {
            (it as BaseFragment).factory = factory
            (it as? CreateContractGatewayDetailsFragment)?.repo = repo
        }
        (activity as BaseActivity).viewModelFactory = factory
        // Only the four listed fragment classes get an injector factory, and the empty map adds no
        // string-keyed ones.
        activity.supportFragmentInjector = DispatchingAndroidInjector_Factory.newInstance(
            listOf(CreateContractSepaDetailsFragment::class.java, CreateContractPostpaidDetailsFragment::class.java,
                CreateContractWithExistingContractFragment::class.java, CreateContractGatewayDetailsFragment::class.java)
                .associateWith { Provider<AndroidInjector.Factory<*>> { AndroidInjector.Factory<Any> { fragments } } },
            emptyMap()
        )
    }

    companion object {
        /**
         * Shared mutable state: choose sets it before the activity is built. It keeps its value
         * between tests until reassigned.
         */
        var token = "session-driver"
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = ContractsTestApp::class)
class CreateContractTest {

    private lateinit var activity: CreateContractActivity

    @Before
    fun setUp() {
        PlatformServer.start()
        PlatformServer.reset()
    }

    /** Runs the main looper until [done] holds (answers of the stand-in arrive on other threads). */
    private fun idleUntil(done: () -> Boolean) {
        // Unlike awaitMain, this gives up silently after 200 rounds, about 5 s. So idleUntil {
        // false } simply runs the looper for that long.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    /** Opens the screen as [token]'s user and picks the rate and payment method at these places. */
    private fun choose(token: String, rate: Int, method: Int) {
        // Set before the activity is built, so the view model created during setup uses this
        // user's token.
        ContractsTestApp.token = token
        val controller = Robolectric.buildActivity(CreateContractActivity::class.java)
        // The theme is applied before setup runs onCreate, so the layout is inflated with the app
        // theme.
        controller.get().setTheme(R.style.AppTheme)
        activity = controller.setup().get()
        idleUntil { activity.findViewById<ViewGroup>(R.id.llCreateContractPaymentMethods).childCount > 0 }
        // Clicks the selection box of the rate at index rate, then of the payment method at index
        // method.
        for ((list, i) in listOf(R.id.llCreateContractRates to rate, R.id.llCreateContractPaymentMethods to method)) {
            activity.findViewById<ViewGroup>(list).getChildAt(i).findViewById<View>(R.id.vSelectionBox).performClick()
        }
        activity.findViewById<View>(R.id.btnCreateContractNext).performClick()
        // Waits until the input fragment has a view and its loading indicator is no longer
        // visible.
        idleUntil {
            val input = activity.supportFragmentManager.findFragmentById(R.id.flCreateContractInput)?.view
            input != null && input.findViewById<View>(R.id.loading)?.visibility != View.VISIBLE
        }
    }

    private fun text(id: Int) = activity.findViewById<EditText>(id)

    private fun submit() {
        activity.findViewById<View>(R.id.btnCreateContractInput).performClick()
        // Stops on the three outcomes of a submit: the activity finishes, a dialog appears, or an
        // activity is started for result. The peek does not consume that start, so a test can
        // still read it.
        idleUntil { activity.isFinishing || ShadowDialog.getLatestDialog() != null || shadowOf(activity).peekNextStartedActivityForResult() != null }
    }

    private fun assertCreated() {
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun sepaWithStoredBankAccount_prefillsAndLocksIt() {
        // The driver has a stored bank account, so IBAN and bank are prefilled and locked, and
        // only a name is needed.
        choose("session-driver", 0, 0)
        assertEquals("AT611904300234573201", text(R.id.editCreateSepaIban).text.toString())
        assertFalse(text(R.id.editCreateSepaIban).isEnabled)
        assertFalse(text(R.id.editCreateSepaBank).isEnabled)
        text(R.id.editCreateSepaName).setText("Private car")
        submit()
        assertCreated()
    }

    @Test
    fun sepaWithoutBankAccount_enablesSubmitOnValidMandatoryFields() {
        choose("session-company", 1, 0)
        val button = activity.findViewById<View>(R.id.btnCreateContractInput)
        text(R.id.editCreateSepaName).setText("Fleet car 2")
        text(R.id.editCreateSepaAccountHolder).setText("Fleet GmbH")
        text(R.id.editCreateSepaBic).setText("BKAUATWW")
        text(R.id.editCreateSepaBank).setText("Bank Austria")
        text(R.id.editCreateSepaIban).setText("AT611904300234573202")
        // With the IBAN's last check digit wrong, the button stays disabled and tilIban shows an
        // error.
        assertFalse(button.isEnabled)
        assertNotNull(activity.findViewById<TextInputLayout>(R.id.tilIban).error)
        text(R.id.editCreateSepaIban).setText("AT61 1904 3002 3457 3201")
        assertTrue(button.isEnabled)
        // A blank bank name disables the button again, so every mandatory field is rechecked on
        // each change.
        text(R.id.editCreateSepaBank).setText(" ")
        assertFalse(button.isEnabled)
        text(R.id.editCreateSepaBank).setText("Bank Austria")
        submit()
        assertCreated()
    }

    @Test
    fun postpaid_createsContract() {
        choose("session-driver", 1, 1)
        // The postpaid button stays disabled until a name is entered.
        assertFalse(activity.findViewById<View>(R.id.btnCreateContractInput).isEnabled)
        text(R.id.editCreateContractName).setText("Invoice car")
        submit()
        assertCreated()
    }

    @Test
    fun existingPaymentMedium_createsContractWithIt() {
        choose("session-driver", 0, 2)
        text(R.id.editCreateContractName).setText("Second car")
        submit()
        assertCreated()
    }

    @Test
    fun gateway_opensRegistrationLink_andEndsOnReturn() {
        // For this company, index 2 is the gateway method.
        choose("session-company", 0, 2)
        text(R.id.editCreateContractName).setText("Fleet car 3")
        submit()
        val started = shadowOf(activity).nextStartedActivityForResult
        // The web screen gets its registration URL through the WebViewSettings extra.
        val url = (started.intent.getSerializableExtra("EXTRA_SETTINGS") as WebViewSettings).url
        assertTrue(url, url.startsWith("https://resources.sandbox.oscato.com/") && url.contains("/sandbox/register?transaction="))
        assertFalse(activity.isFinishing)
        // Even a cancelled return from the web screen leads to the activity finishing with OK.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertCreated()
    }

    @Test
    fun serverRefusal_showsErrorDialogAndKeepsForm() {
        choose("session-driver", 0, 1)
        activity.supportFragmentManager.beginTransaction().replace(R.id.flCreateContractInput,
            CreateContractPostpaidDetailsFragment().apply { arguments = CreateContractPostpaidDetailsFragment.args("rate-adhoc", "pm-invoice") })
            .commitNow()
        text(R.id.editCreateContractName).setText("Refused")
        submit()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(activity.isFinishing)
        // After the refusal dialog, the typed name and the submit button remain.
        assertEquals("Refused", text(R.id.editCreateContractName).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnCreateContractInput).visibility)
    }

    @Test
    fun sepaLeftWhileSubmitting_dropsTheAnswer_andLoadsAgainOnReturn() {
        choose("session-driver", 0, 0)
        text(R.id.editCreateSepaName).setText("Private car")
        activity.findViewById<View>(R.id.btnCreateContractInput).performClick()
        // The SEPA fragment is replaced right after the click, while its request is still open,
        // and it goes onto the back stack.
        activity.supportFragmentManager.beginTransaction().replace(R.id.flCreateContractInput,
            CreateContractPostpaidDetailsFragment().apply { arguments = CreateContractPostpaidDetailsFragment.args("rate-adhoc", "pm-invoice") })
            .addToBackStack(null).commit()
        // Runs the looper for about 5 s so the answer can arrive. The activity must not finish
        // from it.
        idleUntil { false }
        assertFalse(activity.isFinishing)
        activity.supportFragmentManager.popBackStackImmediate()
        // Popping back recreates the SEPA view, which loads the stored account again and locks the
        // IBAN.
        idleUntil { text(R.id.editCreateSepaIban).text.isNotEmpty() }
        assertFalse(text(R.id.editCreateSepaIban).isEnabled)
    }

    @Test
    fun ibanRule() {
        assertTrue(InputValidator.validateIban("AT611904300234573201"))
        // Lower case and spaces are accepted here too.
        assertTrue(InputValidator.validateIban("de89 3704 0044 0532 0130 00"))
        assertFalse(InputValidator.validateIban("AT611904300234573202"))  // check digits
        assertFalse(InputValidator.validateIban("AT61190430023457320"))   // length
        assertFalse(InputValidator.validateIban("ZZ611904300234573201"))  // country
        // An empty string is rejected.
        assertFalse(InputValidator.validateIban(""))
    }
}
