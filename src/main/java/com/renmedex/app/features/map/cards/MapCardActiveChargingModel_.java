/*
 * Card model for the running charge that Epoxy can diff. The setter records the ChargeLog through
 * onMutation, and equals and hashCode cover it, so a different charge makes the card rebind. The
 * hash is recorded when the model is added and checked again before and after binding, so a change
 * in between fails that validation.
 */
package com.renmedex.app.features.map.cards;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.renmedex.app.base.epoxy.CommonViewHolder;
import com.renmedex.model.misc.ChargeLog;

public class MapCardActiveChargingModel_ extends MapCardActiveChargingModel implements GeneratedModel<CommonViewHolder>, MapCardActiveChargingModelBuilder {
  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Records the model's hash at add time for the two bind-time checks below.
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
  public MapCardActiveChargingModel_ activeCharging(ChargeLog activeCharging) {
    // onMutation runs before the change, so an edit to a model already added is caught before it
    // happens.
    onMutation();
    this.activeCharging = activeCharging;
    return this;
  }

  public ChargeLog activeCharging() {
    return activeCharging;
  }

  @Override
  public MapCardActiveChargingModel_ id(CharSequence key1, CharSequence... id2) {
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
    if (!(o instanceof MapCardActiveChargingModel_)) return false;
    if (!super.equals(o)) return false;
    MapCardActiveChargingModel_ that = (MapCardActiveChargingModel_) o;
    // Two null charges count as equal; otherwise ChargeLog.equals decides.
    if (activeCharging != null ? !activeCharging.equals(that.activeCharging) : that.activeCharging != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // A null charge adds 0, in line with equals treating two nulls as equal.
    result = 31 * result + (activeCharging != null ? activeCharging.hashCode() : 0);
    return result;
  }
}
