/*
 * Supplies an ApplicationService to the dependency graph. get() takes a Retrofit.Builder from its
 * provider and hands it to the module's provideApplicationService through the static proxy, which
 * rejects a null result. The module is called again on every get(), so any reuse of one service
 * instance has to come from a scope wrapped around this factory.
 */
package com.alvitia.rentaren.di.modules;

import com.alvitia.rentaren.api.ApplicationService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiServicesModule_ProvideApplicationServiceFactory implements Factory<ApplicationService> {
  private final ApiServicesModule module;

  private final Provider<Retrofit.Builder> retrofitProvider;

  public ApiServicesModule_ProvideApplicationServiceFactory(ApiServicesModule module,
      Provider<Retrofit.Builder> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApplicationService get() {
    return proxyProvideApplicationService(module, retrofitProvider.get());
  }

  public static ApiServicesModule_ProvideApplicationServiceFactory create(ApiServicesModule module,
      Provider<Retrofit.Builder> retrofitProvider) {
    return new ApiServicesModule_ProvideApplicationServiceFactory(module, retrofitProvider);
  }

  public static ApplicationService proxyProvideApplicationService(ApiServicesModule instance,
      Retrofit.Builder retrofit) {
    // Preconditions.checkNotNull throws a NullPointerException with this message if the module
    // returns null, so a null never reaches an injection site.
    return Preconditions.checkNotNull(instance.provideApplicationService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
