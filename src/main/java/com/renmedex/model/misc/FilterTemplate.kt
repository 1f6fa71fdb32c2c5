package com.renmedex.model.misc

/**
 * Filter settings saved under a name.
 */
data class FilterTemplate(
    val uid: String = "",
    val name: String = "",
    val settings: FilterSettings = FilterSettings.EMPTY_SETTINGS
)
