package com.renmedex.app.bills.data;

import com.renmedex.app.base.AppSchedulers;
import com.renmedex.networking.services.BillsApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a BillsDataSourceFactory from an API and a schedulers provider, resolving both again on
 * every get call.
 */
public final class BillsDataSourceFactory_Factory implements Factory<BillsDataSourceFactory> {
  private final Provider<BillsApi> apiProvider;

  private final Provider<AppSchedulers> schedulersProvider;

  public BillsDataSourceFactory_Factory(Provider<BillsApi> apiProvider,
      Provider<AppSchedulers> schedulersProvider) {
    this.apiProvider = apiProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public BillsDataSourceFactory get() {
    // Each call asks both providers afresh, so scoping of the result depends entirely on how the
    // providers are bound.
    return newInstance(apiProvider.get(), schedulersProvider.get());
  }

  public static BillsDataSourceFactory_Factory create(Provider<BillsApi> apiProvider,
      Provider<AppSchedulers> schedulersProvider) {
    return new BillsDataSourceFactory_Factory(apiProvider, schedulersProvider);
  }

  public static BillsDataSourceFactory newInstance(BillsApi api, AppSchedulers schedulers) {
    return new BillsDataSourceFactory(api, schedulers);
  }
}
