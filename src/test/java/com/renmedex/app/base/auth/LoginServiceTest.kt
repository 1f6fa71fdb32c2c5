package com.renmedex.app.base.auth

import com.renmedex.model.misc.Gender
import com.renmedex.stubs.signin.SignInServer
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginServiceTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with a fresh
     * logged-out TestLogin.
     */
    private val login = TestLogin()
    private val service = login.service

    /**
     * Skips names other than the expected one. The 10 s timeout makes blockingFirst throw instead
     * of blocking forever.
     */
    private fun awaitName(name: String) =
        service.userName().filter { it == name }.timeout(10, TimeUnit.SECONDS).blockingFirst()

    @Test
    fun `old login stores the session and the profile`() {
        // toList gathers every status the login emits; exactly Loading then Success is expected.
        assertEquals(listOf(SendStatus.Loading, SendStatus.Success), service.login("driver@example.com", "secret").toList().blockingGet())
        assertTrue(service.isRealUserLoggedIn)
        assertEquals("session-driver", login.accounts.accessToken)
        awaitName("Max")
        service.loadLocalProfile().run {
            assertEquals("Muster", name)
            assertEquals("AT", countryCode)
            assertEquals(Gender.MALE, gender)
        }
        // A driver account is a real user but not a company.
        assertFalse(service.isCompanyLoggedIn)
    }

    @Test
    fun `a refused login ends in Error and stays logged out`() {
        val states = service.login("driver@example.com", "wrong").toList().blockingGet()
        assertTrue(states.last() is SendStatus.Error)
        // isLoggedIn is false, so a refused login also leaves no anonymous session behind.
        assertFalse(service.isLoggedIn)
    }

    @Test
    fun `a company is named by its name`() {
        service.login("company@example.com", "secret").blockingLast()
        awaitName("Fleet GmbH")
        assertTrue(service.isCompanyLoggedIn)
    }

    @Test
    fun `anonymous login is no real user and logout clears all`() {
        service.anonymousLogin().blockingLast()
        assertTrue(service.isAnonymousLoggedIn)
        assertFalse(service.isRealUserLoggedIn)
        service.logout()
        assertFalse(service.isLoggedInState.blockingFirst())
        assertFalse(service.isAnonymousLoggedIn)
        // Logout clears stored account data to an empty string.
        assertEquals("", login.accounts.getAccountData("ACCOUNTDATA_FIRSTNAME"))
    }

    @Test
    fun `sign-in server tokens are stored, loaded with and renewed`() {
        // The tokens are handed over as the sign-in screen would pass them after a successful
        // login.
        service.loginViaAuth0("auth0", "session-driver", "refresh-driver")
        assertTrue(service.isRealUserLoggedIn)
        awaitName("Max")
        SignInServer.start()
        assertEquals("session-driver", service.refreshAuth0Token("refresh-driver").blockingGet().accessToken)
        // An unknown refresh token ends the Single with exactly one error.
        assertTrue(service.refreshAuth0Token("bogus").test().awaitDone(10, TimeUnit.SECONDS).errorCount() == 1)
        // The failed refresh leaves no session logged in.
        assertFalse(service.isLoggedIn)
    }
}
