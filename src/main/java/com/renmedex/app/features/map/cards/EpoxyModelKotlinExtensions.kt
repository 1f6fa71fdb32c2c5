package com.renmedex.app.features.map.cards

import com.airbnb.epoxy.EpoxyController

/**
 * DSL-like extension function for the generated MapCardRoamingStationModel class.
 **/
fun EpoxyController.mapCardRoamingStation(modelInitializer: MapCardRoamingStationModelBuilder.() -> Unit) {
  // Epoxy generates the underscore subclass; the builder block sets its attributes before addTo
  // registers it with this controller.
  MapCardRoamingStationModel_().apply(modelInitializer).addTo(this)
}

/**
 * DSL-like extension function for the generated MapCardChargingStationModel class.
 **/
fun EpoxyController.mapCardChargingStation(modelInitializer: MapCardChargingStationModelBuilder.() -> Unit) {
  // The model only shows up if this runs inside the controller's buildModels pass, and each call
  // adds one more card.
  MapCardChargingStationModel_().apply(modelInitializer).addTo(this)
}

/**
 * DSL-like extension function for the generated MapCardActiveChargingModel class.
 **/
fun EpoxyController.mapCardActiveCharging(modelInitializer: MapCardActiveChargingModelBuilder.() -> Unit) {
  MapCardActiveChargingModel_().apply(modelInitializer).addTo(this)
}
