/*
 * Robolectric tests that call each networking service against PlatformServer. The server is
 * started and reset before every test, so each test sees the same initial data. Most calls go
 * through a client signed in as the driver account. Login uses a plain client, while registration
 * and direct payment use an anonymous one. Station tests first load stations around a fixed point
 * and pick one, often the first with an available connector, and later calls for tariffs, charging
 * or payment reuse its connector ids.
 */
package com.renmedex.networking

import com.apollographql.apollo.ApolloClient
import com.renmedex.model.PointLatLng
import com.renmedex.model.charging.ChargingSimpleState
import com.renmedex.model.charging.ChargingStation
import com.renmedex.model.charging.WEEKDAY
import com.renmedex.model.misc.Gender
import com.renmedex.model.misc.RegistrationData
import com.renmedex.networking.model.ChargingStatus
import com.renmedex.networking.queries.graphql.type.AdditionalRegistrationFieldInput
import com.renmedex.networking.services.ActiveChargingsApi
import com.renmedex.networking.services.ChargingApi
import com.renmedex.networking.services.ChargingStationsApi
import com.renmedex.networking.services.ConnectorNotFoundException
import com.renmedex.networking.services.ContactsApi
import com.renmedex.networking.services.CreateContractApi
import com.renmedex.networking.services.FavoriteCPApi
import com.renmedex.networking.services.FilterOptionsApi
import com.renmedex.networking.services.LoginApi
import com.renmedex.networking.services.PaymentCardsApi
import com.renmedex.networking.services.PaymentCardsApi.Companion.isActive
import com.renmedex.networking.services.RegisterApi
import com.renmedex.networking.services.SettingsApi
import com.renmedex.networking.services.StartStopChargingApi
import com.renmedex.stubs.platform.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.ZonedDateTime
import java.util.concurrent.TimeUnit

