package com.renmedex.app.bills.ui;

import com.renmedex.app.base.AppSchedulers;
import com.renmedex.app.bills.data.BillsDataSourceFactory;
import com.renmedex.networking.services.BillsApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Supplies BillsOverviewViewModel with its API, schedulers and data source factory, read from
 * providers at each get.
 */
public final class BillsOverviewViewModel_Factory implements Factory<BillsOverviewViewModel> {
  private final Provider<BillsApi> apiProvider;

  private final Provider<AppSchedulers> schedulersProvider;

  private final Provider<BillsDataSourceFactory> dataSourceFactoryProvider;

  public BillsOverviewViewModel_Factory(Provider<BillsApi> apiProvider,
      Provider<AppSchedulers> schedulersProvider,
      Provider<BillsDataSourceFactory> dataSourceFactoryProvider) {
    this.apiProvider = apiProvider;
    this.schedulersProvider = schedulersProvider;
    this.dataSourceFactoryProvider = dataSourceFactoryProvider;
  }

  @Override
  public BillsOverviewViewModel get() {
    // Argument order must match the view model constructor: api, schedulers, then data source
    // factory.
    return newInstance(apiProvider.get(), schedulersProvider.get(), dataSourceFactoryProvider.get());
  }

  public static BillsOverviewViewModel_Factory create(Provider<BillsApi> apiProvider,
      Provider<AppSchedulers> schedulersProvider,
      Provider<BillsDataSourceFactory> dataSourceFactoryProvider) {
    return new BillsOverviewViewModel_Factory(apiProvider, schedulersProvider, dataSourceFactoryProvider);
  }

  /**
   * Static entry point that skips the providers, so callers holding instances can build the view
   * model directly.
   */
  public static BillsOverviewViewModel newInstance(BillsApi api, AppSchedulers schedulers,
      BillsDataSourceFactory dataSourceFactory) {
    return new BillsOverviewViewModel(api, schedulers, dataSourceFactory);
  }
}
