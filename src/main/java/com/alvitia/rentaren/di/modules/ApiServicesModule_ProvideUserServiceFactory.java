/*
 * Supplies a UserService to the dependency graph by passing a Retrofit.Builder from its provider
 * to the module's provideUserService. Each get() fetches a fresh builder reference and calls the
 * module again. The static proxy does the same for callers that already hold a builder.
 */
package com.alvitia.rentaren.di.modules;

import com.alvitia.rentaren.api.UserService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiServicesModule_ProvideUserServiceFactory implements Factory<UserService> {
  private final ApiServicesModule module;

  private final Provider<Retrofit.Builder> retrofitProvider;

  public ApiServicesModule_ProvideUserServiceFactory(ApiServicesModule module,
      Provider<Retrofit.Builder> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public UserService get() {
    return proxyProvideUserService(module, retrofitProvider.get());
  }

  public static ApiServicesModule_ProvideUserServiceFactory create(ApiServicesModule module,
      Provider<Retrofit.Builder> retrofitProvider) {
    return new ApiServicesModule_ProvideUserServiceFactory(module, retrofitProvider);
  }

  public static UserService proxyProvideUserService(ApiServicesModule instance,
      Retrofit.Builder retrofit) {
    // A null from the module causes a NullPointerException with this message instead of a null
    // injection.
    return Preconditions.checkNotNull(instance.provideUserService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
