/*
 * Builds MapDataViewModel instances from five dependency providers for Dagger. The constructor
 * only stores the providers; get resolves each one and passes the results to newInstance, which
 * calls the MapDataViewModel constructor directly. create is a static route to the same factory
 * constructor, and newInstance can also be used on its own with objects already in hand.
 */
package com.renmedex.app.features.map.viewmodel;

import com.renmedex.app.base.AppSchedulers;
import com.renmedex.app.repository.ActiveChargingsRepo;
import com.renmedex.app.repository.ChargingStationRepository;
import com.renmedex.app.repository.FilterSettingsRepository;
import com.renmedex.model.branding.BrandingConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MapDataViewModel_Factory implements Factory<MapDataViewModel> {
  private final Provider<ChargingStationRepository> chargingStationRepositoryProvider;

  /**
   * The field named chargeLoadingApiProvider supplies the ActiveChargingsRepo argument.
   */
  private final Provider<ActiveChargingsRepo> chargeLoadingApiProvider;

  private final Provider<AppSchedulers> schedulersProvider;

  private final Provider<FilterSettingsRepository> settingsRepoProvider;

  private final Provider<BrandingConfig> brandingConfigProvider;

  public MapDataViewModel_Factory(
      Provider<ChargingStationRepository> chargingStationRepositoryProvider,
      Provider<ActiveChargingsRepo> chargeLoadingApiProvider,
      Provider<AppSchedulers> schedulersProvider,
      Provider<FilterSettingsRepository> settingsRepoProvider,
      Provider<BrandingConfig> brandingConfigProvider) {
    this.chargingStationRepositoryProvider = chargingStationRepositoryProvider;
    this.chargeLoadingApiProvider = chargeLoadingApiProvider;
    this.schedulersProvider = schedulersProvider;
    this.settingsRepoProvider = settingsRepoProvider;
    this.brandingConfigProvider = brandingConfigProvider;
  }

  @Override
  public MapDataViewModel get() {
    // Every call asks all five providers again and builds a new MapDataViewModel, so nothing is
    // cached here; whether dependencies are shared depends on the providers themselves.
    return newInstance(chargingStationRepositoryProvider.get(), chargeLoadingApiProvider.get(), schedulersProvider.get(), settingsRepoProvider.get(), brandingConfigProvider.get());
  }

  public static MapDataViewModel_Factory create(
      Provider<ChargingStationRepository> chargingStationRepositoryProvider,
      Provider<ActiveChargingsRepo> chargeLoadingApiProvider,
      Provider<AppSchedulers> schedulersProvider,
      Provider<FilterSettingsRepository> settingsRepoProvider,
      Provider<BrandingConfig> brandingConfigProvider) {
    return new MapDataViewModel_Factory(chargingStationRepositoryProvider, chargeLoadingApiProvider, schedulersProvider, settingsRepoProvider, brandingConfigProvider);
  }

  public static MapDataViewModel newInstance(ChargingStationRepository chargingStationRepository,
      ActiveChargingsRepo activeChargingsRepo, AppSchedulers schedulers,
      FilterSettingsRepository filterSettingsRepository, BrandingConfig brandingConfig) {
    // Arguments go to the constructor in the order they are received, so the two parameter lists
    // must stay in step if the constructor changes.
    return new MapDataViewModel(chargingStationRepository, activeChargingsRepo, schedulers, filterSettingsRepository, brandingConfig);
  }
}
