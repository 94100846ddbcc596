/*
 * Supplies an OauthService from NetworkModule.provideOauthService, which receives a
 * Retrofit.Builder pulled from a provider on each get() call. The proxy checks that the returned
 * service is not null.
 */
package com.rentaren.wdnetwork.di;

import com.rentaren.wdnetwork.api.OauthService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideOauthServiceFactory implements Factory<OauthService> {
  private final NetworkModule module;

  /**
   * Provides a builder, not a built Retrofit, and it is handed to the module as is.
   */
  private final Provider<Retrofit.Builder> retrofitProvider;

  public NetworkModule_ProvideOauthServiceFactory(NetworkModule module,
      Provider<Retrofit.Builder> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public OauthService get() {
    return proxyProvideOauthService(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideOauthServiceFactory create(NetworkModule module,
      Provider<Retrofit.Builder> retrofitProvider) {
    return new NetworkModule_ProvideOauthServiceFactory(module, retrofitProvider);
  }

  public static OauthService proxyProvideOauthService(NetworkModule instance,
      Retrofit.Builder retrofit) {
    // Throws NullPointerException with this message when the module yields null.
    return Preconditions.checkNotNull(instance.provideOauthService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
