/*
 * Robolectric tests of the map screen, reached through MainActivity's single MapFragment. They
 * cover the region's markers and the filter's effect on them, station cards in the Epoxy carousel,
 * favourites, active and roaming charging cards, load errors, opening station details and
 * searching for a place. open() builds the activity, finds the fragment and captures the GoogleMap
 * through getMapAsync, so the map is only usable after open. The marker helpers read map.markers
 * and call the map's click listener directly. The card helpers read data from the carousel's Epoxy
 * models and bound views from its view holders. PlatformServer and DirectionsServer are started
 * before each test, and one test stops and restarts PlatformServer itself.
 */
package com.renmedex.app.features.map

import android.Manifest
import android.graphics.drawable.GradientDrawable
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.ItemTouchHelper
import com.airbnb.epoxy.Carousel
import com.airbnb.epoxy.EpoxyControllerAdapter
import com.apollographql.apollo.rx2.Rx2Apollo
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.renmedex.app.MainActivity
import com.renmedex.app.base.awaitMain
import com.renmedex.app.base.epoxy.CommonViewHolder
import com.renmedex.app.base.misc.NumberUtils
import com.renmedex.app.charging_start.tarifs.TarifPickerActivity
import com.renmedex.app.charging_stop.stop.ChargingStopActivity
import com.renmedex.app.feature.stationdetail.StationDetailActivity
import com.renmedex.app.features.map.cards.MapCardActiveChargingModel_
import com.renmedex.app.features.map.cards.MapCardChargingStationModel_
import com.renmedex.app.features.map.cards.MapCardRoamingStationModel_
import com.renmedex.app.features.map.ui.MapFragment
import com.renmedex.app.filter.config.ui.FilterConfigActivity
import com.renmedex.model.charging.ChargingConnector
import com.renmedex.model.charging.ChargingState
import com.renmedex.model.charging.ConnectorType
import com.renmedex.model.charging.ChargingStation
import com.renmedex.model.charging.OpeningTimes
import com.renmedex.model.charging.OperatingHours
import com.renmedex.model.charging.OperatingTime
import com.renmedex.model.charging.RegularHours
import com.renmedex.model.charging.StationInformation
import com.renmedex.model.charging.WEEKDAY
import com.renmedex.networking.TestApollo
import com.renmedex.networking.queries.graphql.StartChargingMutation
import com.renmedex.stubs.directions.DirectionsServer
import com.renmedex.stubs.platform.PlatformServer
import kotlinx.android.synthetic.main.item_mapcard_station.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.threeten.bp.LocalDateTime
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.Locale

/** Geocoder's answer: one place named after the query, at Schönbrunn. */
@Implements(Geocoder::class)
class PlaceGeocoder {
    @Implementation
    fun getFromLocationName(name: String, max: Int, listener: Geocoder.GeocodeListener) = listener.onGeocode(
        mutableListOf(Address(Locale.ROOT).apply { latitude = 48.1845; longitude = 16.312; setAddressLine(0, "$name, Wien") })
    )
}

