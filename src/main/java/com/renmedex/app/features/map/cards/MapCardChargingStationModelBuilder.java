package com.renmedex.app.features.map.cards;

import com.renmedex.model.PointLatLng;
import com.renmedex.model.charging.ChargingStation;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface MapCardChargingStationModelBuilder {
  MapCardChargingStationModelBuilder id(CharSequence key, CharSequence... otherKeys);

  MapCardChargingStationModelBuilder station(ChargingStation station);

  MapCardChargingStationModelBuilder currentPosition(PointLatLng currentPosition);

  MapCardChargingStationModelBuilder onFavClick(Function1<? super ChargingStation, Unit> onFavClick);

  MapCardChargingStationModelBuilder siteLabel(String siteLabel);

  MapCardChargingStationModelBuilder hasCpfav(boolean hasCpfav);

  MapCardChargingStationModelBuilder hasCpwatch(boolean hasCpwatch);
}
