/*
 * Connects the filter configuration screen to the filter options API and to the preset and
 * settings repositories, returning Rx streams that deliver results on the main scheduler. Reads
 * run on the io scheduler. Save calls keep the uid of the applied preset in GeneralSettings.
 * Removing or updating a preset first changes the repository, and only after that step completes
 * does it rewrite the current settings.
 */
package com.renmedex.app.filter.config.ui

import androidx.lifecycle.ViewModel
import com.renmedex.app.base.AppSchedulers
import com.renmedex.app.base.pref.GeneralSettings
import com.renmedex.app.repository.FilterPresetsRepository
import com.renmedex.app.repository.FilterSettingsRepository
import com.renmedex.model.misc.FilterSettings
import com.renmedex.model.misc.FilterTemplate
import com.renmedex.networking.services.FilterOptionsApi
import io.reactivex.Completable
import io.reactivex.Observable
import javax.inject.Inject

class FilterConfigViewModel @Inject constructor(
    private val optionsApi: FilterOptionsApi,
    private val filterRepo: FilterPresetsRepository,
    private val settingsRepo: FilterSettingsRepository,
    private val schedulers: AppSchedulers,
    private val generalSettings: GeneralSettings
) : ViewModel() {


    fun loadAvailableSettings(): Observable<FilterSettings> {

        return optionsApi.loadCurrentFilterOptions()
            .doOnError(::LoadAvailableSettingsError)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.main())
    }

    fun loadCurrentSettings(): Observable<FilterSettings> {

        return settingsRepo.currentSettings
            .doOnError(::LoadCurrentSettingsError)
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.main())
    }

    /**
     * The uid is stored only after the save completes, so a failed save leaves the previously
     * applied uid in place; the default empty uid means no preset is applied.
     */
    fun saveFilterSettings(
        settings: FilterSettings, appliedTemplateUid: String = ""
    ): Completable {

        // There is no subscribeOn here, so the save runs on whatever thread the repository or the
        // subscriber provides.
        return settingsRepo.saveSettings(settings)
            .doOnComplete {
                generalSettings.appliedFilterTemplateUid = appliedTemplateUid
            }
            .observeOn(schedulers.main())
    }

    fun loadPresets(): Observable<List<FilterTemplate>> {

        return filterRepo.presets
            .observeOn(schedulers.main())
    }

    fun loadPreset(uid: String): Observable<FilterTemplate> {

        // An unknown uid emits an empty FilterTemplate rather than an error, so the screen always
        // gets a value.
        return filterRepo.presets
            .map { presets ->
                presets.firstOrNull { it.uid == uid } ?: FilterTemplate()
            }
            .observeOn(schedulers.main())
    }

    fun savePreset(name: String, settings: FilterSettings): Completable {

        return filterRepo.savePreset(name, settings)
            .observeOn(schedulers.main())
    }

    fun removePreset(uid: String): Completable {

        return filterRepo.removePreset(uid)
            .andThen(
                Completable.defer {
                    // Only removing the applied preset clears the current filter and the applied
                    // template uid.
                    if (uid != generalSettings.appliedFilterTemplateUid) Completable.complete()
                    else saveFilterSettings(FilterSettings.EMPTY_SETTINGS, "")
                }
            )
    }

    /**
     * Updating a preset also applies it: the new settings become current, and its uid is stored as
     * the applied one.
     */
    fun updatePreset(uid: String, name: String, settings: FilterSettings): Completable {

        return filterRepo.updatePreset(uid, name, settings)
            .andThen(
                Completable.defer {
                    saveFilterSettings(settings, uid)
                }
            )
            .observeOn(schedulers.main())
    }

    val appliedFilterTemplateUid: String
        get() = generalSettings.appliedFilterTemplateUid
}
