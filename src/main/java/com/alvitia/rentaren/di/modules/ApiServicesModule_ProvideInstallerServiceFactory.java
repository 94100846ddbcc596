/*
 * Supplies an InstallerService to the dependency graph. get() draws a Retrofit.Builder from the
 * provider and routes it through the static proxy into the module's provideInstallerService. The
 * module method runs once per get() call unless a scope caches the result.
 */
package com.alvitia.rentaren.di.modules;

import com.alvitia.rentaren.api.InstallerService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiServicesModule_ProvideInstallerServiceFactory implements Factory<InstallerService> {
  private final ApiServicesModule module;

  private final Provider<Retrofit.Builder> retrofitProvider;

  public ApiServicesModule_ProvideInstallerServiceFactory(ApiServicesModule module,
      Provider<Retrofit.Builder> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public InstallerService get() {
    return proxyProvideInstallerService(module, retrofitProvider.get());
  }

  public static ApiServicesModule_ProvideInstallerServiceFactory create(ApiServicesModule module,
      Provider<Retrofit.Builder> retrofitProvider) {
    return new ApiServicesModule_ProvideInstallerServiceFactory(module, retrofitProvider);
  }

  public static InstallerService proxyProvideInstallerService(ApiServicesModule instance,
      Retrofit.Builder retrofit) {
    // A null return from the module triggers a NullPointerException with this message, so callers
    // can rely on a non-null service.
    return Preconditions.checkNotNull(instance.provideInstallerService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
