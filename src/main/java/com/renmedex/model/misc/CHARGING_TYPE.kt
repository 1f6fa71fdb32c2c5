package com.renmedex.model.misc

/**
 * INTERNAL: a charge on this operator's network; ROAMING: one on a partner's.
 */
enum class CHARGING_TYPE {
    INTERNAL,
    ROAMING
}
