/*
 * Fluent setters for the active-charging card model, each returning the builder for chaining.
 */
package com.renmedex.app.features.map.cards;

import com.renmedex.model.misc.ChargeLog;

public interface MapCardActiveChargingModelBuilder {
  MapCardActiveChargingModelBuilder id(CharSequence key, CharSequence... otherKeys);

  MapCardActiveChargingModelBuilder activeCharging(ChargeLog activeCharging);
}