/**
 * One call of each service against the platform stand-in, signed in as its driver.
 */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {

    /**
     * Assigned in setUp after the reset, so each test gets a new driver client.
     */
    private lateinit var driver: ApolloClient

    /** Stations and sites around the branding's default position (Vienna). */
    private fun stations(): List<ChargingStation> =
        ChargingStationsApi(driver).loadStations(PointLatLng(48.2082, 16.3738), 50.0).blockingFirst()
            .let { it.cps + it.sites.flatMap { site -> site.cps } }

    /**
     * Throws NoSuchElementException if no station has a connector whose simple state is available.
     */
    private fun availableStation() = stations().first { cp ->
        cp.connectors.any { it.status.simpleState == ChargingSimpleState.AVAILABLE }
    }

    @Before
    fun setUp() {
        PlatformServer.start()
        // Resets the server's data so that favourites, chargings and contact changes made by one
        // test are not seen by the next.
        PlatformServer.reset()
        driver = TestApollo.driver()
    }

    @Test
    fun login() {
        // A correct password gives a non-blank session token, a wrong password gives exactly one
        // error, and the anonymous login gives a refresh token.
        assertTrue(LoginApi(TestApollo.client()).login("driver@example.com", "secret").blockingGet().sessionToken.isNotBlank())
        assertTrue(LoginApi(TestApollo.client()).login("driver@example.com", "wrong").test().await().errorCount() == 1)
        assertTrue(LoginApi(TestApollo.client()).anonymousLogin().blockingGet().refreshToken.isNotBlank())
    }

    @Test
    fun stationsAndOneStationWithOccupancy() {
        val station = stations().first()
        assertEquals(station.id, ChargingApi(driver).loadSingleStation(station.id).blockingFirst().id)
        val rates = ChargingApi(driver).loadOccupancyRates(station.id, WEEKDAY.MONDAY).blockingFirst()
        // Every hour must lie within a day and every rate between zero and one.
        assertTrue(rates.all { it.hour in 0..23 && it.rate in 0.0..1.0 })
    }

    @Test
    fun favourites() {
        val id = stations().first().id
        // The emitted flag follows the new state: true after setting and false after unsetting.
        // The favourites list must agree each time.
        assertTrue(FavoriteCPApi(driver).setFavCp(id).blockingFirst())
        assertTrue(ChargingStationsApi(driver).loadFavourites().blockingFirst().any { it.id == id })
        assertFalse(FavoriteCPApi(driver).unsetFavCp(id).blockingFirst())
        assertFalse(ChargingStationsApi(driver).loadFavourites().blockingFirst().any { it.id == id })
    }

    @Test
    fun filterOptions() {
        val settings = FilterOptionsApi(driver).loadCurrentFilterOptions().blockingFirst().settings
        // Every option of every filter configuration starts out enabled.
        assertTrue(settings.isNotEmpty() && settings.all { config -> config.options.all { it.isEnabled } })
    }

    @Test
    fun settings() {
        val keys = SettingsApi(driver).loadSettings().blockingFirst().map { it.key() }
        assertTrue(keys.containsAll(listOf(SettingsApi.SETTING_KEY_GDPR, SettingsApi.SETTING_KEY_TOC)))
    }

    @Test
    fun cardsAndTariffs() {
        val now = ZonedDateTime.now()
        // Every returned payment card must be active at the current moment, as judged by isActive.
        assertTrue(PaymentCardsApi(driver).loadAvailablePaymentCards().blockingFirst().all { it.isActive(now) })
        val connector = availableStation().connectors.first()
        assertTrue(PaymentCardsApi(driver).loadAvailableTariffs(connector.id).blockingFirst().isNotEmpty())
    }

    @Test
    fun connectorByEvseId() {
        val station = availableStation()
        val connector = StartStopChargingApi(driver).loadConnector(station.connectors.first().evseId).blockingFirst()
        assertEquals(station.id, connector.cp?.id)
        // An EVSE id the server does not know yields exactly one error, a
        // ConnectorNotFoundException.
        assertTrue(StartStopChargingApi(driver).loadConnector("XX*NOPE*E0").test().await()
            .errors().single() is ConnectorNotFoundException)
    }

    @Test
    fun startActiveStop() {
        // Picks an available connector explicitly, because availableStation only guarantees that
        // some connector is available, not necessarily the first.
        val connector = availableStation().connectors.first { it.status.simpleState == ChargingSimpleState.AVAILABLE }
        val tariff = PaymentCardsApi(driver).loadAvailableTariffs(connector.id).blockingFirst().first()
        assertTrue(StartStopChargingApi(driver).startCharging(connector.id, tariff).blockingFirst())

        // The new session is found by connector id. Stopping it by uid must be confirmed, and it
        // must then be gone from the active list.
        val charging = ActiveChargingsApi(driver).loadActiveChargings().blockingFirst().data
            .first { it.connector?.id == connector.id }
        assertTrue(StartStopChargingApi(driver).stopCharging(charging.uid).blockingFirst().data()!!.stopCharging())
        assertFalse(ActiveChargingsApi(driver).loadActiveChargings().blockingFirst().data.any { it.uid == charging.uid })
    }

    @Test
    fun directPayment() {
        // Direct payment runs without signing in, on the anonymous client.
        val anonymous = TestApollo.anonymous()
        val connector = availableStation().connectors.first { it.status.simpleState == ChargingSimpleState.AVAILABLE }
        val api = PaymentCardsApi(anonymous)
        val ratePackage = api.loadAvailableRates(connector.id).blockingFirst().first()
        // Uses the rate id and package id of the first rate package, and a non-blank payment link
        // is expected.
        val payment = api.initDirectPayment(connector.id, ratePackage.rate().id(), ratePackage.id()).blockingFirst()
        assertTrue(payment.link.isNotBlank())

        val poll = api.directPaymentChargingStatus(connector.evseId, payment.transactionId)
        var status = poll.blockingFirst().status
        assertEquals(ChargingStatus.PENDING, status)
        // Polls up to 20 more times, delaying each resubscription by 200 ms, and stops once the
        // status leaves PENDING. That allows at most 20 × 200 = 4000 ms of delay.
        repeat(20) {
            if (status == ChargingStatus.PENDING) status = poll.delaySubscription(200, TimeUnit.MILLISECONDS).blockingFirst().status
        }
        assertEquals(ChargingStatus.STARTED, status)
    }

    @Test
    fun contracts() {
        val api = CreateContractApi(driver)
        val rate = api.loadContractRateOptions().blockingFirst().first()
        val methods = api.loadPaymentMethods().blockingFirst()
        val postpaid = methods.first { it.type.name == "POSTPAID" }
        val sepa = methods.first { it.type.name == "SEPA" }
        // Only checks that this query completes with a value.
        api.hasPaymentMediumQuery().blockingFirst()
        assertTrue(api.createPostPaid(postpaid.id, rate.id, "Postpaid ref").blockingGet())
        assertTrue(api.createSepaContract(rate.id, sepa.id, "Sepa ref", "Dana Driver", "Erste Bank",
            "AT611904300234573201", "GIBAATWWXXX").blockingGet())
        // The bank account loaded afterwards must carry the IBAN given to the SEPA contract.
        assertEquals("AT611904300234573201", api.loadBankAccount().blockingFirst().iban())
        assertTrue(api.createContractWithExistingPaymentMethod(rate.id, "Existing ref").blockingFirst().id().isNotBlank())
        assertTrue(api.registerPaymentMethod(rate.id, "Gateway ref").blockingFirst().link.isNotBlank())
    }

    @Test
    fun registration() {
        val api = RegisterApi(TestApollo.anonymous())
        // For each required additional field, uses the id of the first option when the field has
        // options, and the value true otherwise.
        val fields = api.loadAdditionalRegistrationFields().blockingFirst().filter { it.required() }.map {
            val choice = it.options()?.let { json -> api.parseEntitySelectionList(json).first().id }
            AdditionalRegistrationFieldInput.builder().key(it.key()).value(choice ?: "true").build()
        }
        val data = RegistrationData("new.driver@example.com", "pw12345!", Gender.FEMALE, "Nora", "New",
            "Ring 1", "Wien", "1010", "AT", false)
        // After registering, the new account must be able to sign in with the same credentials.
        assertTrue(api.register(data, fields).blockingFirst())
        assertTrue(LoginApi(TestApollo.client()).login(data.email, data.password).blockingGet().sessionToken.isNotBlank())
        // parseEntitySelectionList turns a JSON array of id and label objects into
        // EntitySelectionItem values.
        assertEquals(listOf(RegisterApi.EntitySelectionItem("1", "A")), api.parseEntitySelectionList("""[{"id":"1","label":"A"}]"""))
    }

    @Test
    fun contact() {
        val api = ContactsApi(driver)
        assertEquals("driver@example.com", api.loadUserdata().blockingFirst().email())
        // Remembers the city so the check below shows that changing only the first name leaves the
        // address unchanged.
        val city = api.loadUserdata().blockingFirst().address()?.city()
        assertEquals("Renate", api.updateContact(firstName = "Renate").blockingFirst().firstName())
        val reloaded = api.loadUserdata().blockingFirst()
        assertEquals("Renate", reloaded.firstName())
        assertEquals(city, reloaded.address()?.city())
    }
}
