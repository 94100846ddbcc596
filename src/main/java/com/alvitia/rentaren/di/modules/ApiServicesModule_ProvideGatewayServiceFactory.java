/*
 * Supplies a GatewayService to the dependency graph by passing a Retrofit.Builder from its
 * provider to the module's provideGatewayService. Each get() fetches a builder and calls the
 * module anew. The static proxy lets other generated code make the same call with a builder it
 * already holds.
 */
package com.alvitia.rentaren.di.modules;

import com.alvitia.rentaren.api.GatewayService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiServicesModule_ProvideGatewayServiceFactory implements Factory<GatewayService> {
  private final ApiServicesModule module;

  private final Provider<Retrofit.Builder> retrofitProvider;

  public ApiServicesModule_ProvideGatewayServiceFactory(ApiServicesModule module,
      Provider<Retrofit.Builder> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public GatewayService get() {
    return proxyProvideGatewayService(module, retrofitProvider.get());
  }

  public static ApiServicesModule_ProvideGatewayServiceFactory create(ApiServicesModule module,
      Provider<Retrofit.Builder> retrofitProvider) {
    return new ApiServicesModule_ProvideGatewayServiceFactory(module, retrofitProvider);
  }

  public static GatewayService proxyProvideGatewayService(ApiServicesModule instance,
      Retrofit.Builder retrofit) {
    // A null from the module makes checkNotNull throw a NullPointerException carrying this message
    // instead of returning null.
    return Preconditions.checkNotNull(instance.provideGatewayService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
