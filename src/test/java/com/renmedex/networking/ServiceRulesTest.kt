/*
 * Robolectric tests that feed canned GraphQL JSON answers through TestApollo.canned into the
 * service classes and check how each service converts data or reacts to errors. When a client is
 * built from several answers, the tests rely on it serving them one per call, in the given order.
 * Small builders for a connector, a charge point and a site keep the answers short. The tests
 * cover a missing charge point, occupancy conversion, passed-on errors, grouping charge points by
 * site, full station conversion, card filtering and direct payment status mapping.
 */
package com.renmedex.networking

import com.renmedex.model.PointLatLng
import com.renmedex.model.charging.DisplayHint
import com.renmedex.model.charging.Occupancy
import com.renmedex.model.charging.WEEKDAY
import com.renmedex.model.exception.NetworkingException
import com.renmedex.networking.model.ChargingStatus
import com.renmedex.networking.services.ActiveChargingsApi
import com.renmedex.networking.services.ChargingApi
import com.renmedex.networking.services.ChargingStationsApi
import com.renmedex.networking.services.ConnectorNotFoundException
import com.renmedex.networking.services.FavoriteCPApi
import com.renmedex.networking.services.PaymentCardsApi
import com.renmedex.networking.services.StartStopChargingApi
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDateTime
import java.util.concurrent.TimeUnit

