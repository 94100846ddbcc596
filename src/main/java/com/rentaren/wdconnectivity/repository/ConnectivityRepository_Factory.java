/*
 * Builds ConnectivityRepository objects for Dagger from three providers: AppExecutors,
 * ChallengeService and ProductsService. get pulls one value from each provider and passes them to
 * the constructor in that order, making a new repository on every call.
 */
package com.rentaren.wdconnectivity.repository;

import com.rentaren.common.util.AppExecutors;
import com.rentaren.wdconnectivity.api.ChallengeService;
import com.rentaren.wdconnectivity.api.ProductsService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectivityRepository_Factory implements Factory<ConnectivityRepository> {
  private final Provider<AppExecutors> appExecutorsProvider;

  private final Provider<ChallengeService> challengeServiceProvider;

  private final Provider<ProductsService> productsServiceProvider;

  /**
   * The three providers are only stored here; none is asked for a value until get runs, so
   * building this factory does not create the services.
   */
  public ConnectivityRepository_Factory(Provider<AppExecutors> appExecutorsProvider,
      Provider<ChallengeService> challengeServiceProvider,
      Provider<ProductsService> productsServiceProvider) {
    this.appExecutorsProvider = appExecutorsProvider;
    this.challengeServiceProvider = challengeServiceProvider;
    this.productsServiceProvider = productsServiceProvider;
  }

  @Override
  public ConnectivityRepository get() {
    return new ConnectivityRepository(appExecutorsProvider.get(), challengeServiceProvider.get(), productsServiceProvider.get());
  }

  public static ConnectivityRepository_Factory create(Provider<AppExecutors> appExecutorsProvider,
      Provider<ChallengeService> challengeServiceProvider,
      Provider<ProductsService> productsServiceProvider) {
    return new ConnectivityRepository_Factory(appExecutorsProvider, challengeServiceProvider, productsServiceProvider);
  }

  /**
   * Same constructor call as get but with ready values, for callers that already hold the
   * dependencies.
   */
  public static ConnectivityRepository newConnectivityRepository(AppExecutors appExecutors,
      ChallengeService challengeService, ProductsService productsService) {
    return new ConnectivityRepository(appExecutors, challengeService, productsService);
  }
}
