/*
 * Plain JUnit tests for charging station model rules, with no Android runtime. A builder fills
 * every ChargingStation field with fixed values and lets each test vary only the status, address
 * parts and connectors. The tests cover weekday ids and isToday, withDirection, the joining in
 * fullAddress, the mapping from raw status to ChargingSimpleState, and when a filter option
 * matches a station.
 */
package com.renmedex.model

import com.renmedex.model.charging.ChargingConnector
import com.renmedex.model.charging.ChargingSimpleState
import com.renmedex.model.charging.ChargingState
import com.renmedex.model.charging.ChargingStation
import com.renmedex.model.charging.ConnectorType
import com.renmedex.model.charging.WEEKDAY
import com.renmedex.model.charging.isToday
import com.renmedex.model.misc.FilterConfigOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.threeten.bp.LocalDate

class ModelRulesTest {

    /**
     * Connectors are given as type-to-status pairs. Each connector gets the id c plus its index
     * and an EVSE id ending in the same index, so two pairs become c0 and c1.
     */
    private fun station(
        status: String? = "AVAILABLE",
        address: String? = "Hauptstrasse 1",
        zip: String? = "1010",
        city: String? = "Wien",
        connectors: List<Pair<String, String>> = listOf("TYPE2" to "AVAILABLE")
    ) = ChargingStation(
        "cp1", "Station", 48.2, 16.37, ChargingState(status), false, false,
        address, city, zip, "AT", null, null, emptyList(),
        connectors.mapIndexed { i, (type, state) ->
            ChargingConnector("c$i", "AT*REN*E$i", ChargingState(state), ConnectorType(type))
        },
        null
    )

    @Test
    fun isTodayHoldsOnlyForTodaysWeekday() {
        val today = LocalDate.now().dayOfWeek
        // Exactly one weekday must report isToday: the one whose name matches the current day of
        // the week.
        assertEquals(listOf(WEEKDAY.valueOf(today.name)), WEEKDAY.values().filter { it.isToday() })
        // Ids count from Sunday as 0 to Saturday as 6.
        assertEquals(0, WEEKDAY.SUNDAY.id)
        assertEquals(6, WEEKDAY.SATURDAY.id)
    }

    @Test
    fun withDirectionSetsAndClearsRouteOnly() {
        val plain = station()
        val routed = plain.withDirection(1234.0, listOf("abc", "def"))
        assertEquals(1234.0, routed.lastKnownDistanceInMeters!!, 0.0)
        assertEquals(listOf("abc", "def"), routed.lastKnownRoutePolylinePoints)
        // Clearing both route fields on the routed copy must give back the original, so
        // withDirection changes no other field.
        assertEquals(plain, routed.copy(lastKnownDistanceInMeters = null, lastKnownRoutePolylinePoints = null))

        val cleared = routed.withDirection(null, null)
        assertNull(cleared.lastKnownDistanceInMeters)
        assertNull(cleared.lastKnownRoutePolylinePoints)
    }

    @Test
    fun fullAddressJoinsStreetZipAndCitySkippingBlanks() {
        // The street comes first, followed by zip and city joined by a space. Blank or missing
        // parts are skipped, and with nothing left the result is an empty string.
        assertEquals("Hauptstrasse 1, 1010 Wien", station().fullAddress)
        assertEquals("Hauptstrasse 1, Wien", station(zip = null).fullAddress)
        assertEquals("1010 Wien", station(address = " ").fullAddress)
        assertEquals("Hauptstrasse 1", station(zip = "", city = null).fullAddress)
        assertEquals("", station(address = null, zip = null, city = null).fullAddress)
    }

    @Test
    fun simpleStateMapsRawStatus() {
        fun simple(raw: String?) = ChargingState(raw).simpleState
        assertEquals(ChargingSimpleState.AVAILABLE, simple("AVAILABLE"))
        // Status matching ignores letter case.
        assertEquals(ChargingSimpleState.AVAILABLE, simple("available"))
        assertEquals(ChargingSimpleState.OCCUPIED, simple("OCCUPIED"))
        // RESERVED counts as occupied.
        assertEquals(ChargingSimpleState.OCCUPIED, simple("RESERVED"))
        // Anything else, including an empty string and null, maps to unavailable. The raw value is
        // used as the assertion message to show which case failed.
        listOf("UNAVAILABLE", "UNKNOWN", "", null).forEach {
            assertEquals("$it", ChargingSimpleState.UNAVAILABLE, simple(it))
        }
    }

    @Test
    fun disabledOptionMatchesWhenEveryConnectorHasItsSlug() {
        fun option(slug: String) = FilterConfigOption(slug, slug, null, false)
        val type2Busy = "TYPE2" to "OCCUPIED"
        val ccsFree = "CCS" to "AVAILABLE"
        // by connector type id
        assertTrue(option("type2").matches(station(connectors = listOf(type2Busy, "TYPE2" to "AVAILABLE"))))
        // A single connector of another type is enough to prevent a match.
        assertFalse(option("TYPE2").matches(station(connectors = listOf(type2Busy, ccsFree))))
        // by connector status
        assertTrue(option("OCCUPIED").matches(station(connectors = listOf(type2Busy, "CCS" to "OCCUPIED"))))
        // A status slug also needs every connector to be in that state; one free connector
        // prevents a match.
        assertFalse(option("OCCUPIED").matches(station(connectors = listOf(type2Busy, ccsFree))))
        // a station without connectors is never hidden
        assertFalse(option("TYPE2").matches(station(connectors = emptyList())))
    }
}
