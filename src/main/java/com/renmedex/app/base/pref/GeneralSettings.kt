package com.renmedex.app.base.pref

import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GeneralSettings @Inject constructor(context: Context) {
    /**
     * Setters use apply(): the new value can be read at once and is written to disk in the
     * background.
     */
    private val prefs = context.getSharedPreferences("general_settings", Context.MODE_PRIVATE)

    /** Uid of the filter preset the current filter was taken from; blank for none. */
    var appliedFilterTemplateUid: String
        get() = prefs.getString(KEY_TEMPLATE, "") ?: ""
        set(value) = prefs.edit().putString(KEY_TEMPLATE, value).apply()

    /** This app has no tutorial screen: it counts as done unless stored otherwise. */
    fun getTutorialDone() = prefs.getBoolean("tutorial_done", true)

    private companion object {
        // Stored key; renaming it loses the saved preset uid.
        const val KEY_TEMPLATE = "applied_filter_template_uid"
    }
}
