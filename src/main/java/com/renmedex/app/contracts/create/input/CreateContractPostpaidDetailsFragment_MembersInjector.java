/*
 * Injects a ViewModelProvider.Factory into a CreateContractPostpaidDetailsFragment through
 * BaseFragment_MembersInjector. This injector holds that one provider and sets no other field.
 */
package com.renmedex.app.contracts.create.input;

import androidx.lifecycle.ViewModelProvider;

import com.renmedex.app.base.BaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateContractPostpaidDetailsFragment_MembersInjector implements MembersInjector<CreateContractPostpaidDetailsFragment> {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public CreateContractPostpaidDetailsFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static MembersInjector<CreateContractPostpaidDetailsFragment> create(
      Provider<ViewModelProvider.Factory> factoryProvider) {
    return new CreateContractPostpaidDetailsFragment_MembersInjector(factoryProvider);
  }

  /**
   * Reads the provider on every call and writes the value into the field the fragment inherits
   * from its base class. Nothing is cached here.
   */
  @Override
  public void injectMembers(CreateContractPostpaidDetailsFragment instance) {
    BaseFragment_MembersInjector.injectFactory(instance, factoryProvider.get());
  }
}
