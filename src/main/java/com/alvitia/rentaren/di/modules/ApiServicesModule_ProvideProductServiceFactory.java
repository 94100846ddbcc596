/*
 * Supplies a ProductService to the dependency graph by handing a Retrofit.Builder from its
 * provider to the module's provideProductService. Each get() fetches a builder and calls the
 * module again. The static proxy makes the same call for code that already holds a builder.
 */
package com.alvitia.rentaren.di.modules;

import com.alvitia.rentaren.api.ProductService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiServicesModule_ProvideProductServiceFactory implements Factory<ProductService> {
  private final ApiServicesModule module;

  private final Provider<Retrofit.Builder> retrofitProvider;

  public ApiServicesModule_ProvideProductServiceFactory(ApiServicesModule module,
      Provider<Retrofit.Builder> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ProductService get() {
    return proxyProvideProductService(module, retrofitProvider.get());
  }

  public static ApiServicesModule_ProvideProductServiceFactory create(ApiServicesModule module,
      Provider<Retrofit.Builder> retrofitProvider) {
    return new ApiServicesModule_ProvideProductServiceFactory(module, retrofitProvider);
  }

  public static ProductService proxyProvideProductService(ApiServicesModule instance,
      Retrofit.Builder retrofit) {
    // checkNotNull turns a null from the module into a NullPointerException with this message
    // rather than passing null on.
    return Preconditions.checkNotNull(instance.provideProductService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
