/*
 * Supplies SettingsApi objects for Dagger: each get() asks the stored provider for an ApolloClient
 * and hands it to newInstance, so each call builds a new SettingsApi.
 */
package com.renmedex.networking.services;

import com.apollographql.apollo.ApolloClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsApi_Factory implements Factory<SettingsApi> {
  private final Provider<ApolloClient> apolloClientProvider;

  public SettingsApi_Factory(Provider<ApolloClient> apolloClientProvider) {
    this.apolloClientProvider = apolloClientProvider;
  }

  @Override
  public SettingsApi get() {
    // Each call fetches from the provider, so whether SettingsApi objects share one ApolloClient
    // depends on how that provider is scoped.
    return newInstance(apolloClientProvider.get());
  }

  public static SettingsApi_Factory create(Provider<ApolloClient> apolloClientProvider) {
    return new SettingsApi_Factory(apolloClientProvider);
  }

  public static SettingsApi newInstance(ApolloClient apolloClient) {
    return new SettingsApi(apolloClient);
  }
}
