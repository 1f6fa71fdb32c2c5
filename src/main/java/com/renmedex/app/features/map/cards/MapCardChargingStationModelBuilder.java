/*
 * Fluent setters for the charging-station card model, each returning the builder so a card is
 * configured in one chain.
 */
package com.renmedex.app.features.map.cards;

import android.view.View;
import com.renmedex.model.PointLatLng;
import com.renmedex.model.charging.ChargingStation;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public interface MapCardChargingStationModelBuilder {
  MapCardChargingStationModelBuilder id(CharSequence key, CharSequence... otherKeys);

  MapCardChargingStationModelBuilder station(ChargingStation station);

  MapCardChargingStationModelBuilder currentPosition(PointLatLng currentPosition);

  /**
   * The favourite callback receives the card's station.
   */
  MapCardChargingStationModelBuilder onFavClick(Function1<? super ChargingStation, Unit> onFavClick);

  /**
   * The click callback receives the clicked view along with the station.
   */
  MapCardChargingStationModelBuilder onCardClick(Function2<? super View, ? super ChargingStation, Unit> onCardClick);

  MapCardChargingStationModelBuilder siteLabel(String siteLabel);

  MapCardChargingStationModelBuilder hasCpfav(boolean hasCpfav);

  MapCardChargingStationModelBuilder hasCpwatch(boolean hasCpwatch);
}