/**
 * The rules the services hold, on canned server answers.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceRulesTest {

    /**
     * Subscribes, waits up to five seconds for termination and returns the only error. single()
     * fails the test if there are no errors or more than one.
     */
    private fun <T> Observable<T>.error(): Throwable = test().awaitDone(5, TimeUnit.SECONDS).errors().single()

    /**
     * One available TYPE2 connector, embedded in every charge point built below.
     */
    private val connector = """{"__typename":"Connector","id":"c1","evseId":"AT*REN*E0001","status":"AVAILABLE",
        "connectorType":{"__typename":"ConnectorType","id":"TYPE2"}}"""

    /**
     * siteId becomes a JSON string, or a literal null when absent. The more parameter supplies the
     * trailing fields and defaults to a null information object.
     */
    private fun cp(id: String, siteId: String? = null, more: String = """"information":null""") =
        """{"__typename":"ChargePoint","id":"$id","label":"Station $id","latitude":48.2,"longitude":16.37,
        "status":"AVAILABLE","isFavourite":false,"isBeingWatched":false,"address":null,
        "siteId":${siteId?.let { "\"$it\"" }},"displayHint":null,"connectors":[$connector],$more}"""

    private fun site(id: String) =
        """{"__typename":"Site","id":"$id","label":"Site $id","latitude":48.2,"longitude":16.37}"""

    @Test
    fun `a missing cp fails with the first error, its code, or an undefined error`() {
        // When errors are present, the NetworkingException is expected to carry the message and
        // the extensions code of the first error.
        val error = ChargingApi(TestApollo.canned(
            """{"data":{"cp":null},"errors":[{"message":"Charge point not found","extensions":{"code":"NOT_FOUND"}}]}"""
        )).loadSingleStation("x").error() as NetworkingException
        assertEquals("Charge point not found", error.message)
        assertEquals("NOT_FOUND", error.errorCode)

        // Without an errors list, a generic message is expected instead.
        val undefined = ChargingApi(TestApollo.canned("""{"data":{"cp":null}}""")).loadSingleStation("x").error()
        assertEquals("Undefined Apollo-Error", undefined.message)
    }

    @Test
    fun `a missing rate list fails, a present one is converted`() {
        // The answers are used in order: the first call gets the error and the second gets the
        // list.
        val api = ChargingApi(TestApollo.canned(
            """{"data":{"cpOccupancyRate":null},"errors":[{"message":"No rates"}]}""",
            """{"data":{"cpOccupancyRate":[{"__typename":"OccupancyRate","hour":8,"rate":0.5}]}}"""
        ))
        assertEquals("No rates", api.loadOccupancyRates("cp1", WEEKDAY.MONDAY).error().message)
        // Each hour and rate pair becomes an Occupancy; for example, hour 8 with rate 0.5 becomes
        // Occupancy(8, 0.5).
        assertEquals(listOf(Occupancy(8, 0.5)), api.loadOccupancyRates("cp1", WEEKDAY.MONDAY).blockingFirst())
    }

    @Test
    fun `error responses fail or are passed along`() {
        val denied = """{"data":null,"errors":[{"message":"Not logged in"}]}"""
        // A null data answer with errors makes setFavCp fail with the error's message.
        assertEquals("Not logged in", FavoriteCPApi(TestApollo.canned(denied)).setFavCp("cp1").error().message)

        // Active chargings do not fail on errors. The result holds an empty list, and the error
        // messages are passed along with it.
        val active = ActiveChargingsApi(TestApollo.canned(
            """{"data":{"activeChargings":null},"errors":[{"message":"Unauthorized"}]}"""
        )).loadActiveChargings().blockingFirst()
        assertEquals(emptyList<Any>(), active.data)
        assertEquals(listOf("Unauthorized"), active.errors)

        // An unknown EVSE id gives a ConnectorNotFoundException, with the server message in msg.
        val notFound = StartStopChargingApi(TestApollo.canned(
            """{"data":{"cpByEvseId":null},"errors":[{"message":"Unknown EVSE id"}]}"""
        )).loadConnector("AT*REN*E9999").error() as ConnectorNotFoundException
        assertEquals("Unknown EVSE id", notFound.msg)
    }

    @Test
    fun `charge points of a site are grouped, sites without any are dropped`() {
        // Two sites and three charge points: a and b belong to s1, and c has no site.
        val response = ChargingStationsApi(TestApollo.canned(
            """{"data":{"sitesPagedLocationBased":{"__typename":"PagedSites","data":[${site("s1")},${site("s2")}]},
            "cpsPagedLocationBased":{"__typename":"PagedChargePoints",
            "pagination":{"__typename":"Pagination","totalCount":3},
            "data":[${cp("a", "s1")},${cp("b", "s1")},${cp("c")}]}}}"""
        )).loadStations(PointLatLng(48.2, 16.37), 5.0).blockingFirst()

        // s2 has no charge points and is dropped. a and b are nested under s1, and only c remains
        // at the top level.
        assertEquals(listOf("s1"), response.sites.map { it.id })
        assertEquals(listOf("a", "b"), response.sites[0].cps.map { it.id })
        assertEquals(listOf("c"), response.cps.map { it.id })
        assertEquals(3, response.pagination.totalCount())
    }

    @Test
    fun `a station is converted with details, opening times and connectors`() {
        // The charge point's information block carries opening times, details and contact data.
        // displayHint is set by replacing the null in the generated JSON.
        val station = ChargingApi(TestApollo.canned(
            """{"data":{"cp":${cp("a", more = """"information":{"__typename":"CpInformation",
            "openingTimes":{"__typename":"OpeningTimes","description":"24/7 except holidays",
              "regularHours":[{"__typename":"RegularHours","weekday":"MONDAY",
                "operatingHours":{"__typename":"OperatingHours","begin":"08:00","end":"18:00"}}],
              "exceptionalOpenings":[],
              "exceptionalClosings":[{"__typename":"OperatingPeriod","begin":"2024-12-24T00:00:00","end":"2024-12-24T23:59:00"}]},
            "additional":"Garage","payment":"Card"},
            "contact":{"__typename":"CpContact","phone":"+43 1 234","email":null},"images":["http://img/1.png"]""")}}}"""
                .replace(""""displayHint":null""", """"displayHint":"DISPLAY_ONLY"""")
        )).loadSingleStation("a").blockingFirst()

        assertEquals(DisplayHint.DISPLAY_ONLY, station.displayHint)
        assertEquals("AT*REN*E0001", station.connectors.single().evseId)
        assertEquals("TYPE2", station.connectors.single().connectorType.id)
        val info = station.information!!
        assertEquals("Garage", info.additional)
        assertEquals(WEEKDAY.MONDAY, info.openingTimes!!.regularHours.single().weekday)
        assertEquals("18:00", info.openingTimes!!.regularHours.single().operatingHours.end)
        // Exceptional closing times are parsed into LocalDateTime values.
        assertEquals(LocalDateTime.of(2024, 12, 24, 0, 0), info.openingTimes!!.exceptionalClosings.single().begin)
        assertEquals("+43 1 234", station.contact?.phone)
        assertEquals(listOf("http://img/1.png"), station.images)
    }

    @Test
    fun `expired and inactive cards are filtered out`() {
        // Status and expiry are optional and become JSON null when absent.
        fun card(tag: String, status: String?, expiry: String?) = """{"__typename":"Card","type":"RFID",
            "status":${status?.let { "\"$it\"" }},"tagId":"$tag","label":null,"number":"$tag-no",
            "expiryDate":${expiry?.let { "\"$it\"" }}}"""
        val cards = PaymentCardsApi(TestApollo.canned(
            """{"data":{"cards":{"__typename":"Cards","all":[${card("ok", "ACTIVE", "2099-01-01T00:00:00+01:00")},
            ${card("expired", "ACTIVE", "2020-01-01T00:00:00+01:00")},${card("inactive", "INACTIVE", null)},
            ${card("blocked", "BLOCKED", null)},${card("plain", null, null)}]}}}"""
        )).loadAvailablePaymentCards().blockingFirst()
        // The result keeps the active card with a future expiry and the card with neither status
        // nor expiry. The expired, inactive and blocked cards are removed.
        assertEquals(listOf("ok", "plain"), cards.map { it.tokenId })
        // A null label is expected to become an empty alias.
        assertEquals("", cards[0].alias)

        // A charging card without a rate has the rate given as JSON null.
        fun chargingCard(tag: String, expiry: String, rate: Boolean) = """{"__typename":"ChargingCard","tagId":"$tag",
            "label":"$tag","number":"1","expiryDate":"$expiry",
            "rate":${if (rate) """{"__typename":"Rate","description":"0.30/kWh","shortDescription":"AC"}""" else "null"}}"""
        val tariffs = PaymentCardsApi(TestApollo.canned(
            """{"data":{"cardsForCharging":[${chargingCard("ok", "2099-01-01T00:00:00Z", true)},
            ${chargingCard("expired", "2020-01-01T00:00:00Z", true)},${chargingCard("norate", "2099-01-01T00:00:00Z", false)}]}}"""
        )).loadAvailableTariffs("c1").blockingFirst()
        // Only the card that is unexpired and has a rate remains, and its short description comes
        // from that rate.
        assertEquals(listOf("ok"), tariffs.map { it.paymentCard.tokenId })
        assertEquals("AC", tariffs[0].shortDescription)
    }

    @Test
    fun `direct payment status is mapped exactly, without message it fails`() {
        // The message and chargeLogId fields are optional.
        fun status(status: String, message: String?, id: String?) = """{"data":{"directPaymentChargingStatus":
            {"__typename":"DirectPaymentChargingStatus","status":"$status",
            "message":${message?.let { "\"$it\"" }},"chargeLogId":${id?.let { "\"$it\"" }}}}}"""
        // Four answers for four polls: pending, started with an id, a status in different letter
        // case, and started without a message.
        val api = PaymentCardsApi(TestApollo.canned(
            status("pending", "Waiting", null), status("started", "Charging", "cl1"),
            status("Started", "Charging", null), status("started", null, "cl1")
        ))
        // The same Observable is subscribed for each poll, and each subscription receives the next
        // canned answer.
        val poll = api.directPaymentChargingStatus("AT*REN*E0001", "t1")
        assertEquals(ChargingStatus.PENDING, poll.blockingFirst().status)
        val started = poll.blockingFirst()
        assertEquals(ChargingStatus.STARTED, started.status)
        assertEquals("cl1", started.chargeLogId)
        // Status mapping is case sensitive, so a capitalised status maps to unknown.
        assertEquals(ChargingStatus.UNKNOWN, poll.blockingFirst().status)
        // A missing message is expected to fail the stream with NoSuchElementException.
        assertTrue(poll.error() is NoSuchElementException)
    }
}
