/*
 * Supplies the Retrofit.Builder from NetworkModule's open Retrofit method, given an OkHttpClient
 * from a provider. It follows the same shape as the authenticated and OAuth builder factories.
 */
package com.rentaren.wdnetwork.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideOpenRetrofit$wdnetwork_releaseFactory implements Factory<Retrofit.Builder> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideOpenRetrofit$wdnetwork_releaseFactory(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  /**
   * Each call resolves the client provider and re-runs the module method, so two calls may return
   * two separate builders.
   */
  @Override
  public Retrofit.Builder get() {
    return proxyProvideOpenRetrofit$wdnetwork_release(module, okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideOpenRetrofit$wdnetwork_releaseFactory create(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideOpenRetrofit$wdnetwork_releaseFactory(module, okHttpClientProvider);
  }

  public static Retrofit.Builder proxyProvideOpenRetrofit$wdnetwork_release(NetworkModule instance,
      OkHttpClient okHttpClient) {
    // A null result from the module raises NullPointerException with this message, so callers get
    // either a builder or an exception.
    return Preconditions.checkNotNull(instance.provideOpenRetrofit$wdnetwork_release(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
