/*
 * Extends MapCardRoamingStationModel into the Epoxy model a controller adds, holding the
 * roamingCharging value plus optional bind, unbind and visibility listeners. Every setter calls
 * onMutation before writing, then returns this for chaining. After addTo registers the model with
 * debug validation, the bind hooks check its state again before and after binding, so fields must
 * not change once the model is in a controller. equals and hashCode cover roamingCharging but only
 * whether each listener is set, which is what that state check and Epoxy's diffing see.
 */
package com.renmedex.app.features.map.cards;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.renmedex.app.base.epoxy.CommonViewHolder;
import com.renmedex.model.misc.ChargeLog;

public class MapCardRoamingStationModel_ extends MapCardRoamingStationModel implements GeneratedModel<CommonViewHolder>, MapCardRoamingStationModelBuilder {
  /**
   * Each listener is optional; when one is null the matching callback below simply skips it.
   */
  private OnModelBoundListener<MapCardRoamingStationModel_, CommonViewHolder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<MapCardRoamingStationModel_, CommonViewHolder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<MapCardRoamingStationModel_, CommonViewHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<MapCardRoamingStationModel_, CommonViewHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Runs after the parent's addTo so that the later validateStateHasNotChangedSinceAdded calls
    // have an added state to compare against.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder eph, CommonViewHolder holder, int position) {
    // Before binding, fails if any field changed after the model was added to the controller.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void handlePostBind(CommonViewHolder holder, int position) {
    OnModelBoundListener<MapCardRoamingStationModel_, CommonViewHolder> listener = onModelBoundListener_epoxyGeneratedModel;
    if (listener != null) {
      listener.onModelBound(this, holder, position);
    }
    // Checked after the listener runs, so a bound listener that changes this model's fields is
    // caught here.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public MapCardRoamingStationModel_ onBind(OnModelBoundListener<MapCardRoamingStationModel_, CommonViewHolder> listener) {
    // onMutation runs before the write so the change is checked against the model's added state
    // before the field is written; the other setters follow the same order.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(CommonViewHolder holder) {
    // The parent's unbind runs first; the unbind listener is told only afterwards.
    super.unbind(holder);
    OnModelUnboundListener<MapCardRoamingStationModel_, CommonViewHolder> listener = onModelUnboundListener_epoxyGeneratedModel;
    if (listener != null) {
      listener.onModelUnbound(this, holder);
    }
  }

  @Override
  public MapCardRoamingStationModel_ onUnbind(OnModelUnboundListener<MapCardRoamingStationModel_, CommonViewHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, CommonViewHolder holder) {
    OnModelVisibilityStateChangedListener<MapCardRoamingStationModel_, CommonViewHolder> listener = onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    // The visibility-state listener is called before the parent's handling; onVisibilityChanged
    // keeps the same order.
    if (listener != null) {
      listener.onVisibilityStateChanged(this, holder, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public MapCardRoamingStationModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<MapCardRoamingStationModel_, CommonViewHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, CommonViewHolder holder) {
    OnModelVisibilityChangedListener<MapCardRoamingStationModel_, CommonViewHolder> listener = onModelVisibilityChangedListener_epoxyGeneratedModel;
    if (listener != null) {
      listener.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public MapCardRoamingStationModel_ onVisibilityChanged(OnModelVisibilityChangedListener<MapCardRoamingStationModel_, CommonViewHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public MapCardRoamingStationModel_ roamingCharging(ChargeLog roamingCharging) {
    onMutation();
    // Stored as given; a null ChargeLog is allowed and counts as its own state in equals and
    // hashCode.
    this.roamingCharging = roamingCharging;
    return this;
  }

  /**
   * Plain getter, with no onMutation call since it changes nothing.
   */
  public ChargeLog roamingCharging() {
    return roamingCharging;
  }

  @Override
  public MapCardRoamingStationModel_ id(long id) {
    // Each id overload defers to the parent and only narrows the return type, so chaining keeps
    // access to this class's setters.
    super.id(id);
    return this;
  }

  @Override
  public MapCardRoamingStationModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public MapCardRoamingStationModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public MapCardRoamingStationModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public MapCardRoamingStationModel_ id(CharSequence key1, CharSequence... id2) {
    super.id(key1, id2);
    return this;
  }

  @Override
  public MapCardRoamingStationModel_ id(CharSequence key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public MapCardRoamingStationModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public MapCardRoamingStationModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback callback) {
    super.spanSizeOverride(callback);
    return this;
  }

  @Override
  public MapCardRoamingStationModel_ show() {
    super.show();
    return this;
  }

  @Override
  public MapCardRoamingStationModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public MapCardRoamingStationModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected CommonViewHolder createNewHolder() {
    // Each call gives a fresh CommonViewHolder; no holder is reused here.
    return new CommonViewHolder();
  }

  @Override
  public MapCardRoamingStationModel_ reset() {
    // Clears the four listeners and roamingCharging before the parent's reset, so the model
    // returns to its just-built state; unlike the setters, no onMutation call is made here.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.roamingCharging = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof MapCardRoamingStationModel_)) return false;
    if (!super.equals(o)) return false;
    MapCardRoamingStationModel_ that = (MapCardRoamingStationModel_) o;
    // Listeners compare only by being set or not: two models holding different non-null bound
    // listeners are still equal, so a new listener instance alone does not make Epoxy see a
    // changed model.
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if (roamingCharging != null ? !roamingCharging.equals(that.roamingCharging) : that.roamingCharging != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Mirrors equals: each listener adds 1 if set, 0 if not. With only the bind listener set and a
    // null roamingCharging, the five steps give ((((s*31+1)*31)*31)*31)*31, where s is the
    // parent's hash.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (roamingCharging != null ? roamingCharging.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Only roamingCharging is printed, followed by the parent's text; listeners are left out.
    return "MapCardRoamingStationModel_{" +
        "roamingCharging=" + roamingCharging +
        "}" + super.toString();
  }
}
