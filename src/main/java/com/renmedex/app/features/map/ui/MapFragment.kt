/*
 * Shows charging stations and sites on a Google map, with a carousel of station cards, a search
 * overlay and an active-charging summary. onViewCreated wires everything once: the MapView is
 * wrapped in a DisplayMap, presenter streams turn station and site data into cluster markers, and
 * camera movements are debounced into station loads by visible region. Taps on markers, groups,
 * the map or a swiped card change the selected cards and restart per-selection polling held in
 * stationPollingDisposable. Subscriptions live in three CompositeDisposables with different
 * lifetimes: pause, view, and the current selection. Every MapView lifecycle callback is forwarded
 * by hand, and its saved state is kept under ICICLE_MAP.
 */
package com.renmedex.app.features.map.ui

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.Carousel
import com.davidmedenjak.auth.manager.OAuthAccountManager
import com.google.android.gms.maps.MapView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.greenmountainenergy.gme.custom.CirclePagerIndicatorDecoration
import com.renmedex.app.base.AppSchedulers
import com.renmedex.app.base.BaseFragment
import com.renmedex.app.base.IMainActivity
import com.renmedex.app.base.LocationProvider
import com.renmedex.app.base.auth.LoginService
import com.renmedex.app.base.extensions.dpToPx
import com.renmedex.app.base.extensions.retryAfter
import com.renmedex.app.base.permission.PermissionManager
import com.renmedex.app.base.permission.granted
import com.renmedex.app.base.pref.GeneralSettings
import com.renmedex.app.feature.stationdetail.StationDetailActivity
import com.renmedex.app.features.map.R
import com.renmedex.app.features.map.DisplayMap
import com.renmedex.app.features.map.cached.CachedDisplayMap
import com.renmedex.app.features.map.cards.MapCardChargingStationModel
import com.renmedex.app.features.map.cards.MapCardsController
import com.renmedex.app.features.map.clustering.SelectableClusterManager
import com.renmedex.app.features.map.extension.handleLocationAndPermissionErrors
import com.renmedex.app.features.map.extension.observeMap
import com.renmedex.app.features.map.model.CameraUpdate
import com.renmedex.app.features.map.model.Insets
import com.renmedex.app.features.map.model.MarkerMapElement
import com.renmedex.app.features.map.presenter.DefaultMapPresenter
import com.renmedex.app.features.map.search.MapSearchFragment
import com.renmedex.app.features.map.viewmodel.MapDataViewModel
import com.renmedex.app.features.map.viewmodel.MapViewModel
import com.renmedex.app.filter.config.ui.FilterConfigActivity
import com.renmedex.app.ui.components.searchfilter.SearchFilterFieldView
import com.renmedex.app.ui.components.view.ActivityStartButton
import com.renmedex.app.ui.extensions.showErrorDialog
import com.renmedex.model.PointLatLng
import com.renmedex.model.branding.BrandingConfig
import com.renmedex.model.branding.FeatureConfig
import com.renmedex.model.charging.ChargingStation
import com.renmedex.model.data.Resource
import com.renmedex.qrcode.QrScanActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber

/**
 * Hosts the map screen; injected fields must be set before onViewCreated, since all of them are
 * lateinit and read there.
 */
class MapFragment : BaseFragment() {

    @Inject
    lateinit var schedulers: AppSchedulers
    @Inject
    lateinit var locationProvider: LocationProvider
    @Inject
    lateinit var brandingConfig: BrandingConfig
    @Inject
    lateinit var loginService: LoginService

    @Inject
    lateinit var accountManager: OAuthAccountManager

    @Inject
    lateinit var permissionManager: PermissionManager

    @Inject
    lateinit var generalSettings: GeneralSettings
    @Inject
    lateinit var featureConfig: FeatureConfig

    /**
     * Wraps the MapView once it is ready; marker clicks, map clicks, camera positions and insets
     * all go through it.
     */
    private lateinit var displayMap: DisplayMap
    /**
     * Epoxy controller for the card carousel; built in onViewCreated and read by the swipe
     * callback, the selection methods and the favourite toggle, so none of them may run earlier.
     */
    private lateinit var controller: MapCardsController

