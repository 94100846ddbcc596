/*
 * Produces the ProductsService for Dagger: get takes a Retrofit.Builder from the provider and
 * routes it through proxyProvideProductsService, which calls
 * ConnectivityModule.provideProductsService. Each get call asks the provider and the module again.
 */
package com.rentaren.wdconnectivity.di;

import com.rentaren.wdconnectivity.api.ProductsService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ConnectivityModule_ProvideProductsServiceFactory implements Factory<ProductsService> {
  private final ConnectivityModule module;

  private final Provider<Retrofit.Builder> retrofitProvider;

  public ConnectivityModule_ProvideProductsServiceFactory(ConnectivityModule module,
      Provider<Retrofit.Builder> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ProductsService get() {
    return proxyProvideProductsService(module, retrofitProvider.get());
  }

  public static ConnectivityModule_ProvideProductsServiceFactory create(
      ConnectivityModule module, Provider<Retrofit.Builder> retrofitProvider) {
    return new ConnectivityModule_ProvideProductsServiceFactory(module, retrofitProvider);
  }

  /**
   * A null result from the module fails fast here with a NullPointerException carrying the
   * message, so this method never returns null.
   */
  public static ProductsService proxyProvideProductsService(ConnectivityModule instance,
      Retrofit.Builder retrofit) {
    return Preconditions.checkNotNull(instance.provideProductsService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
