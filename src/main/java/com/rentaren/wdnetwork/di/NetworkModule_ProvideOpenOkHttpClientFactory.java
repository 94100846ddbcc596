/*
 * Supplies the OkHttpClient from NetworkModule.provideOpenOkHttpClient. Unlike the authenticated
 * client method, it takes only a ConnectionSpec and no PreferenceHelper.
 */
package com.rentaren.wdnetwork.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOpenOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<ConnectionSpec> connectionSpecProvider;

  public NetworkModule_ProvideOpenOkHttpClientFactory(NetworkModule module,
      Provider<ConnectionSpec> connectionSpecProvider) {
    this.module = module;
    this.connectionSpecProvider = connectionSpecProvider;
  }

  /**
   * Pulls the spec from its provider and calls the module on every get(). No client is kept here,
   * so any sharing comes from scoping outside this class.
   */
  @Override
  public OkHttpClient get() {
    return proxyProvideOpenOkHttpClient(module, connectionSpecProvider.get());
  }

  public static NetworkModule_ProvideOpenOkHttpClientFactory create(NetworkModule module,
      Provider<ConnectionSpec> connectionSpecProvider) {
    return new NetworkModule_ProvideOpenOkHttpClientFactory(module, connectionSpecProvider);
  }

  public static OkHttpClient proxyProvideOpenOkHttpClient(NetworkModule instance,
      ConnectionSpec connectionSpec) {
    // Rejects a null result with NullPointerException and this message.
    return Preconditions.checkNotNull(instance.provideOpenOkHttpClient(connectionSpec), "Cannot return null from a non-@Nullable @Provides method");
  }
}
