package com.renmedex.app.filter.templates.ui;

import com.renmedex.app.base.AppSchedulers;
import com.renmedex.app.repository.FilterPresetsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory for FilterOverviewViewModel. It caches nothing, so each get() constructs a fresh view
 * model.
 */
public final class FilterOverviewViewModel_Factory implements Factory<FilterOverviewViewModel> {
  private final Provider<FilterPresetsRepository> presetsRepositoryProvider;

  private final Provider<AppSchedulers> schedulersProvider;

  public FilterOverviewViewModel_Factory(
      Provider<FilterPresetsRepository> presetsRepositoryProvider,
      Provider<AppSchedulers> schedulersProvider) {
    this.presetsRepositoryProvider = presetsRepositoryProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public FilterOverviewViewModel get() {
    // Both providers are resolved per call. Whether the presets repository and schedulers are
    // shared depends on their bindings.
    return newInstance(presetsRepositoryProvider.get(), schedulersProvider.get());
  }

  public static FilterOverviewViewModel_Factory create(
      Provider<FilterPresetsRepository> presetsRepositoryProvider,
      Provider<AppSchedulers> schedulersProvider) {
    return new FilterOverviewViewModel_Factory(presetsRepositoryProvider, schedulersProvider);
  }

  /**
   * Builds the view model directly from dependencies that are already resolved.
   */
  public static FilterOverviewViewModel newInstance(FilterPresetsRepository presetsRepository,
      AppSchedulers schedulers) {
    return new FilterOverviewViewModel(presetsRepository, schedulers);
  }
}
