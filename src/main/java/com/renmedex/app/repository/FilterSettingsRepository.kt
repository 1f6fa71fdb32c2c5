package com.renmedex.app.repository

import com.renmedex.app.base.AppSchedulers
import com.renmedex.app.storage.dao.FilterSettingsDao
import com.renmedex.app.storage.model.FilterSettingsDB
import com.renmedex.model.misc.FilterConfigOption
import com.renmedex.model.misc.FilterSettings
import com.renmedex.networking.queries.graphql.type.ConnectorFilter
import io.reactivex.Completable
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

/** The applied filter: empty until first saved. */
@Singleton
class FilterSettingsRepository @Inject constructor(
    private val dao: FilterSettingsDao,
    private val schedulers: AppSchedulers
) {
    /**
     * Only the first stored row counts, and no row gives empty settings. With group "plug" holding
     * "ccs" on and "type2" off, connectorFilters yields slug "plug" with options ["ccs"].
     */
    val currentSettings: Observable<FilterSettings> =
        dao.loadSettings().map { it.firstOrNull()?.settings ?: FilterSettings.EMPTY_SETTINGS }

    /**
     * Nothing is written until the Completable is subscribed. The write runs on the io scheduler.
     */
    fun saveSettings(settings: FilterSettings): Completable =
        Completable.fromAction { dao.saveSettings(FilterSettingsDB(settings = settings)) }.subscribeOn(schedulers.io())

    /** The options switched off, whose stations are hidden. */
    fun loadDisabledOptions(): Observable<List<FilterConfigOption>> =
        currentSettings.map { s -> s.settings.flatMap { c -> c.options.filterNot { it.isEnabled } } }.distinctUntilChanged()

    /** For each group with an option switched off: the server keeps stations with a connector of an enabled one. */
    fun connectorFilters(): Observable<List<ConnectorFilter>> = currentSettings.map { s ->
        s.settings.filter { c -> c.options.any { !it.isEnabled } }.map { c ->
            ConnectorFilter.builder().slug(c.slug).options(c.options.filter { it.isEnabled }.map { it.slug }).build()
        }
    }.distinctUntilChanged()
}
