package com.renmedex.app.chargehistory.data;

import com.renmedex.app.base.AppSchedulers;
import com.renmedex.networking.services.ChargingHistoryApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a ChargingHistoryDataSourceFactory from a history API and schedulers, both resolved per
 * get call.
 */
public final class ChargingHistoryDataSourceFactory_Factory implements Factory<ChargingHistoryDataSourceFactory> {
  private final Provider<ChargingHistoryApi> apiProvider;

  private final Provider<AppSchedulers> schedulersProvider;

  public ChargingHistoryDataSourceFactory_Factory(Provider<ChargingHistoryApi> apiProvider,
      Provider<AppSchedulers> schedulersProvider) {
    this.apiProvider = apiProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public ChargingHistoryDataSourceFactory get() {
    // A new data source factory is made on each call unless a provider binding returns a shared
    // instance.
    return newInstance(apiProvider.get(), schedulersProvider.get());
  }

  public static ChargingHistoryDataSourceFactory_Factory create(
      Provider<ChargingHistoryApi> apiProvider, Provider<AppSchedulers> schedulersProvider) {
    return new ChargingHistoryDataSourceFactory_Factory(apiProvider, schedulersProvider);
  }

  public static ChargingHistoryDataSourceFactory newInstance(ChargingHistoryApi api,
      AppSchedulers schedulers) {
    return new ChargingHistoryDataSourceFactory(api, schedulers);
  }
}
