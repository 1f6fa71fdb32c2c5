/*
 * Exposes the settings query to the UI, running the API call on the io scheduler and delivering
 * its results on the main scheduler.
 */
package com.renmedex.app.settings

import androidx.lifecycle.ViewModel
import com.renmedex.app.base.AppSchedulers
import com.renmedex.networking.queries.graphql.SettingsQuery
import com.renmedex.networking.services.SettingsApi
import io.reactivex.Observable
import javax.inject.Inject

class SettingsViewModel @Inject constructor(private val settingsApi: SettingsApi,
                                            private val schedulers: AppSchedulers) : ViewModel() {
    /**
     * subscribeOn takes effect only at subscription; the caller owns the returned stream and must
     * dispose of it.
     */
    fun loadSettings(): Observable<List<SettingsQuery.Setting>> {
        return settingsApi.loadSettings()
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.main())
    }
}
