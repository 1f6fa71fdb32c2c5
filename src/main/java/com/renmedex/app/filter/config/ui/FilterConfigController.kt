/*
 * Holds a FilterSettings value and mirrors it into a list of headers and switches. Assigning
 * availableSettings replaces the value and rebuilds every view. Each switch writes back through
 * setEnabled, which swaps in a new copy with that one option changed and then calls onChange. Only
 * toggles call onChange; assignments through the setter don't.
 */
package com.renmedex.app.filter.config.ui

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.renmedex.app.filter.R
import com.renmedex.model.misc.FilterSettings

/**
 * Shows each filter group of [availableSettings] with a switch per option in [container];
 * switching an option changes [availableSettings] and calls [onChange].
 */
class FilterConfigController(
    private val container: LinearLayout,
    private val onChange: () -> Unit
) {

    /**
     * This stays empty until the activity assigns the loaded settings.
     */
    private var settings = FilterSettings.EMPTY_SETTINGS

    var availableSettings: FilterSettings
        get() = settings
        set(value) {
            settings = value
            // Each assignment drops all old views, together with their listeners, and builds new
            // ones.
            build()
        }

    private fun build() {
        val inflater = LayoutInflater.from(container.context)
        container.removeAllViews()
        settings.settings.forEach { config ->
            inflater.inflate(R.layout.list_section_header, container, false).also {
                it.findViewById<TextView>(R.id.tvSectionHeader).text = config.label
                container.addView(it)
            }
            config.options.forEach { option ->
                val switch = inflater.inflate(R.layout.item_filter_option, container, false) as SwitchMaterial
                switch.text = option.label
                // The checked state is set before the listener is attached, so the initial state
                // calls neither setEnabled nor onChange.
                switch.isChecked = option.isEnabled
                switch.setOnCheckedChangeListener { _, isChecked ->
                    setEnabled(config.slug, option.slug, isChecked)
                }
                container.addView(switch)
            }
        }
    }

    private fun setEnabled(configSlug: String, optionSlug: String, isEnabled: Boolean) {
        // This builds a new FilterSettings instead of changing the old one. It rebuilds no views,
        // since the switch already shows the new state. Every option in that group with the given
        // slug is changed.
        settings = FilterSettings(settings.settings.map { config ->
            if (config.slug != configSlug) config
            else config.copy(options = config.options.map {
                if (it.slug == optionSlug) it.copy(isEnabled = isEnabled) else it
            })
        })
        // This runs after settings is replaced, so the callback sees the new state.
        onChange()
    }
}
