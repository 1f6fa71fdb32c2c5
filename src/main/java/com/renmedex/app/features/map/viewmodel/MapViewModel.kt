/*
 * Relays map commands and display state. The camera, presenter and searched-location subjects
 * replay their latest value, so a screen that subscribes later still gets them; toggleLayers does
 * not replay.
 */
package com.renmedex.app.features.map.viewmodel

import androidx.lifecycle.ViewModel
import com.renmedex.app.features.map.model.CameraUpdate
import com.renmedex.app.features.map.presenter.DefaultMapPresenter
import com.renmedex.model.PointLatLng
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

/** The map's display state, shared by the map screen and its search. */
class MapViewModel @Inject constructor() : ViewModel() {
    val toggleLayers = PublishSubject.create<Unit>()
    val mapPresenter = BehaviorSubject.create<DefaultMapPresenter>()
    val cameraUpdates = BehaviorSubject.create<CameraUpdate>()
    /**
     * Only Position updates pass; any other CameraUpdate kind is filtered out.
     */
    val cameraPosition: Observable<CameraUpdate.Position> = cameraUpdates.ofType(CameraUpdate.Position::class.java)
    /**
     * Starts at NOTHING, so the getter below always has a value.
     */
    val searchedLocationMarkerUpdates = BehaviorSubject.createDefault(PointLatLng.NOTHING)

    /** PointLatLng.NOTHING: no searched location. */
    var searchedLocationMarker: PointLatLng
        get() = searchedLocationMarkerUpdates.value!!
        set(value) = searchedLocationMarkerUpdates.onNext(value)

    fun setMapPresenter(presenter: DefaultMapPresenter) = mapPresenter.onNext(presenter)

    fun moveCamera(update: CameraUpdate) = cameraUpdates.onNext(update)
}
