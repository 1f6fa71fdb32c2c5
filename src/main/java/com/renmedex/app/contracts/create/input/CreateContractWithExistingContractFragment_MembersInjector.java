/*
 * Sets the ViewModelProvider.Factory of a CreateContractWithExistingContractFragment for Dagger.
 * One provider is stored at construction and read in injectMembers, and the value is passed to
 * BaseFragment_MembersInjector.
 */
package com.renmedex.app.contracts.create.input;

import androidx.lifecycle.ViewModelProvider;

import com.renmedex.app.base.BaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateContractWithExistingContractFragment_MembersInjector implements MembersInjector<CreateContractWithExistingContractFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public CreateContractWithExistingContractFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<CreateContractWithExistingContractFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new CreateContractWithExistingContractFragment_MembersInjector(factoryProvider);
  }

  /**
   * A fresh value is requested from the provider on each call and written through the base-class
   * injector, so calling this twice sets the field twice.
   */
  @Override
  public void injectMembers(CreateContractWithExistingContractFragment instance) {
    BaseFragment_MembersInjector.injectFactory(instance, factoryProvider.get());
  }
}
