/*
 * Supplies SettingsViewModel instances for Dagger. get() resolves the settings API and schedulers
 * providers and passes them to newInstance(), which calls the view model constructor, so each call
 * returns a new instance.
 */
package com.renmedex.app.settings;

import com.renmedex.app.base.AppSchedulers;
import com.renmedex.networking.services.SettingsApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<SettingsApi> settingsApiProvider;

  private final Provider<AppSchedulers> schedulersProvider;

  public SettingsViewModel_Factory(Provider<SettingsApi> settingsApiProvider,
      Provider<AppSchedulers> schedulersProvider) {
    this.settingsApiProvider = settingsApiProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Nothing is cached here, so two get() calls yield two separate view models. Any sharing of
    // one instance has to come from the caller or from a scope.
    return newInstance(settingsApiProvider.get(), schedulersProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<SettingsApi> settingsApiProvider,
      Provider<AppSchedulers> schedulersProvider) {
    return new SettingsViewModel_Factory(settingsApiProvider, schedulersProvider);
  }

  public static SettingsViewModel newInstance(SettingsApi settingsApi, AppSchedulers schedulers) {
    return new SettingsViewModel(settingsApi, schedulers);
  }
}
