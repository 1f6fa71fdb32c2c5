package com.renmedex.app.chargehistory.ui.detail;

import com.renmedex.app.chargehistory.data.ChargingHistoryDetailCache;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Supplies HistoryDetailViewModel with the detail cache, taken from its provider at each get.
 */
public final class HistoryDetailViewModel_Factory implements Factory<HistoryDetailViewModel> {
  private final Provider<ChargingHistoryDetailCache> cacheProvider;

  public HistoryDetailViewModel_Factory(Provider<ChargingHistoryDetailCache> cacheProvider) {
    this.cacheProvider = cacheProvider;
  }

  @Override
  public HistoryDetailViewModel get() {
    // Whether detail and overview view models share one cache depends only on how the cache
    // provider is scoped.
    return newInstance(cacheProvider.get());
  }

  public static HistoryDetailViewModel_Factory create(
      Provider<ChargingHistoryDetailCache> cacheProvider) {
    return new HistoryDetailViewModel_Factory(cacheProvider);
  }

  public static HistoryDetailViewModel newInstance(ChargingHistoryDetailCache cache) {
    return new HistoryDetailViewModel(cache);
  }
}
