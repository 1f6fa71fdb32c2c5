/*
 * Card model for one charging station that Epoxy can diff. Each setter calls onMutation before
 * storing its value; the hash is recorded when the model is added and checked again before and
 * after binding. equals and hashCode decide whether a card rebinds: station, position, site label
 * and both flags take part, the two click callbacks do not.
 */
package com.renmedex.app.features.map.cards;

import android.view.View;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.renmedex.app.base.epoxy.CommonViewHolder;
import com.renmedex.model.PointLatLng;
import com.renmedex.model.charging.ChargingStation;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class MapCardChargingStationModel_ extends MapCardChargingStationModel implements GeneratedModel<CommonViewHolder>, MapCardChargingStationModelBuilder {
  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder eph, CommonViewHolder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(CommonViewHolder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public MapCardChargingStationModel_ station(ChargingStation station) {
    // onMutation comes before each assignment, so a change to an already added model is caught
    // before it happens.
    onMutation();
    this.station = station;
    return this;
  }

  public ChargingStation station() {
    return station;
  }

  @Override
  public MapCardChargingStationModel_ currentPosition(PointLatLng currentPosition) {
    onMutation();
    // These setters go through inherited setters; only station is a field written directly.
    setCurrentPosition(currentPosition);
    return this;
  }

  @Override
  public MapCardChargingStationModel_ onFavClick(Function1<? super ChargingStation, Unit> onFavClick) {
    onMutation();
    setOnFavClick(onFavClick);
    return this;
  }

  @Override
  public MapCardChargingStationModel_ onCardClick(Function2<? super View, ? super ChargingStation, Unit> onCardClick) {
    onMutation();
    setOnCardClick(onCardClick);
    return this;
  }

  @Override
  public MapCardChargingStationModel_ siteLabel(String siteLabel) {
    onMutation();
    setSiteLabel(siteLabel);
    return this;
  }

  @Override
  public MapCardChargingStationModel_ hasCpfav(boolean hasCpfav) {
    onMutation();
    setHasCpfav(hasCpfav);
    return this;
  }

  @Override
  public MapCardChargingStationModel_ hasCpwatch(boolean hasCpwatch) {
    onMutation();
    setHasCpwatch(hasCpwatch);
    return this;
  }

  @Override
  public MapCardChargingStationModel_ id(CharSequence key1, CharSequence... id2) {
    super.id(key1, id2);
    return this;
  }

  @Override
  protected CommonViewHolder createNewHolder() {
    return new CommonViewHolder();
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof MapCardChargingStationModel_)) return false;
    if (!super.equals(o)) return false;
    MapCardChargingStationModel_ that = (MapCardChargingStationModel_) o;
    if (station != null ? !station.equals(that.station) : that.station != null) {
      return false;
    }
    // A null position equals only another null position.
    if (getCurrentPosition() != null ? !getCurrentPosition().equals(that.getCurrentPosition()) : that.getCurrentPosition() != null) {
      return false;
    }
    // siteLabel is compared without a null check, so it must hold a value whenever models are
    // compared or hashed.
    if (!getSiteLabel().equals(that.getSiteLabel())) {
      return false;
    }
    if (getHasCpfav() != that.getHasCpfav() || getHasCpwatch() != that.getHasCpwatch()) {
      return false;
    }
    // Neither click callback is compared: models that differ only in onFavClick or onCardClick
    // stay equal, so Epoxy keeps the old binding.
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Hashes the same fields as equals in the same order, so equal models hash alike; nulls add 0
    // and each flag adds 1 when set.
    result = 31 * result + (station != null ? station.hashCode() : 0);
    result = 31 * result + (getCurrentPosition() != null ? getCurrentPosition().hashCode() : 0);
    result = 31 * result + getSiteLabel().hashCode();
    result = 31 * result + (getHasCpfav() ? 1 : 0);
    result = 31 * result + (getHasCpwatch() ? 1 : 0);
    return result;
  }
}
