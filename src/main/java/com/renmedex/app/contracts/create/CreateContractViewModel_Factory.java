/*
 * Builds CreateContractViewModel instances for Dagger from a CreateContractApi provider and an
 * AppSchedulers provider. get() reads both providers and passes the values to newInstance, which
 * calls the view model's constructor. create only stores the providers.
 */
package com.renmedex.app.contracts.create;

import com.renmedex.app.base.AppSchedulers;
import com.renmedex.networking.services.CreateContractApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateContractViewModel_Factory implements Factory<CreateContractViewModel> {
  private final Provider<CreateContractApi> createContractApiProvider;

  private final Provider<AppSchedulers> schedulersProvider;

  public CreateContractViewModel_Factory(Provider<CreateContractApi> createContractApiProvider,
      Provider<AppSchedulers> schedulersProvider) {
    this.createContractApiProvider = createContractApiProvider;
    this.schedulersProvider = schedulersProvider;
  }

  /**
   * Each call reads both providers again and constructs a new view model, so no instance is kept
   * in this factory between calls.
   */
  @Override
  public CreateContractViewModel get() {
    return newInstance(createContractApiProvider.get(), schedulersProvider.get());
  }

  public static CreateContractViewModel_Factory create(
      Provider<CreateContractApi> createContractApiProvider,
      Provider<AppSchedulers> schedulersProvider) {
    return new CreateContractViewModel_Factory(createContractApiProvider, schedulersProvider);
  }

  public static CreateContractViewModel newInstance(CreateContractApi createContractApi,
      AppSchedulers schedulers) {
    return new CreateContractViewModel(createContractApi, schedulers);
  }
}
