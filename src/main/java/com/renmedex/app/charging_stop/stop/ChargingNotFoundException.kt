package com.renmedex.app.charging_stop.stop

/** Nothing is charging, so there is nothing to stop. */
class ChargingNotFoundException : Exception("No active charging found")
