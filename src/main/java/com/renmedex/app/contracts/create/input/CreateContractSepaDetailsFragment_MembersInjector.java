/*
 * Gives a CreateContractSepaDetailsFragment its ViewModelProvider.Factory by passing the
 * provider's value to BaseFragment_MembersInjector. The injector holds only that one provider.
 */
package com.renmedex.app.contracts.create.input;

import androidx.lifecycle.ViewModelProvider;

import com.renmedex.app.base.BaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateContractSepaDetailsFragment_MembersInjector implements MembersInjector<CreateContractSepaDetailsFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public CreateContractSepaDetailsFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  /**
   * Stores the provider without reading it, so the factory is resolved only when injectMembers
   * runs.
   */
  public static MembersInjector<CreateContractSepaDetailsFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new CreateContractSepaDetailsFragment_MembersInjector(factoryProvider);
  }

  @Override
  public void injectMembers(CreateContractSepaDetailsFragment instance) {
    BaseFragment_MembersInjector.injectFactory(instance, factoryProvider.get());
  }
}
