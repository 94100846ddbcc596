/*
 * Produces the ChallengeService for Dagger by handing a Retrofit.Builder from its provider to
 * ConnectivityModule.provideChallengeService. get fetches a builder on each call, and the static
 * proxy is where the module is called, so both routes share its null check.
 */
package com.rentaren.wdconnectivity.di;

import com.rentaren.wdconnectivity.api.ChallengeService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ConnectivityModule_ProvideChallengeServiceFactory implements Factory<ChallengeService> {
  private final ConnectivityModule module;

  private final Provider<Retrofit.Builder> retrofitProvider;

  public ConnectivityModule_ProvideChallengeServiceFactory(ConnectivityModule module,
      Provider<Retrofit.Builder> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ChallengeService get() {
    return proxyProvideChallengeService(module, retrofitProvider.get());
  }

  public static ConnectivityModule_ProvideChallengeServiceFactory create(
      ConnectivityModule module, Provider<Retrofit.Builder> retrofitProvider) {
    return new ConnectivityModule_ProvideChallengeServiceFactory(module, retrofitProvider);
  }

  /**
   * If provideChallengeService returns null, checkNotNull throws with the given message instead of
   * passing null on.
   */
  public static ChallengeService proxyProvideChallengeService(ConnectivityModule instance,
      Retrofit.Builder retrofit) {
    return Preconditions.checkNotNull(instance.provideChallengeService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
