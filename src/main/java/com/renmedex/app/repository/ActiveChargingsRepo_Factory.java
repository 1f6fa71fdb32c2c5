/*
 * Supplies ActiveChargingsRepo instances for Dagger from an API provider and a schedulers
 * provider. It resolves both only when get() is called and builds a new repo on each call through
 * newInstance().
 */
package com.renmedex.app.repository;

import com.renmedex.app.base.AppSchedulers;
import com.renmedex.networking.services.ActiveChargingsApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActiveChargingsRepo_Factory implements Factory<ActiveChargingsRepo> {
  private final Provider<ActiveChargingsApi> apiProvider;

  private final Provider<AppSchedulers> schedulersProvider;

  public ActiveChargingsRepo_Factory(Provider<ActiveChargingsApi> apiProvider,
      Provider<AppSchedulers> schedulersProvider) {
    this.apiProvider = apiProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public ActiveChargingsRepo get() {
    // Both providers are queried on every call. Whether repos share one API client therefore
    // depends on how those bindings are scoped, not on this class.
    return newInstance(apiProvider.get(), schedulersProvider.get());
  }

  public static ActiveChargingsRepo_Factory create(Provider<ActiveChargingsApi> apiProvider,
      Provider<AppSchedulers> schedulersProvider) {
    return new ActiveChargingsRepo_Factory(apiProvider, schedulersProvider);
  }

  public static ActiveChargingsRepo newInstance(ActiveChargingsApi api, AppSchedulers schedulers) {
    return new ActiveChargingsRepo(api, schedulers);
  }
}
