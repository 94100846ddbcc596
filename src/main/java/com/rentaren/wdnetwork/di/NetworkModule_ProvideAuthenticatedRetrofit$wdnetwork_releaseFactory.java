/*
 * Supplies a Retrofit.Builder from NetworkModule's authenticated Retrofit method, passing it an
 * OkHttpClient obtained from a provider. The result is a builder rather than a built Retrofit
 * instance.
 */
package com.rentaren.wdnetwork.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAuthenticatedRetrofit$wdnetwork_releaseFactory implements Factory<Retrofit.Builder> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideAuthenticatedRetrofit$wdnetwork_releaseFactory(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  /**
   * The client provider is queried on each call. Which OkHttpClient arrives is decided by the
   * provider passed to create() or to the constructor.
   */
  @Override
  public Retrofit.Builder get() {
    return proxyProvideAuthenticatedRetrofit$wdnetwork_release(module, okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideAuthenticatedRetrofit$wdnetwork_releaseFactory create(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideAuthenticatedRetrofit$wdnetwork_releaseFactory(module, okHttpClientProvider);
  }

  public static Retrofit.Builder proxyProvideAuthenticatedRetrofit$wdnetwork_release(NetworkModule instance,
      OkHttpClient okHttpClient) {
    // A null builder from the module triggers a NullPointerException with the message below
    // instead of being returned.
    return Preconditions.checkNotNull(instance.provideAuthenticatedRetrofit$wdnetwork_release(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
