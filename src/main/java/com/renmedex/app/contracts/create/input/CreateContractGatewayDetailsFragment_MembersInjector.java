/*
 * Fills the dependency fields of a CreateContractGatewayDetailsFragment for Dagger. The
 * ViewModelProvider.Factory goes through BaseFragment_MembersInjector into the inherited field,
 * and the CreateContractGatewayRepo is written straight to the fragment's repo field.
 */
package com.renmedex.app.contracts.create.input;

import androidx.lifecycle.ViewModelProvider;

import com.renmedex.app.base.BaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateContractGatewayDetailsFragment_MembersInjector implements MembersInjector<CreateContractGatewayDetailsFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  private final Provider<CreateContractGatewayRepo> repoProvider;

  public CreateContractGatewayDetailsFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> factoryProvider,
      Provider<CreateContractGatewayRepo> repoProvider) {
    this.factoryProvider = factoryProvider;
    this.repoProvider = repoProvider;
  }

  public static MembersInjector<CreateContractGatewayDetailsFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider,
      Provider<CreateContractGatewayRepo> repoProvider) {
    return new CreateContractGatewayDetailsFragment_MembersInjector(factoryProvider, repoProvider);
  }

  /**
   * Sets the base-class factory before the repo, and reads both providers afresh on every call.
   */
  @Override
  public void injectMembers(CreateContractGatewayDetailsFragment instance) {
    BaseFragment_MembersInjector.injectFactory(instance, factoryProvider.get());
    injectRepo(instance, repoProvider.get());
  }

  /**
   * Static, so the repo can be set without a provider. The value is assigned as given, null
   * included.
   */
  public static void injectRepo(CreateContractGatewayDetailsFragment instance,
      CreateContractGatewayRepo repo) {
    instance.repo = repo;
  }
}
