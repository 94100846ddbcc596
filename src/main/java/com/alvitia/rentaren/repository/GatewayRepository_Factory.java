/*
 * Supplies GatewayRepository objects to Dagger by combining an AppExecutors provider with a
 * GatewayService provider. get resolves both and passes them to the static newGatewayRepository,
 * which callers holding the dependencies can also use directly.
 */
package com.alvitia.rentaren.repository;

import com.alvitia.rentaren.api.GatewayService;
import com.rentaren.common.util.AppExecutors;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GatewayRepository_Factory implements Factory<GatewayRepository> {
  private final Provider<AppExecutors> appExecutorsProvider;

  private final Provider<GatewayService> gatewayServiceProvider;

  public GatewayRepository_Factory(Provider<AppExecutors> appExecutorsProvider,
      Provider<GatewayService> gatewayServiceProvider) {
    this.appExecutorsProvider = appExecutorsProvider;
    this.gatewayServiceProvider = gatewayServiceProvider;
  }

  @Override
  public GatewayRepository get() {
    // A fresh GatewayRepository is constructed on every call, with dependencies fetched executors
    // first, then service.
    return newGatewayRepository(appExecutorsProvider.get(), gatewayServiceProvider.get());
  }

  public static GatewayRepository_Factory create(Provider<AppExecutors> appExecutorsProvider,
      Provider<GatewayService> gatewayServiceProvider) {
    return new GatewayRepository_Factory(appExecutorsProvider, gatewayServiceProvider);
  }

  public static GatewayRepository newGatewayRepository(AppExecutors appExecutors,
      GatewayService gatewayService) {
    return new GatewayRepository(appExecutors, gatewayService);
  }
}
