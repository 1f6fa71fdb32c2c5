package com.renmedex.app.features.map.model

/** Map padding in px. */
data class Insets(val left: Int = 0, val top: Int = 0, val right: Int = 0, val bottom: Int = 0)
