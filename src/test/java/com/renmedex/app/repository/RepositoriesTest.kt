/*
 * Robolectric tests that wire the repositories directly instead of through the UI. They cover
 * station and site loading under filter settings, rollback of a refused favourite change, filter
 * presets, the split of active chargings, and the caching of route directions. All tests share an
 * in-memory Room database, one AppSchedulers and a TestLogin whose Apollo client and login service
 * feed the station repository. Some tests use TestApollo clients instead, including ones that
 * return canned JSON. Streams are awaited through a filter with a ten-second timeout.
 */
package com.renmedex.app.repository

import androidx.room.Room
import com.renmedex.app.base.AppSchedulers
import com.renmedex.app.base.auth.TestLogin
import com.renmedex.app.features.directions.Directions
import com.renmedex.app.storage.AppDatabase
import com.renmedex.model.PointLatLng
import com.renmedex.model.misc.CHARGING_TYPE
import com.renmedex.model.misc.FilterConfig
import com.renmedex.model.misc.FilterConfigOption
import com.renmedex.model.misc.FilterSettings
import com.renmedex.model.misc.LatLngBounds
import com.renmedex.networking.TestApollo
import com.renmedex.networking.services.ActiveChargingsApi
import com.renmedex.networking.services.ChargingApi
import com.renmedex.networking.services.ChargingStationsApi
import com.renmedex.networking.services.FavoriteCPApi
import com.renmedex.stubs.directions.DirectionsServer
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    private val login = TestLogin()
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * allowMainThreadQueries is needed because the tests make blocking DAO calls on the test
     * thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).allowMainThreadQueries().build()
    private val schedulers = AppSchedulers()
    private val settings = FilterSettingsRepository(db.filterSettingsDao(), schedulers)
    /**
     * Used as the station repository's directions source and in the directions test.
     */
    private val directions = DirectionsRepository(schedulers, Directions(ctx))
    private val vienna = PointLatLng(48.2082, 16.3738)
    private val region = LatLngBounds(PointLatLng(48.19, 16.35), PointLatLng(48.215, 16.38))

    /**
     * favApi can be swapped so a test can pass a client that returns canned replies.
     */
    private fun stations(favApi: FavoriteCPApi = FavoriteCPApi(login.apollo)) = ChargingStationRepository(
        ChargingStationsApi(login.apollo), ChargingApi(login.apollo), favApi, schedulers, settings, directions,
        db.chargingStationDao(), db.chargingStationGroupDao(), login.service
    )

    /**
     * Blocks until the first value that passes test. If none arrives within ten seconds, the
     * timeout error is thrown.
     */
    private fun <T> Observable<T>.await(test: (T) -> Boolean): T = filter(test).timeout(10, TimeUnit.SECONDS).blockingFirst()

    /**
     * Reads the cached favourite flag from the DAO within region. first throws if the id is not
     * cached.
     */
    private fun favourite(id: String) = db.chargingStationDao().stationsInRegion(region).blockingFirst().first { it.id == id }.isFavourite

    @Test
    fun `stations of the region are loaded, disabled filter options hide theirs`() {
        val repo = stations()
        login.service.login("driver@example.com", "secret").blockingLast()
        repo.loadStationsAndSites(vienna, 50.0, region) // before anyone listens
        // The ReplaySubjects subscribe after the load and keep every emission, so await can still
        // see lists that were emitted earlier.
        val ids = ReplaySubject.create<List<String>>().also { s -> repo.chargingStations.map { it.map { cp -> cp.id }.sorted() }.subscribe(s) }
        val sites = ReplaySubject.create<List<String>>().also { s -> repo.sites.map { it.map { site -> site.id } }.subscribe(s) }
        ids.await { it == listOf("cp-1", "cp-4", "cp-5") }
        sites.await { it == listOf("site-1") }

        // The fourth FilterConfigOption argument is false only for UNAVAILABLE. Saving this
        // setting leaves cp-1 and cp-4 and drops cp-5.
        val status = FilterConfig("status", "Availability", "MULTIPLE",
            listOf("AVAILABLE", "OCCUPIED", "UNAVAILABLE").map { FilterConfigOption(it, it, null, it != "UNAVAILABLE") })
        settings.saveSettings(FilterSettings(listOf(status))).blockingAwait()
        ids.await { it == listOf("cp-1", "cp-4") }
        // the server's answer replaces the cached stations, an empty one too
        val plug = FilterConfig("plug", "Plug type", "MULTIPLE",
            listOf("TYPE2", "CCS", "CHADEMO").map { FilterConfigOption(it, it, null, it == "CHADEMO") })
        settings.saveSettings(FilterSettings(listOf(plug))).blockingAwait()
        repo.chargingStations.await { it.isEmpty() }
        repo.stopPolling()
    }

    @Test
    fun `a refused favourite change is rolled back`() {
        // Fills the cache with the stations the driver client loads around the centre, within
        // region.
        db.chargingStationDao().upsertAndDeleteRemoved(ChargingStationsApi(TestApollo.driver()).loadStations(vienna, 5.0).blockingFirst().cps, region)
        // With the driver client, setting the favourite returns true and the cache marks cp-1 as a
        // favourite.
        assertEquals(true, stations(FavoriteCPApi(TestApollo.driver())).setFavCp("cp-1").blockingFirst())
        assertTrue(favourite("cp-1"))
        // Each canned reply names the favourite state the server reports after the change: the
        // unset reply still says true, the set reply says false.
        val refusing = FavoriteCPApi(TestApollo.canned(
            """{"data":{"unsetFavouriteCp":{"__typename":"ChargePoint","id":"cp-1","isFavourite":true}}}""",
            """{"data":{"setFavouriteCp":{"__typename":"ChargePoint","id":"cp-1","isFavourite":false}}}"""
        ))
        assertEquals(true, stations(refusing).unsetFavCp("cp-1").blockingFirst())
        assertTrue(favourite("cp-1"))
        assertEquals(false, stations(refusing).setFavCp("cp-1").blockingFirst())
        // After each change the cache holds the server's reported flag, not the requested one. The
        // unset leaves it true, and the set leaves it false.
        assertEquals(false, favourite("cp-1"))
    }

    @Test
    fun `presets are saved, updated and removed`() {
        val repo = FilterPresetsRepository(schedulers, db.filterSettingsDao(), db.filterPresetDao())
        val plug = FilterSettings(listOf(FilterConfig("plug", "Plug", "MULTIPLE", listOf(FilterConfigOption("CCS", "CCS", "ccs", false)))))
        repo.savePreset("Fast", plug).blockingAwait()
        // savePreset yields one preset whose settings equal those saved.
        val saved = repo.presets.await { it.isNotEmpty() }.single()
        assertEquals(plug, saved.settings)
        // The update renames the preset and replaces its settings, both seen in the next presets
        // emission.
        repo.updatePreset(saved.uid, "Faster", FilterSettings.EMPTY_SETTINGS).blockingAwait()
        assertEquals(FilterSettings.EMPTY_SETTINGS, repo.presets.await { it.singleOrNull()?.name == "Faster" }.single().settings)
        repo.removePreset(saved.uid).blockingAwait()
        repo.presets.await { it.isEmpty() }
    }

    @Test
    fun `active chargings are split into own and roaming`() {
        // Builds one ChargeLog JSON object of the given type, which the canned activeChargings
        // reply below uses.
        fun charging(id: String, type: String) = """{"__typename":"ChargeLog","id":"$id","sessionId":"s$id","type":"$type",
            "dateStart":"2026-01-01T10:00:00+01:00","stationId":"cp-1","stationLabel":"x","stationAddress":"y","connector":null}"""
        val repo = ActiveChargingsRepo(ActiveChargingsApi(TestApollo.canned(
            """{"data":{"activeChargings":[${charging("1", "INTERNAL")},${charging("2", "ROAMING")}]}}""")), schedulers)
        repo.startPolling()
        // Of one INTERNAL and one ROAMING charging, activeChargings keeps only id 1,
        // roamingChargings keeps the ROAMING one, and the combined stream has both.
        assertEquals(listOf("1"), repo.activeChargings.blockingFirst().map { it.uid })
        assertEquals(listOf(CHARGING_TYPE.ROAMING), repo.roamingChargings.blockingFirst().map { it.type })
        assertEquals(2, repo.activeAndRoamingChargings.blockingFirst().size)
        repo.disposePolling()
    }

    @Test
    fun `directions are cached by the rounded user location`() {
        DirectionsServer.start()
        val station = ChargingStationsApi(TestApollo.driver()).loadStations(vienna, 5.0).blockingFirst().cps.first { it.id == "cp-1" }
        // The first refresh for a user location emits one direction. Its route is longer than 900
        // and has two polyline points.
        assertEquals(1, directions.refreshCpDirection(station, PointLatLng(48.2, 16.37)).toList().blockingGet().size)
        val first = directions.cpDirections().blockingFirst().getValue("cp-1")
        assertTrue(first.routeDistance!! > 900)
        assertEquals(2, first.routePolylinePoints!!.size)
        // A position only 0.00004 degrees away rounds to the cached location, so nothing is
        // emitted. One 0.01 degrees away is fetched again.
        assertEquals(0, directions.refreshCpDirection(station, PointLatLng(48.20004, 16.37004)).toList().blockingGet().size)
        assertEquals(1, directions.refreshCpDirection(station, PointLatLng(48.21, 16.37)).toList().blockingGet().size)
    }
}
