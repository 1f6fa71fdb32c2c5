/*
 * Declares the chainable setters for a map card model that shows a ChargeLog as roamingCharging;
 * each method returns the builder, so calls can be chained. MapCardRoamingStationModel_ implements
 * it, returning its own type, and the listener setters are typed to that class and
 * CommonViewHolder.
 */
package com.renmedex.app.features.map.cards;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.renmedex.app.base.epoxy.CommonViewHolder;
import com.renmedex.model.misc.ChargeLog;

public interface MapCardRoamingStationModelBuilder {
  MapCardRoamingStationModelBuilder id(long id);

  MapCardRoamingStationModelBuilder id(long id1, long id2);

  MapCardRoamingStationModelBuilder id(CharSequence key);

  MapCardRoamingStationModelBuilder id(CharSequence key, long id);

  /**
   * Takes one required key plus any number of extra keys, so an id can be made from several string
   * parts.
   */
  MapCardRoamingStationModelBuilder id(CharSequence key, CharSequence... otherKeys);

  MapCardRoamingStationModelBuilder id(Number... ids);

  MapCardRoamingStationModelBuilder layout(int layoutRes);

  MapCardRoamingStationModelBuilder onBind(OnModelBoundListener<MapCardRoamingStationModel_, CommonViewHolder> listener);

  MapCardRoamingStationModelBuilder onUnbind(OnModelUnboundListener<MapCardRoamingStationModel_, CommonViewHolder> listener);

  MapCardRoamingStationModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<MapCardRoamingStationModel_, CommonViewHolder> listener);

  MapCardRoamingStationModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<MapCardRoamingStationModel_, CommonViewHolder> listener);

  /**
   * The implementing class accepts null here and treats it as its own state in equals and
   * hashCode.
   */
  MapCardRoamingStationModelBuilder roamingCharging(ChargeLog roamingCharging);

  MapCardRoamingStationModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback callback);
}
