/*
 * Lists up to five geocoder matches for what is typed in the parent fragment's search field, and
 * moves the shared map there when one is tapped. Queries are debounced, each new one cancels the
 * lookup still running, and the list is rebuilt on the main thread for every result. A tap sets
 * the searched-location marker, then asks for a camera move at zoom 14.
 */
package com.renmedex.app.features.map.search

import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.renmedex.app.features.map.R
import com.renmedex.app.features.map.model.CameraUpdate
import com.renmedex.app.features.map.viewmodel.MapViewModel
import com.renmedex.app.ui.components.searchfilter.SearchFilterFieldView
import com.renmedex.model.PointLatLng
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.TimeUnit

/** Places matching the map's search field (Android's Geocoder); choosing one moves the map there. */
class MapSearchFragment : Fragment() {
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(inflater.context).apply { setBackgroundColor(Color.WHITE) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view as ListView
        // Scoped to the activity, so the map screen sees the same MapViewModel.
        val mapViewModel = ViewModelProviders.of(requireActivity()).get(MapViewModel::class.java)
        // Needs a parent fragment whose view has vSearchView, or the require calls throw; lookup
        // failures become an empty list so the stream survives.
        disposables += requireParentFragment().requireView().findViewById<SearchFilterFieldView>(R.id.vSearchView)
            .searchQuery()
            .debounce(300, TimeUnit.MILLISECONDS)
            .switchMapSingle { find(it).subscribeOn(Schedulers.io()).onErrorReturnItem(emptyList()) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { found ->
                list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, found.map { it.getAddressLine(0) ?: it.featureName })
                // Each result replaces the listener, so a tap always indexes the list currently
                // shown.
                list.setOnItemClickListener { _, _, i, _ ->
                    val place = PointLatLng(found[i].latitude, found[i].longitude)
                    mapViewModel.searchedLocationMarker = place
                    mapViewModel.moveCamera(CameraUpdate.Position(place, SEARCH_ZOOM))
                }
            }
    }

    @Suppress("DEPRECATION")
    private fun find(query: String): Single<List<Address>> {
        val geocoder = Geocoder(requireContext())
        return when {
            // A blank query clears the list without calling the geocoder.
            query.isBlank() -> Single.just(emptyList())
            // From API 33 the geocoder answers through a listener; earlier versions use the
            // blocking call, run on the io scheduler.
            Build.VERSION.SDK_INT >= 33 -> Single.create { e ->
                geocoder.getFromLocationName(query, MAX_RESULTS, object : Geocoder.GeocodeListener {
                    override fun onGeocode(addresses: MutableList<Address>) = e.onSuccess(addresses)
                    override fun onError(message: String?) = e.onError(IOException(message))
                })
            }
            else -> Single.fromCallable { geocoder.getFromLocationName(query, MAX_RESULTS).orEmpty() }
        }
    }

    override fun onDestroyView() {
        // clear, not dispose, so a recreated view can add its subscription again.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        private const val MAX_RESULTS = 5
        private const val SEARCH_ZOOM = 14

        fun newInstance() = MapSearchFragment()
    }
}
