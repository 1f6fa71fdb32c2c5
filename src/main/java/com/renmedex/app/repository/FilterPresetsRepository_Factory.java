/*
 * Supplies FilterPresetsRepository instances for Dagger from providers of schedulers and two DAOs.
 * get() resolves the three providers in turn and hands the results to newInstance(), which calls
 * the repository constructor. create() is the static entry that wraps the providers, and no
 * instance is cached, so each get() yields a separate repository.
 */
package com.renmedex.app.repository;

import com.renmedex.app.base.AppSchedulers;
import com.renmedex.app.storage.dao.FilterPresetDao;
import com.renmedex.app.storage.dao.FilterSettingsDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FilterPresetsRepository_Factory implements Factory<FilterPresetsRepository> {
  private final Provider<AppSchedulers> schedulersProvider;

  private final Provider<FilterSettingsDao> settingsDaoProvider;

  private final Provider<FilterPresetDao> daoProvider;

  public FilterPresetsRepository_Factory(Provider<AppSchedulers> schedulersProvider,
      Provider<FilterSettingsDao> settingsDaoProvider, Provider<FilterPresetDao> daoProvider) {
    this.schedulersProvider = schedulersProvider;
    this.settingsDaoProvider = settingsDaoProvider;
    this.daoProvider = daoProvider;
  }

  @Override
  public FilterPresetsRepository get() {
    // The argument order must match the constructor: schedulers first, then the settings DAO, then
    // the preset DAO. The two DAO types differ, so swapping them fails to compile instead of
    // misrouting data.
    return newInstance(schedulersProvider.get(), settingsDaoProvider.get(), daoProvider.get());
  }

  public static FilterPresetsRepository_Factory create(
      Provider<AppSchedulers> schedulersProvider,
      Provider<FilterSettingsDao> settingsDaoProvider, Provider<FilterPresetDao> daoProvider) {
    return new FilterPresetsRepository_Factory(schedulersProvider, settingsDaoProvider, daoProvider);
  }

  public static FilterPresetsRepository newInstance(AppSchedulers schedulers,
      FilterSettingsDao settingsDao, FilterPresetDao dao) {
    return new FilterPresetsRepository(schedulers, settingsDao, dao);
  }
}
