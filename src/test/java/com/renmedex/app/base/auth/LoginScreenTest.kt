package com.renmedex.app.base.auth

import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.auth0.android.lock.LockActivity
import com.google.android.material.navigation.NavigationView
import com.renmedex.app.MainActivity
import com.renmedex.app.R
import com.renmedex.app.base.awaitMain
import com.renmedex.stubs.platform.PlatformServer
import com.renmedex.stubs.signin.SignInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {

    @Test
    fun `the drawer's and a prompt's Log in open the sign-in screen, which logs a driver in`() {
        PlatformServer.start()
        PlatformServer.reset()
        SignInServer.start()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Menu actions are only tried once the anonymous session that MainActivity sets up is in
        // place.
        awaitMain { main.loginService.isAnonymousLoggedIn }
        val menu = main.findViewById<NavigationView>(R.id.navView).menu
        menu.performIdentifierAction(R.id.navCreateContract, 0)
        // button1 is the dialog's positive button, the prompt's Log in.
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.button1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity consumes the recorded intent, so the call after navLogin sees only
        // the drawer's own start.
        assertEquals(LockActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        menu.performIdentifierAction(R.id.navLogin, 0)
        val lock = Robolectric.buildActivity(LockActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The form's children are read by position: email, password, submit button, then the
        // message line.
        val form = lock.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        fun logIn(password: String) {
            (form.getChildAt(0) as EditText).setText("driver@example.com")
            (form.getChildAt(1) as EditText).setText(password)
            form.getChildAt(2).performClick()
        }
        logIn("wrong")
        awaitMain { (form.getChildAt(3) as TextView).text == "Wrong email or password." }
        assertFalse(lock.isFinishing)
        // A refused login leaves the earlier anonymous session untouched.
        assertTrue(main.loginService.isAnonymousLoggedIn)
        logIn("secret")
        // Both conditions are awaited together, because Lock finishing and the profile being
        // stored do not have to happen in the same looper pass.
        awaitMain { lock.isFinishing && main.loginService.loadLocalProfile().firstname == "Max" }
        assertTrue(main.loginService.isRealUserLoggedIn)
        // The Log in and Log out items are checked after the drawer has been opened.
        main.openDrawer()
        assertTrue(menu.findItem(R.id.navLogout).isVisible && !menu.findItem(R.id.navLogin).isVisible)
    }
}
