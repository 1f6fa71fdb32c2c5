package com.renmedex.model.misc

/**
 * One filter group, e.g. plug types; type tells how the group is shown.
 */
data class FilterConfig(
    val slug: String,
    val label: String,
    val type: String,
    val options: List<FilterConfigOption>
)
