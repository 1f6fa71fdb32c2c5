package com.renmedex.model.misc

/**
 * All filter groups with their options' on/off state.
 */
data class FilterSettings(
    val settings: List<FilterConfig>
) {
    companion object {
        /**
         * One shared instance, also the default settings of FilterTemplate.
         */
        val EMPTY_SETTINGS = FilterSettings(emptyList())
    }
}