    private var doInsetForCharging = false
    private var doInsetForSelection = false
    /**
     * Cleared in onDestroyView so a recreated view can reuse it, and disposed in onDestroy; after
     * dispose, anything added is disposed at once.
     */
    private val ondestroyDisposables = CompositeDisposable()
    /**
     * Only holds the resumePolling subscription; cleared at the start of onPause.
     */
    private val onPauseDisposables = CompositeDisposable()
    /**
     * Holds only the polling for the current card selection; it is cleared before each new
     * selection, on map click and on view destruction.
     */
    private val stationPollingDisposable = CompositeDisposable()
    /**
     * Both view models are taken from the activity, so they outlive this fragment's view and are
     * shared with anything else that fetches them from the same activity.
     */
    private lateinit var mapViewModel: MapViewModel
    private lateinit var mapDataViewModel: MapDataViewModel
    /**
     * Assigned in configMap's getMapAsync callback, so it exists only once the GoogleMap is ready;
     * marker streams and clicks use it afterwards.
     */
    lateinit var clusterManager: SelectableClusterManager

    private val defaultMapInset by lazy { Insets(bottom = requireContext().dpToPx(104F)) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    /**
     * Runs the whole setup; the call order matters, since setupSearchView and later steps use
     * displayMap, and setupSwipingDown needs controller to be built first.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The header takes both the top and bottom system insets as padding, while the footer
        // takes only the bottom inset; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            val insetTop = insets.systemWindowInsetTop
            val insetBottom = insets.systemWindowInsetBottom
            requireView().findViewById<LinearLayout>(R.id.mapHeader)
                .setPadding(0, insetTop, 0, insetBottom)
            requireView().findViewById<ConstraintLayout>(R.id.mapFooter)
                .setPadding(0, 0, 0, insetBottom)
            insets
        }

        mapViewModel =
            ViewModelProviders.of(requireActivity(), factory).get(MapViewModel::class.java)
        mapDataViewModel =
            ViewModelProviders.of(requireActivity(), factory).get(MapDataViewModel::class.java)

        // MapView needs its own onCreate before use; the bundle saved under ICICLE_MAP in
        // onSaveInstanceState is handed back here, or null on a first start.
        requireView().findViewById<MapView>(R.id.mapView)
            .onCreate(savedInstanceState?.getBundle(ICICLE_MAP))

        // The observed map feeds the CachedDisplayMap and, below, the call that turns off the
        // built-in location button.
        val map = requireView().findViewById<MapView>(R.id.mapView)
            .observeMap()
            .also {
                displayMap = CachedDisplayMap().apply { setMap(it) }
            }
        observeView(mapViewModel.toggleLayers) { displayMap.toggleMapLayers() }

        configMap()

        setupSearchView()

        // The fragment provides its own "my location" button
        ondestroyDisposables.add(map.subscribe { it.uiSettings.isMyLocationButtonEnabled = false })
        showLocation()

        requireView().findViewById<FloatingActionButton>(R.id.fabMyLocation).setOnClickListener {
            moveCameraToUserLocation()
        }

        handlePermission()

        mapViewModel.setMapPresenter(DefaultMapPresenter())

        // switchMap drops the previous presenter's stream whenever a new presenter is set, so only
        // the latest presenter maps station and site data into pins.
        val stationsDetails = mapViewModel.mapPresenter.switchMap {
            it.mapStationDetails(
                mapDataViewModel.getChargingStations(),
                brandingConfig.featureConfig.hasCpFavorite
            )
        }
        val sites = mapViewModel.mapPresenter.switchMap { it.mapSiteDetails(mapDataViewModel.getChargingSites()) }

        // combineLatest waits until both stations and sites have emitted once, then re-emits the
        // concatenated pin list whenever either changes; the cluster manager receives the full
        // list each time.
        val markersObs = Observables.combineLatest(stationsDetails, sites)
            .map { (stationPins, sitePins) -> stationPins + sitePins }
            .observeOn(schedulers.main())
        observeView(markersObs) { clusterManager.addItems(it) }

        observeView(mapDataViewModel.selectedStationMarker()) {
            clusterManager.selectItem(it)
        }

        observeView(mapViewModel.searchedLocationMarkerUpdates) {
            if (featureConfig.hasSearchedLocationMarker) {
                displayMap.displaySearchedLocationMarker(it)
            }
        }
        // Any camera update from the view model first closes the search overlay, so the map
        // becomes visible before it moves.
        observeView(mapViewModel.cameraUpdates) { update ->
            removeSearchView()
            displayMap.moveCamera(update)
        }
        observeView(displayMap.onMarkerClicked) { handleMarkerClick(it) }
        observeView(displayMap.mapClicks) { handleMapClick() }
        // Camera positions the user causes on the map, with repeats dropped, as latitude-longitude
        // and zoom pairs.
        val positionObs = displayMap.cameraPosition.distinctUntilChanged()
            .map { (latLng, zoom) -> latLng to zoom }
        // Only position-type camera updates from the view model are kept, so programmatic moves
        // also trigger a region load.
        val camUpdateDebounced = mapViewModel.cameraUpdates
            .filter { it is CameraUpdate.Position }
            .map { it as CameraUpdate.Position }
            .distinctUntilChanged()
            .map { it.latLng to it.zoom }

        // Both sources are merged, views below zoom 7 are dropped, and only the last position of a
        // burst survives the one-second debounce. For example, pans at 0, 0.4 and 0.8 seconds at
        // zoom 12 give one load about 1.8 seconds in, while a view at zoom 6.5 loads nothing. The
        // visible region is read on the main scheduler, emissions with no region are skipped, and
        // loading continues on io.
        Observable.merge(positionObs, camUpdateDebounced)
            .filter { it.second >= MAP_MIN_ZOOM_LEVEL }
            .debounce(MAP_UPDATES_DEBOUNCE_SECONDS, TimeUnit.SECONDS)
            .observeOn(schedulers.main())
            .map { Triple(it.first, it.second, displayMap.visibleRegion()) }
            .filter { it.third != null }
            .observeOn(schedulers.io())
            .let { mapDataViewModel.loadStationsByLocationObservable(it) }
            .subscribe()
            .also { ondestroyDisposables += it }

        // A non-empty query opens the search overlay; showSearchView ignores repeat calls while
        // the overlay is already shown.
        requireView().findViewById<SearchFilterFieldView>(R.id.vSearchView).searchQuery()
            .subscribe { query ->
                if (query.isNotEmpty()) {
                    showSearchView()
                }
            }
            .also { ondestroyDisposables += it }

        // Gaining focus opens the overlay as well; losing focus does nothing here.
        requireView().findViewById<SearchFilterFieldView>(R.id.vSearchView).searchFocus()
            .subscribe {
                if (it) {
                    showSearchView()
                }
            }
            .also { ondestroyDisposables += it }

        val dotDecoration = CirclePagerIndicatorDecoration(
            ContextCompat.getColor(requireContext(), R.color.colorPrimary),
            ContextCompat.getColor(requireContext(), R.color.colorGreyLight)
        )
        var addedDecoration = false

        controller = MapCardsController(
            brandingConfig.featureConfig,
            { onFavCpClicked(it) },
            {
                // Only with more than one card are the page dots added, and only once, tracked
                // by addedDecoration; with one or zero cards they are removed again. With zero
                // cards the carousel is hidden.
                val hasMultipleCards = it > 1
                when {
                    hasMultipleCards && !addedDecoration -> {
                        requireView().findViewById<Carousel>(R.id.rvCardPager)
                            .addItemDecoration(dotDecoration)
                        controller.requestModelBuild()
                        addedDecoration = true
                    }
                    !hasMultipleCards -> {
                        requireView().findViewById<Carousel>(R.id.rvCardPager)
                            .removeItemDecoration(dotDecoration)
                        controller.requestModelBuild()
                        addedDecoration = false
                    }
                }
                requireView().findViewById<Carousel>(R.id.rvCardPager).isVisible = it != 0
            }
        )
        requireView().findViewById<Carousel>(R.id.rvCardPager).apply {
            // Returning true lets a changed card keep its view holder, so polling updates redraw
            // the same card in place instead of swapping views.
            itemAnimator = object : DefaultItemAnimator() {
                override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean = true
            }
            setControllerAndBuildModels(controller)
            setPadding(Carousel.Padding.dp(16, 4, 16, 8, 16))
            // When cards are inserted at the front, the pager jumps back to the first one so a new
            // selection starts on its first card.
            controller.adapter.registerAdapterDataObserver(object :
                    RecyclerView.AdapterDataObserver() {
                    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                        if (positionStart == 0)
                            requireView().findViewById<Carousel>(R.id.rvCardPager)
                                .layoutManager?.scrollToPosition(0)
                    }
                })
            // After every model build, the map padding is measured again to match the new footer
            // height.
            controller.addModelBuildListener {
                setMapsInsets()
            }
        }

        setupSwipingDown()
        setupActiveChargingView()
        requireView().findViewById<ActivityStartButton>(R.id.btnScan).setOnClickListener {
            startActivityForResult(QrScanActivity.newIntent(requireContext()), REQUEST_SCAN_STATION)
        }
        setInitialCamera()

        // The cause of the error picks the message: an unknown host or a socket timeout shows the
        // no-connection text, and any other cause shows the generic loading failure. A success
        // hides the error card again; a loading state leaves it as it is.
        mapDataViewModel.loadChargingStationsState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                when (it) {
                    is Resource.Error -> {
                        requireView().findViewById<CardView>(R.id.layoutMapError).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvMapErrorMessage).text =
                            requireContext().getString(
                                when {
                                    it.error.cause is UnknownHostException ->
                                        R.string.network_error_no_connection
                                    it.error.cause is SocketTimeoutException ->
                                        R.string.network_error_no_connection
                                    else ->
                                        R.string.network_error_loading_stations_failed
                                }
                            )
                    }
                    is Resource.Success ->
                        requireView().findViewById<CardView>(R.id.layoutMapError).visibility =
                            View.GONE
                    is Resource.Loading -> Unit
                }
            }
            .also { ondestroyDisposables += it }

        // Retry hides the error card and restarts polling by stopping both polls first and then
        // resuming through the login check.
        requireView().findViewById<Button>(R.id.btMapRetry).setOnClickListener {
            requireView().findViewById<CardView>(R.id.layoutMapError).visibility = View.GONE
            stopPolling()
            resumePolling()
        }
    }

    /**
     * Clears the whole selection: search focus, the chosen cluster item, the selection's polling,
     * the cards, the route, the searched-location marker and the label chip. Insets are then
     * measured again for the emptied footer. A swiped-away card ends the same way.
     */
    private fun handleMapClick() {
        requireView().findViewById<SearchFilterFieldView>(R.id.vSearchView).clearSearchFocus()
        clusterManager.clearSelectedItem()

        // Stop polling for selected station
        stationPollingDisposable.clear()
        mapDataViewModel.stopSelectedStationPolling()
        controller.updateStations(emptyList())
        displayRoute(null)
        mapViewModel.searchedLocationMarker = PointLatLng.NOTHING
        requireView().findViewById<TextView>(R.id.chipLocation).visibility = View.GONE
        doInsetForSelection = false
        setMapsInsets()
    }

    /**
     * Swiping a station card down is handled exactly like a tap on empty map.
     */
    private fun setupSwipingDown() {
        ItemTouchHelper(object :
            EpoxyModelSwipeDownCallback<
                    MapCardChargingStationModel>
                (controller, MapCardChargingStationModel::class.java) {
            override fun onSwipeCompleted(
                model: MapCardChargingStationModel?,
                itemView: View,
                position: Int,
                direction: Int
            ) {
                handleMapClick()
            }
        }).attachToRecyclerView(requireView().findViewById<Carousel>(R.id.rvCardPager))
    }

    /**
     * Starts with the overlay closed. The menu button casts the host activity to IMainActivity, so
     * a host that does not implement it fails with a class cast error.
     */
    private fun setupSearchView() {
        removeSearchView()

        requireView().findViewById<SearchFilterFieldView>(R.id.vSearchView)
            .setupFilter(featureConfig.hasFilter)

        mapDataViewModel.isFilterActive()
            .subscribe(
                { requireView().findViewById<SearchFilterFieldView>(R.id.vSearchView).setFilterActive(it) },
                Timber::e
            )
            .also { ondestroyDisposables += it }

        requireView().findViewById<SearchFilterFieldView>(R.id.vSearchView)
            .setOnFilterClickListener { startActivity(FilterConfigActivity.newIntent(requireContext())) }
        requireView().findViewById<SearchFilterFieldView>(R.id.vSearchView).setOnCancelClickListener { removeSearchView() }
        requireView().findViewById<SearchFilterFieldView>(R.id.vSearchView).setOnReturnClickListener { removeSearchView() }
        requireView().findViewById<SearchFilterFieldView>(R.id.vSearchView).setOnMenuClickListener {
            (activity as IMainActivity).openDrawer()
        }
    }

    /**
     * Builds the cluster manager once the GoogleMap is ready; group marker clicks are routed to
     * handleGroupMarkerClick.
     */
    private fun configMap() {
        val map = requireView().findViewById<MapView>(R.id.mapView)
        map.getMapAsync { googleMap ->
            clusterManager = SelectableClusterManager(requireContext(), googleMap, ::handleGroupMarkerClick)
        }
    }

    /**
     * Waits for the first granted update of fine location, then calls showLocation each time the
     * camera position or the device location changes. combineLatest only starts once both have
     * emitted at least once.
     */
    private fun handlePermission() {
        val permission = permissionManager.permissionUpdates(Manifest.permission.ACCESS_FINE_LOCATION)
                .granted()
                .firstElement()
                .ignoreElement()
        val positionChanges = mapViewModel.cameraPosition
        val locationObs = locationProvider.locationUpdates().retryAfter(5)
        val positionOrLocation = permission.andThen(Observables.combineLatest(positionChanges, locationObs))

        observeView(positionOrLocation) { showLocation() }
    }

    /**
     * Each time either the normal or roaming charging list changes, after both have emitted once,
     * insets are measured again and both lists go to the controller.
     */
    private fun setupActiveChargingView() {
        ondestroyDisposables += observeView(
            Observables.combineLatest(
                mapDataViewModel.loadingStats,
                mapDataViewModel.roamingStats
            )
        ) {
            val (normal, roaming) = it

            if (normal.isEmpty()) {
                if (roaming.isNotEmpty()) {
                    doInsetForCharging = true
                }
            } else {
                doInsetForCharging = true
            }
            setMapsInsets()
            controller.updateChargings(normal, roaming)
        }
    }

    @Deprecated("could be used for animating card")
    private fun animateIn(view: View) {
        view.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(300)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        view.visibility = View.VISIBLE
                    }
                })
    }

    @Deprecated("could be used for animating card")
    private fun animateOut(view: View) {
        view.animate().alpha(0f)
                .setDuration(300)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = View.GONE
                    }
                })
    }

    /**
     * Chooses where the camera starts: the user's last location without animation when fine
     * location is granted, or the branding default otherwise.
     */
    private fun setInitialCamera() {
        // If we have location permission we show the user his location, without animation
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            moveCameraToUserLocation(false)
        } else {
            // Otherwise, we show the default location
            moveToDefaultLocation()
        }
    }

    /**
     * Turns the last known location into a camera position at the branding default zoom. Errors go
     * first through handleLocationAndPermissionErrors; any error still left sends the camera to
     * the default location and then completes, so subscribe sees only successes.
     */
    private fun moveCameraToUserLocation(animate: Boolean = true) {
        locationProvider.lastLocation
            .map {
                CameraUpdate.Position(
                    PointLatLng(
                        it.latitude,
                        it.longitude
                    ),
                    brandingConfig.defaultZoomLevel,
                    animate
                )
            }
            .handleLocationAndPermissionErrors(this)
            .doOnError { moveToDefaultLocation() }
            .onErrorComplete()
            .subscribe {
                // The first load of stations near the user happens here, alongside the camera
                // move, and the my-location layer is switched on.
                mapDataViewModel.loadStationsByLocationInitially(it.latLng)
                mapViewModel.moveCamera(it)
                requireView().findViewById<MapView>(R.id.mapView)
                    .getMapAsync { googleMap -> googleMap.isMyLocationEnabled = true }
            }
            .also {
                ondestroyDisposables.add(it)
            }
    }

    /**
     * Uses the branding default position both for the first station load and for the camera, with
     * no animation.
     */
    private fun moveToDefaultLocation() {
        CameraUpdate.Position(
            brandingConfig.defaultPosition,
            brandingConfig.defaultZoomLevel,
            false
        ).apply {
            mapDataViewModel.loadStationsByLocationInitially(brandingConfig.defaultPosition)
            mapViewModel.moveCamera(this)
        }
    }

    /**
     * If the permission is granted, it only enables the my-location layer. If a rationale should
     * be shown, it returns without asking. Otherwise it asks only once the tutorial is done, and
     * on success calls itself again to reach the granted branch.
     */
    private fun showLocation() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            requireView().findViewById<MapView>(R.id.mapView)
                .getMapAsync { it.isMyLocationEnabled = true }
            return
        }
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) return

        if (generalSettings.getTutorialDone()) {
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_PERMISSION)
                    .subscribe({ showLocation() }, { Timber.e(it) })
                    .also { ondestroyDisposables += it }
        }
    }

    /**
     * Draws the route, or clears it when the points are null, only if routes are enabled in the
     * feature config.
     */
    private fun displayRoute(polyLinePoints: List<String>?) {
        if (featureConfig.hasCpRoute) {
            displayMap.displayRoute(polyLinePoints)
        }
    }

    /**
     * The tag check makes this idempotent, so focus and query events can both call it. It hides
     * the map, footer and location button, adds the search fragment, and enables back handling.
     * commitAllowingStateLoss avoids an exception if the state has already been saved.
     */
    internal fun showSearchView() {
        if (childFragmentManager.findFragmentByTag(FRAGMENT_TAG_MAPSEARCH) == null) {
            requireView().findViewById<SearchFilterFieldView>(R.id.vSearchView).setSearchActive(true)
            requireView().findViewById<FloatingActionButton>(R.id.fabMyLocation).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.mapFooter).visibility = View.GONE
            requireView().findViewById<MapView>(R.id.mapView).visibility = View.GONE
            childFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.bottom_to_up_in, R.anim.bottom_to_up_out)
                .replace(
                    R.id.vSearchResults,
                    MapSearchFragment.newInstance(),
                    FRAGMENT_TAG_MAPSEARCH
                )
                .commitAllowingStateLoss()
            backPressedCallback.isEnabled = true
        }
    }

    /**
     * Restores the map views and disables back handling. With no search fragment present, it only
     * resets the views.
     */
    internal fun removeSearchView() {
        requireView().findViewById<SearchFilterFieldView>(R.id.vSearchView).setSearchActive(false)
        requireView().findViewById<ConstraintLayout>(R.id.mapFooter).visibility = View.VISIBLE
        requireView().findViewById<MapView>(R.id.mapView).visibility = View.VISIBLE
        requireView().findViewById<FloatingActionButton>(R.id.fabMyLocation).visibility =
            View.VISIBLE
        childFragmentManager.findFragmentByTag(FRAGMENT_TAG_MAPSEARCH)?.let {
            childFragmentManager.beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
        }
        backPressedCallback.isEnabled = false
    }

    /**
     * Clears the searched marker, then shows a card once the last location is known. A single
     * station wins over a group if the element has both.
     */
    internal fun handleMarkerClick(element: MarkerMapElement) {
        mapViewModel.searchedLocationMarker = PointLatLng.NOTHING

        fun showCard(location: Location? = null) {
            val station = element.station
            val group = element.group
            if (station != null) {
                showChargingStation(station, location)
            } else if (group != null) {
                showMultipleChargingStations(group.cps, location)
            }
            doInsetForSelection = true
            setMapsInsets()
        }

        // onErrorReturn swaps a location failure for a placeholder Location, so the card still
        // opens.
        locationProvider.lastLocation
                .onErrorReturn { Location("") }
                .doOnError(Timber::e)
                .subscribe({ location -> showCard(location) }, { showCard() })
                .also { ondestroyDisposables += it }
    }

    /**
     * Collects direct stations first and then the stations of each group. For example, markers [A,
     * group(B, C)] give [A, B, C]. The list is shown with the user's location when it can be read.
     */
    internal fun handleGroupMarkerClick(markers: List<MarkerMapElement>) {
        mapViewModel.searchedLocationMarker = PointLatLng.NOTHING
        val stations = arrayListOf<ChargingStation>().apply {
            addAll(markers.mapNotNull { it.station })
            addAll(markers.mapNotNull { it.group }.flatMap { it.cps })
        }
        locationProvider.lastLocation
            .onErrorReturn { Location("") }
            .doOnError(Timber::e)
            .subscribe({
                showMultipleChargingStations(stations, it)
                doInsetForSelection = true
                setMapsInsets()
            }, {
                showMultipleChargingStations(stations)
            })
            .also { ondestroyDisposables += it }
    }

    /**
     * Shows the tapped station at once, then replaces it with polled data. Without a location,
     * PointLatLng.NOTHING is passed as the position.
     */
    internal fun showChargingStation(station: ChargingStation, location: Location? = null) {
        // Remove previous polling on selected marker
        stationPollingDisposable.clear()

        val pos = when (location) {
            null -> PointLatLng.NOTHING
            else -> location.let { PointLatLng(it.latitude, it.longitude) }
        }

        controller.updateStations(listOf(station), pos)

        // Direction refresh for the station from the current position; the result is not used
        // here.
        observeView(mapDataViewModel.refreshCpDirection(station, pos)) { }

        // Polling is tied to stationPollingDisposable so selecting another marker or tapping the
        // map cancels it; the route is drawn for the first station returned.
        mapDataViewModel
            .loadStations(listOf(station.id))
            .observeOn(schedulers.main())
            .subscribe {
                controller.updateStations(it, pos)
                displayRoute(it.firstOrNull()?.lastKnownRoutePolylinePoints)
            }
            .also { stationPollingDisposable += it }

        // A single station never shows the label chip.
        requireView().findViewById<TextView>(R.id.chipLocation).visibility = View.GONE
    }

    /***
     * Show multiple charging stations in details card view
     */
    internal fun showMultipleChargingStations(
        stations: List<ChargingStation>,
        location: Location? = null,
        label: String = ""
    ) {
        // Remove previous polling on selected marker
        stationPollingDisposable.clear()
        // Same position rule as showChargingStation: no location gives PointLatLng.NOTHING.
        val pos = when (location) {
            null -> PointLatLng.NOTHING
            else -> location.let { PointLatLng(it.latitude, it.longitude) }
        }

        controller.updateStations(stations, pos)
        // One direction refresh per station, all sharing the same position.
        stations.forEach {
            observeView(
                mapDataViewModel.refreshCpDirection(it, pos)
            ) { }
        }

        // One polling request covers all the station ids; the route is drawn for the first station
        // returned, and an empty result clears it.
        mapDataViewModel
            .loadStations(stations.map { it.id })
            .observeOn(schedulers.main())
            .subscribe {
                controller.updateStations(it, pos)
                displayRoute(it.firstOrNull()?.lastKnownRoutePolylinePoints)
            }
            .also { stationPollingDisposable += it }

        // A blank label, including the default empty one, hides the chip.
        requireView().findViewById<TextView>(R.id.chipLocation).text = label
        requireView().findViewById<TextView>(R.id.chipLocation).isVisible = label.isNotBlank()
    }

    /**
     * Waits 100 ms and then, on the main scheduler, reads the search field height as the top inset
     * and the footer height as the bottom inset. Layout changes made just before the call are
     * therefore measured. Each call adds a new timer.
     */
    internal fun setMapsInsets() {
        Observable.timer(100, TimeUnit.MILLISECONDS)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.main())
            .map {
                Insets(
                    top = requireView().findViewById<SearchFilterFieldView>(R.id.vSearchView).height,
                    bottom = requireView().findViewById<ConstraintLayout>(R.id.mapFooter).height
                )
            }
            .subscribe({
                displayMap.applyInsets(it)
            }, Timber::e)
            .also { ondestroyDisposables += it }
    }

    /**
     * Polling restarts on every resume, and MapView must get its onResume forwarded.
     */
    override fun onResume() {
        super.onResume()
        resumePolling()
        setMapsInsets()

        requireView().findViewById<MapView>(R.id.mapView)?.apply { onResume() }
    }

    /**
     * Waits for the first logged-in state, then always resumes station polling, and starts
     * active-charging polling only for a real user. Because this is tied to onPauseDisposables, a
     * pause before login cancels it.
     */
    private fun resumePolling() {
        loginService.isLoggedInState
            .filter { it }
            .take(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (loginService.isRealUserLoggedIn) {
                    mapDataViewModel.startActiveChargingPolling()
                }

                mapDataViewModel.resumePolling()
            }
            .also { onPauseDisposables += it }
    }

    /**
     * Pending resume subscriptions are cleared first, so none can start polling after the stop
     * that follows.
     */
    override fun onPause() {
        onPauseDisposables.clear()
        stopPolling()
        super.onPause()
        requireView().findViewById<MapView>(R.id.mapView)?.apply { onPause() }
    }

    /**
     * The view model's cache is limited every time the fragment stops.
     */
    override fun onStop() {
        mapDataViewModel.limitCache()
        super.onStop()
    }

    private fun stopPolling() {
        mapDataViewModel.stopActiveChargingPolling()
        mapDataViewModel.stopChargingStationsPolling()
    }

    /**
     * The view's subscriptions and selection polling end with the view; the MapView is destroyed
     * while the view still exists.
     */
    override fun onDestroyView() {
        ondestroyDisposables.clear()
        stationPollingDisposable.clear()
        view?.findViewById<MapView>(R.id.mapView)?.apply { onDestroy() }
        super.onDestroyView()
    }

    /**
     * dispose, unlike clear, also makes both composites dispose anything added later.
     */
    override fun onDestroy() {
        ondestroyDisposables.dispose()
        stationPollingDisposable.dispose()
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        view?.findViewById<MapView>(R.id.mapView)?.apply { onLowMemory() }
    }

    /**
     * The MapView writes into its own bundle, which is stored under ICICLE_MAP and read back in
     * onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val mapViewSaveState = Bundle()
        view?.findViewById<MapView>(R.id.mapView)?.apply {
            onSaveInstanceState(mapViewSaveState)
            outState.putBundle(ICICLE_MAP, mapViewSaveState)
        }
    }

    /**
     * Does nothing when isRealUserOrShowLogin returns false. Otherwise the current favourite flag
     * picks unset or set, and the returned value updates that station's card.
     */
    private fun onFavCpClicked(station: ChargingStation) {
        val loggedIn = loginService.isRealUserOrShowLogin(requireActivity())
        if (!loggedIn) return

        val stateChange = when (station.isFavourite) {
            true ->
                mapDataViewModel.unsetFavCp(station.id).doOnError {
                    context?.showErrorDialog(message = "", messageRes = 0)
                }
            false ->
                mapDataViewModel.setFavCp(station.id).doOnError {
                    context?.showErrorDialog(message = "", messageRes = 0)
                }
        }

        stateChange.subscribe(
            { controller.updateCpFavoriteState(station.id, it) },
            Timber::e
        ).also { ondestroyDisposables += it }
    }

    /**
     * Only results for REQUEST_SCAN_STATION are handled here; every result is still passed to
     * super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_SCAN_STATION) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The scanned id is read from the SCANNED_STATION_UID extra; if the result is
                // cancelled or the id is missing, nothing opens.
                val chargingStationId = data.getStringExtra(QrScanActivity.SCANNED_STATION_UID)
                if (chargingStationId != null) {
                    startActivity(StationDetailActivity.newIntent(requireContext(), chargingStationId))
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    // Closes the search results on back press while they are shown
    private val backPressedCallback by lazy {
        object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                removeSearchView()
            }
        }.also { requireActivity().onBackPressedDispatcher.addCallback(this, it) }
    }


    companion object {
        /**
         * Bundle key for the MapView's own saved state.
         */
        private const val ICICLE_MAP = "map"

        /**
         * Tag by which showSearchView and removeSearchView find the search fragment.
         */
        private const val FRAGMENT_TAG_MAPSEARCH = "fragment_tag_mapsearch"
        private const val REQUEST_PERMISSION = 4314

        private const val REQUEST_SCAN_STATION = 5314

        /**
         * Camera views below this zoom never trigger a load by region.
         */
        private const val MAP_MIN_ZOOM_LEVEL = 7F

        /**
         * Quiet time, in seconds, that a camera position must last before stations are loaded for
         * it.
         */
        private const val MAP_UPDATES_DEBOUNCE_SECONDS = 1L

        private const val HASTOBEBABY_QUERY = "hastobebaby"
        private const val GODMODE_QUERY = "godmode"
    }
}
