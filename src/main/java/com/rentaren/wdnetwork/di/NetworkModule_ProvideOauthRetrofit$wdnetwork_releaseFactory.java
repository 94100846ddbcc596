/*
 * Supplies the Retrofit.Builder from NetworkModule's OAuth Retrofit method, given an OkHttpClient
 * from a provider. get() resolves the client and hands it to the static proxy, which calls the
 * module method and refuses a null builder.
 */
package com.rentaren.wdnetwork.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideOauthRetrofit$wdnetwork_releaseFactory implements Factory<Retrofit.Builder> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideOauthRetrofit$wdnetwork_releaseFactory(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  /**
   * Resolves the client provider on every call, so each get() reaches the module anew.
   */
  @Override
  public Retrofit.Builder get() {
    return proxyProvideOauthRetrofit$wdnetwork_release(module, okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideOauthRetrofit$wdnetwork_releaseFactory create(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideOauthRetrofit$wdnetwork_releaseFactory(module, okHttpClientProvider);
  }

  public static Retrofit.Builder proxyProvideOauthRetrofit$wdnetwork_release(NetworkModule instance,
      OkHttpClient okHttpClient) {
    // A null result from the module raises NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideOauthRetrofit$wdnetwork_release(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
