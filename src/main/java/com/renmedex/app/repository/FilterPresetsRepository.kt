/*
 * Exposes filter presets stored through FilterPresetDao as a BehaviorSubject of FilterTemplate
 * lists, and offers Completables that insert, update or delete presets. Loading starts once, at
 * construction. It converts the DAO's preset rows, with their configs and options, into model
 * objects on the io scheduler before pushing them into presets. The write methods only call the
 * DAO and never push into presets themselves.
 */
package com.renmedex.app.repository

import com.renmedex.app.base.AppSchedulers
import com.renmedex.app.storage.dao.FilterPresetDao
import com.renmedex.app.storage.dao.FilterSettingsDao
import com.renmedex.model.misc.FilterConfig
import com.renmedex.model.misc.FilterConfigOption
import com.renmedex.model.misc.FilterSettings
import com.renmedex.model.misc.FilterTemplate
import io.reactivex.Completable
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FilterPresetsRepository @Inject constructor(

    private val schedulers: AppSchedulers,

    private val settingsDao: FilterSettingsDao,

    private val dao: FilterPresetDao

) {

    /**
     * Starts empty, so subscribers get an empty list until the first DAO result is mapped. A load
     * error is only logged and leaves the last value in place.
     */
    val presets = BehaviorSubject.createDefault<List<FilterTemplate>>(emptyList())

    init {
        // Each item from loadPresets replaces the whole list in presets and keeps the order of the
        // DAO rows.
        dao.loadPresets()
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.io())
            .map { dbPresets ->
                val result = mutableListOf<FilterTemplate>()
                // Copies each row field by field into model types: the preset id and name, then
                // each config's slug, label and type, then each option's slug, label, icon and
                // enabled flag.
                dbPresets.forEach {
                    result.add(
                        FilterTemplate(
                            it.presetDB.id,
                            it.presetDB.name,
                            FilterSettings(
                                settings = it.settings.map { config ->
                                    FilterConfig(
                                        slug = config.configDB.slug,
                                        label = config.configDB.label,
                                        type = config.configDB.type,
                                        options = config.options.map { option ->
                                            FilterConfigOption(
                                                slug = option.slug,
                                                label = option.label,
                                                icon = option.icon,
                                                isEnabled = option.isEnabled
                                            )
                                        }
                                    )
                                }
                            )
                        )
                    )
                }

                return@map result
            }
            .subscribe(
                { presets.onNext(it) },
                { error -> Timber.e(error) }
            )
    }


    /**
     * Nothing runs until the returned Completable is subscribed. Each call generates a fresh
     * random UUID, so saving the same name twice creates two separate presets.
     */
    fun savePreset(name: String, settings: FilterSettings): Completable {
        return Completable.fromAction {
            val uid: String = UUID.randomUUID().toString()
            dao.insertPreset(FilterTemplate(uid, name, settings))
        }
            .subscribeOn(schedulers.io())
    }

    /**
     * Keeps the given uid and passes the name and settings to the DAO unchanged, running on the io
     * scheduler once subscribed.
     */
    fun updatePreset(uid: String, name: String, settings: FilterSettings): Completable {
        return Completable.fromAction {
            dao.updatePreset(uid, name, settings)
        }
            .subscribeOn(schedulers.io())
    }

    /**
     * Completable.fromAction turns any exception thrown by deletePresetData into an error of the
     * returned Completable.
     */
    fun removePreset(uid: String): Completable {
        return Completable.fromAction {
            dao.deletePresetData(uid)
        }
            .subscribeOn(schedulers.io())
    }
}
