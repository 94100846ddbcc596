/*
 * Supplies an UninstallService to the dependency graph. get() takes a Retrofit.Builder from the
 * provider and calls the module's provideUninstallService through the static proxy. No result is
 * cached here, so each get() reaches the module afresh.
 */
package com.alvitia.rentaren.di.modules;

import com.alvitia.rentaren.api.UninstallService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiServicesModule_ProvideUninstallServiceFactory implements Factory<UninstallService> {
  private final ApiServicesModule module;

  private final Provider<Retrofit.Builder> retrofitProvider;

  public ApiServicesModule_ProvideUninstallServiceFactory(ApiServicesModule module,
      Provider<Retrofit.Builder> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public UninstallService get() {
    return proxyProvideUninstallService(module, retrofitProvider.get());
  }

  public static ApiServicesModule_ProvideUninstallServiceFactory create(ApiServicesModule module,
      Provider<Retrofit.Builder> retrofitProvider) {
    return new ApiServicesModule_ProvideUninstallServiceFactory(module, retrofitProvider);
  }

  public static UninstallService proxyProvideUninstallService(ApiServicesModule instance,
      Retrofit.Builder retrofit) {
    // If the module returns null, checkNotNull throws a NullPointerException with this message, so
    // the injected service is never null.
    return Preconditions.checkNotNull(instance.provideUninstallService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
