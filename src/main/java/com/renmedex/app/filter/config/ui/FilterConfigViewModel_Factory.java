/*
 * Supplies FilterConfigViewModel instances for Dagger by drawing five dependencies from providers
 * and passing them to the view model's constructor. The constructor only stores the providers, and
 * nothing is resolved until get() is called. Each get() asks every provider again and builds a
 * fresh view model through newInstance(). The static create() wraps a set of providers, and
 * newInstance() builds a view model directly from dependencies the caller already holds.
 */
package com.renmedex.app.filter.config.ui;

import com.renmedex.app.base.AppSchedulers;
import com.renmedex.app.base.pref.GeneralSettings;
import com.renmedex.app.repository.FilterPresetsRepository;
import com.renmedex.app.repository.FilterSettingsRepository;
import com.renmedex.networking.services.FilterOptionsApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FilterConfigViewModel_Factory implements Factory<FilterConfigViewModel> {
  /**
   * Providers are held instead of resolved values, so each dependency is fetched only when get()
   * runs, and how it is shared depends on how that binding is scoped elsewhere.
   */
  private final Provider<FilterOptionsApi> apiProvider;

  private final Provider<FilterPresetsRepository> presetsRepositoryProvider;

  private final Provider<FilterSettingsRepository> settingsRepositoryProvider;

  private final Provider<AppSchedulers> schedulersProvider;

  private final Provider<GeneralSettings> settingsProvider;

  public FilterConfigViewModel_Factory(Provider<FilterOptionsApi> apiProvider,
      Provider<FilterPresetsRepository> presetsRepositoryProvider,
      Provider<FilterSettingsRepository> settingsRepositoryProvider,
      Provider<AppSchedulers> schedulersProvider, Provider<GeneralSettings> settingsProvider) {
    this.apiProvider = apiProvider;
    this.presetsRepositoryProvider = presetsRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.schedulersProvider = schedulersProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public FilterConfigViewModel get() {
    // The arguments follow the constructor's order: API, presets repository, settings repository,
    // schedulers, general settings. All five types differ, so a misordered call fails to compile
    // instead of wiring the wrong object.
    return newInstance(apiProvider.get(), presetsRepositoryProvider.get(), settingsRepositoryProvider.get(), schedulersProvider.get(), settingsProvider.get());
  }

  public static FilterConfigViewModel_Factory create(
      Provider<FilterOptionsApi> apiProvider,
      Provider<FilterPresetsRepository> presetsRepositoryProvider,
      Provider<FilterSettingsRepository> settingsRepositoryProvider,
      Provider<AppSchedulers> schedulersProvider, Provider<GeneralSettings> settingsProvider) {
    return new FilterConfigViewModel_Factory(apiProvider, presetsRepositoryProvider, settingsRepositoryProvider, schedulersProvider, settingsProvider);
  }

  public static FilterConfigViewModel newInstance(FilterOptionsApi api,
      FilterPresetsRepository presetsRepository, FilterSettingsRepository settingsRepository,
      AppSchedulers schedulers, GeneralSettings settings) {
    return new FilterConfigViewModel(api, presetsRepository, settingsRepository, schedulers, settings);
  }
}
