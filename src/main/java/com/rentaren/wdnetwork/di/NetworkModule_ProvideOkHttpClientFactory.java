/*
 * Supplies the OkHttpClient from NetworkModule.provideOkHttpClient, which the module builds from a
 * ConnectionSpec taken from a provider. The proxy calls the module and rejects a null client.
 */
package com.rentaren.wdnetwork.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<ConnectionSpec> connectionSpecProvider;

  public NetworkModule_ProvideOkHttpClientFactory(NetworkModule module,
      Provider<ConnectionSpec> connectionSpecProvider) {
    this.module = module;
    this.connectionSpecProvider = connectionSpecProvider;
  }

  /**
   * The spec provider is read each time and the module method runs again on every call; this
   * factory stores no client.
   */
  @Override
  public OkHttpClient get() {
    return proxyProvideOkHttpClient(module, connectionSpecProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(NetworkModule module,
      Provider<ConnectionSpec> connectionSpecProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(module, connectionSpecProvider);
  }

  public static OkHttpClient proxyProvideOkHttpClient(NetworkModule instance,
      ConnectionSpec connectionSpec) {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(instance.provideOkHttpClient(connectionSpec), "Cannot return null from a non-@Nullable @Provides method");
  }
}