@RunWith(RobolectricTestRunner::class)
class MapTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by open(). Later tests use it to read started activities and to pause and resume the
     * screen.
     */
    private lateinit var activity: ActivityController<MainActivity>
    private lateinit var map: GoogleMap
    private lateinit var f: MapFragment

    @Before
    fun servers() {
        PlatformServer.start()
        PlatformServer.reset()
        // Started so that route distances for the cards can be computed.
        DirectionsServer.start()
    }

    private fun open() {
        // setup() brings MainActivity to resumed, so its fragments and their views exist.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        f = activity.get().supportFragmentManager.fragments.filterIsInstance<MapFragment>().single()
        view<MapView>(R.id.mapView).getMapAsync { map = it }
    }

    /**
     * The !! makes a missing view id fail the test at once.
     */
    private fun <T : View> view(id: Int): T = f.requireView().findViewById(id)!!
    private fun marker(title: String) = map.markers.firstOrNull { it.title == title }
    /**
     * Waits until the marker exists, then invokes the map's marker click listener the way a tap on
     * the marker would.
     */
    private fun click(title: String) {
        awaitMain { marker(title) != null }
        map.markerClickListener!!.onMarkerClick(marker(title)!!)
    }

    /**
     * The models the carousel's Epoxy adapter currently holds. They are read for data without
     * needing any bound view.
     */
    private fun cards() = (view<Carousel>(R.id.rvCardPager).adapter as EpoxyControllerAdapter).copyOfModels
    private fun stations() = cards().filterIsInstance<MapCardChargingStationModel_>().map { it.station().label }
    /**
     * Gives null while no view holder is bound at that position, for example before layout or for
     * a card that is off screen.
     */
    private fun card(i: Int) = view<Carousel>(R.id.rvCardPager).findViewHolderForAdapterPosition(i)?.itemView

    @Test
    fun `the visible region's stations and sites show as markers, less the filtered ones`() {
        open()
        // Waits until all three markers are present, because markers arrive after the region's
        // stations load.
        awaitMain { listOf("Stephansplatz", "Karlsplatz", "Parkgarage Oper").all { marker(it) != null } }
        assertNull(marker("Schönbrunn")) // outside the region
        assertNull(marker("Parkgarage Oper, Level -1")) // shown by its site
        view<View>(R.id.btnSearchFilter).performClick()
        assertEquals(FilterConfigActivity::class.java.name, shadowOf(activity.get()).nextStartedActivity.component!!.className)
        // The filter activity is built separately, because the started intent is only checked for
        // its class name.
        val filter = Robolectric.buildActivity(FilterConfigActivity::class.java).setup().get()
        val options = filter.findViewById<android.view.ViewGroup>(R.id.vFilterOptions)!!
        // Finds the option whose text is "Out of order" among the options' children. It is
        // recomputed on each call because the options appear asynchronously.
        val outOfOrder = { (0 until options.childCount).map(options::getChildAt).firstOrNull { (it as? TextView)?.text?.toString() == "Out of order" } }
        awaitMain { outOfOrder() != null }
        outOfOrder()!!.performClick()
        filter.findViewById<View>(R.id.btnFilterApply)!!.performClick()
        // After the filter is applied, Karlsplatz's marker is gone while Stephansplatz's remains.
        awaitMain { marker("Karlsplatz") == null && marker("Stephansplatz") != null }
    }

    @Test
    fun `a marker's card shows the route distance and today's closing time`() {
        // Location permission, an enabled GPS provider and a simulated fix in the city centre give
        // the card a user position to measure the route from.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.2082; longitude = 16.3738; time = System.currentTimeMillis() })
        open()
        click("Stephansplatz")
        awaitMain { card(0)?.txtDistance?.text?.isNotEmpty() == true }
        // The expected distance comes from the card's own model, so this checks the formatting and
        // not the route length itself.
        val m = cards().filterIsInstance<MapCardChargingStationModel_>().single().station().lastKnownDistanceInMeters!!
        assertEquals(app.getString(R.string.charging_card_distance, NumberUtils.formatDistance(m)), card(0)!!.txtDistance.text.toString())
        val today = LocalDate.now()
        // On two fixed calendar days the exceptional hours apply: on one the station is closed, on
        // the other it closes at 16:00. On any other day the weekday rule applies, with Sunday
        // closed, Saturday 20:00 and other days 22:00.
        val end = when (today.toString()) {
            "2026-12-24" -> null
            "2027-01-10" -> "16:00"
            else -> when (today.dayOfWeek) { DayOfWeek.SUNDAY -> null; DayOfWeek.SATURDAY -> "20:00"; else -> "22:00" }
        }
        // A null closing time means the card reads closed now.
        assertEquals(end?.let { app.getString(R.string.charging_card_time, it) } ?: app.getString(R.string.detail_info_opening_closed_now), card(0)!!.txtTime.text.toString())
        // The clicked marker switches to the selected-marker icon.
        assertEquals(R.drawable.ic_marker_selected, marker("Stephansplatz")!!.icon!!.resId)
    }

    @Test
    fun `exceptions count on their date, a closing reads closed, a plug without icon is left out`() {
        // The themed context lets the card layout resolve the app theme's attributes when inflated
        // outside an activity.
        val ctx = ContextThemeWrapper(app, R.style.AppTheme)
        val now = LocalDateTime.now()
        // Builds a station open 06:00 to 22:00 on every weekday with the given exceptional
        // openings and closings and two plugs, TYPE2 and SCHUKO. It binds a card model into a view
        // holder inflated by hand, checks that only one connector view is shown, and returns the
        // time text.
        fun time(openings: List<OperatingTime>, closings: List<OperatingTime>): String {
            val hours = OpeningTimes(WEEKDAY.values().map { RegularHours(it, OperatingHours("06:00", "22:00")) }, "", openings, closings)
            val station = ChargingStation("cp", "A", 48.0, 16.0, ChargingState("AVAILABLE"), false, false, null, null, null, null,
                StationInformation(hours, null, null), null, emptyList(),
                listOf("TYPE2", "SCHUKO").map { ChargingConnector(it, it, ChargingState("AVAILABLE"), ConnectorType(it)) }, null)
            val model = MapCardChargingStationModel_().station(station)
            val holder = CommonViewHolder().apply { itemView = LayoutInflater.from(ctx).inflate(model.layout, null) }
            model.bind(holder)
            assertEquals(1, holder.itemView.vCardStationConnectors.childCount)
            return holder.itemView.txtTime.text.toString()
        }
        // For example, an opening from 08:00 to 16:05 today makes the card close at 16:05, the
        // same entry used as a closing makes it read closed, and entries dated a year ago are
        // ignored, which falls back to 22:00.
        val today = listOf(OperatingTime(now.withHour(8), now.withHour(16).withMinute(5)))
        val lastYear = listOf(OperatingTime(now.minusYears(1), now.minusYears(1)))
        assertEquals(app.getString(R.string.charging_card_time, "16:05"), time(today, emptyList()))
        assertEquals(app.getString(R.string.detail_info_opening_closed_now), time(emptyList(), today))
        assertEquals(app.getString(R.string.charging_card_time, "22:00"), time(lastYear, lastYear))
    }

    @Test
    fun `a group's cards, cleared by a map tap and by swiping down`() {
        open()
        awaitMain { marker("Stephansplatz") != null }
        // At zoom 10 the stations collapse into a group marker, whose title is built with the
        // count 4.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(48.2082, 16.3738), 10f))
        click(app.getString(R.string.map_group_title, 4))
        awaitMain { stations().toSet() == setOf("Stephansplatz", "Rathausplatz", "Karlsplatz", "Parkgarage Oper, Level -1", "Parkgarage Oper, Level -2") }
        // A tap on an empty point of the map clears the cards and hides the carousel.
        map.mapClickListener!!.onMapClick(LatLng(0.0, 0.0))
        awaitMain { cards().isEmpty() && view<View>(R.id.rvCardPager).visibility == View.GONE }

        // At zoom 13 the stations show as separate markers again, so Stephansplatz's own marker
        // can be clicked.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(48.2082, 16.3738), 13f))
        click("Stephansplatz")
        awaitMain { card(0) != null }
        val rv = view<Carousel>(R.id.rvCardPager)
        // The swipe is simulated by reading ItemTouchHelper's private mCallback and calling
        // onSwiped with DOWN directly, instead of sending touch events.
        val helper = (0 until rv.itemDecorationCount).map(rv::getItemDecorationAt).filterIsInstance<ItemTouchHelper>().single()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(rv.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.DOWN)
        awaitMain { cards().isEmpty() }
    }

    @Test
    fun `a card's star makes the station a favourite`() {
        open()
        // Logging in first lets the star set the favourite.
        f.loginService.login("driver@example.com", "secret").blockingLast()
        click("Stephansplatz")
        awaitMain { card(0) != null }
        card(0)!!.btnFav.performClick()
        // The card's star is identified by the fill colour of the full-star drawable.
        val full = (app.getDrawable(R.drawable.ic_star_full) as GradientDrawable).color!!.defaultColor
        awaitMain { (card(0)?.btnFav?.drawable as? GradientDrawable)?.color?.defaultColor == full }
        // The card's model also carries the favourite flag afterwards.
        assertTrue(cards().filterIsInstance<MapCardChargingStationModel_>().single().station().isFavourite)
    }

    @Test
    fun `active and roaming charges get their cards, the roaming one starts and stops`() {
        // Before the map opens, a charge is started with the company session on connector con-1,
        // so an active charging already exists.
        Rx2Apollo.from(TestApollo.client("session-company").mutate(
            StartChargingMutation.builder().connectorId("con-1").tagId("TAG-0004").build()
        )).blockingFirst()
        open()
        f.loginService.login("company@example.com", "secret").blockingLast()
        // The activity is paused and resumed after login, and then both charging cards are
        // awaited.
        activity.pause().resume()
        awaitMain { cards().size == 2 }
        assertEquals("Stephansplatz", cards().filterIsInstance<MapCardActiveChargingModel_>().single().activeCharging().stationLabel)
        assertEquals("Partner station Linz", cards().filterIsInstance<MapCardRoamingStationModel_>().single().roamingCharging().stationLabel)
        // Scrolling binds the second card, which is the roaming one, so its buttons can be
        // clicked.
        view<Carousel>(R.id.rvCardPager).scrollToPosition(1)
        awaitMain { card(1) != null }
        card(1)!!.findViewById<View>(R.id.btnStartChargingRoaming).performClick()
        // The roaming start button opens the tariff picker.
        assertEquals(TarifPickerActivity::class.java.name, shadowOf(activity.get()).nextStartedActivity.component!!.className)
        card(1)!!.findViewById<View>(R.id.btnStopChargingRoaming).performClick()
        // The roaming stop button opens the charging stop screen.
        assertEquals(ChargingStopActivity::class.java.name, shadowOf(activity.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun `a failed load shows the error card until retried`() {
        open()
        awaitMain { marker("Stephansplatz") != null }
        // With the server stopped, moving the camera to a new region makes the station load fail,
        // and the error layout is shown.
        PlatformServer.stop()
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(47.0723, 15.4166), 13f))
        awaitMain { view<View>(R.id.layoutMapError).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.network_error_loading_stations_failed), view<TextView>(R.id.tvMapErrorMessage).text.toString())
        PlatformServer.start()
        // After the server restarts, retry loads the new region's stations and hides the error
        // layout again.
        view<View>(R.id.btMapRetry).performClick()
        awaitMain { marker("Graz Hauptbahnhof") != null }
        assertEquals(View.GONE, view<View>(R.id.layoutMapError).visibility)
    }

    @Test
    fun `a station's card opens its details`() {
        open()
        click("Stephansplatz")
        awaitMain { card(0) != null }
        card(0)!!.performClick()
        val started = shadowOf(activity.get()).nextStartedActivity
        assertEquals(StationDetailActivity::class.java.name, started.component!!.className)
        // The station id travels in the ARG_UID extra.
        assertEquals("cp-1", started.getStringExtra(StationDetailActivity.ARG_UID))
    }

    @Test
    @Config(shadows = [PlaceGeocoder::class])
    fun `a place found moves the map there and marks it`() {
        open()
        view<EditText>(R.id.etSearch).setText("Schloss")
        // The results list lives in a child fragment and is looked up again on each call, since it
        // appears only after the query.
        val list = { f.childFragmentManager.findFragmentById(R.id.vSearchResults)?.view as? ListView }
        awaitMain { list()?.adapter?.count == 1 }
        assertEquals("Schloss, Wien", list()!!.adapter.getItem(0))
        // Only the position argument matters here. The view and id are null and 0.
        list()!!.performItemClick(null, 0, 0)
        // The camera moves to the geocoded point, a search-icon marker is placed there, and the
        // map stays visible.
        awaitMain { map.cameraPosition.target == LatLng(48.1845, 16.312) }
        assertTrue(map.markers.any { it.icon?.resId == R.drawable.ic_marker_search })
        assertEquals(View.VISIBLE, view<View>(R.id.mapView).visibility)
        // The moved region then loads the stations around the place, such as Schönbrunn, which the
        // first test showed was outside the starting region.
        awaitMain { marker("Schönbrunn") != null }
    }
}
